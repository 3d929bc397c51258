/*
 * Previews a Report in a decorated window that covers the primary screen's usable area. The
 * report's orientation is read once at construction and exposed through its own getter.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.ui.AbstractDialog;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PreviewReportDialog extends AbstractDialog {

    @Getter
    private final Report.ORIENTATION orientation;

    @Getter
    private final Report report;

	public PreviewReportDialog(Stage owner, Report report) {
		super(owner);
		this.orientation = report.getOrientation();
		this.report = report;
		// Visual bounds leave out taskbars and docks. For example, a 1920 by 1080 screen with a
		// 40-pixel taskbar at the bottom gives a 1920 by 1040 window placed at 0,0.
		Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
		log.debug("Primary screen bounds: {}", primaryScreenBounds);
		setX(primaryScreenBounds.getMinX());
		setY(primaryScreenBounds.getMinY());
		setWidth(primaryScreenBounds.getWidth());
		setHeight(primaryScreenBounds.getHeight());
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/previewReport.fxml";
	}

	@Override
	protected StageStyle getDialogStyle() {
		return StageStyle.DECORATED;
	}
}
