/*
 * Common task base that turns a failure into a user-visible error. It shows an error dialog
 * captioned with errorCaption and inserts a level-3 notification carrying errorText and the
 * exception message. finalizeTask does nothing, and call throws UnsupportedOperationException, so
 * a subclass must override call to do any work.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.PlatformHelper;

public class AsqCommonTask<T> extends AbstractTask<T> {

    protected final ApplicationService applicationService =
            ApplicationContext.getBean(ApplicationService.class);

    private final transient String errorCaption;
    private final transient String errorText;

    public AsqCommonTask(final String taskName, final String errorCaption, final String errorText) {
        super(taskName);
        this.errorCaption = errorCaption;
        this.errorText = errorText;
    }

    @Override
    protected void handleException(final String exceptionMessage) {
        // Only the dialog is scheduled through PlatformHelper; the notification below is built and
        // inserted directly on the thread that runs this handler.
        PlatformHelper.run(() -> applicationService.showErrorDialog(getErrorCaption()));

        MainSceneController.NotificationBuilder.createNotification()
                           .withNotificationGroup(applicationService.createNotificationGroup())
                                .withNotificationLevel(3)
                                .withNotificationText(getErrorText())
                                .withNotificationDetails(exceptionMessage)
                           .insert();
    }

    @Override
    protected void finalizeTask() {

    }

    /**
     * A subclass that does not override call fails at once and goes through handleException.
     */
    @Override
    protected T call() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getErrorCaption() {
        return errorCaption;
    }

    public String getErrorText() {
        return errorText;
    }
}
