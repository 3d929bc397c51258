/*
 * Runs report work as an AsqCommonTask. call invokes proceedTask and turns a JRException or
 * SQLException into a logged error and an error dialog. In every case it then runs the
 * finalizeAction supplied by the caller.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.util.PlatformHelper;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import net.sf.jasperreports.engine.JRException;

@Slf4j
public class PreviewReportTask extends AsqCommonTask<Void> {

    private final transient Runnable finalizeAction;

    public PreviewReportTask(final Runnable finalizeAction, final String taskName, final String errorText) {
        super(taskName, errorText, errorText);
        this.finalizeAction = finalizeAction;
    }

    protected void proceedTask() throws JRException, SQLException {
    }

    @Override
    protected void finalizeTask() {
        this.finalizeAction.run();
    }

    @Override
    protected Void call() throws Exception {
        try {
            proceedTask();
        } catch (final JRException | SQLException ex) {
            log.error("Exception while {}: {}", taskName, ex.getMessage());
            log.debug(ex.getMessage(), ex);
            PlatformHelper.run(() -> applicationService.showErrorDialog(getErrorText()));
        } finally {
            finalizeTask();
        }
        return null;
    }
}
