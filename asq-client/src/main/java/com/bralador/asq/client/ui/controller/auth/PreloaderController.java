/*
 * Shows a startup message carrying the major version and fakes progress while the application
 * loads. afterShow starts a background thread that advances the bar in timed steps, and beforeHide
 * stops it by clearing the shared active flag and filling the bar.
 */
package com.bralador.asq.client.ui.controller.auth;

import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.util.BuildInfo;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PreloaderController extends AbstractController {

	@FXML
	private Label progressMessage;
	@FXML
	private ProgressBar progressBar;

	/**
	 * Set by afterShow and cleared by beforeHide; the progress thread checks it before each step
	 * and ends as soon as it is false.
	 */
	private boolean active;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		progressMessage.setText(StringUtils.formatString(resourceBundle.getString("starting.application.text"), BuildInfo.getInstance().getMajorVersion()));
		afterShow();
	}

	@Override
	public void beforeHide() {
		active = false;
		progressBar.setProgress(1);
		log.debug("before hide");
	}

	@Override
	public void afterShow() {
		active = true;
		progressBar.setProgress(0);
		new Thread(() -> {
			// wait a little before advancing the progress bar
			try {
				Thread.sleep(5000);
			}
			catch (InterruptedException exc) {
				log.error(exc.getMessage(), exc);
			}
			// After the 5-second pause, progress runs from 0.00 to 0.97 and never reaches 1 on its
			// own. The 50 steps below i = 50 sleep 1 s and the rest sleep 2 s, so 0.97 appears
			// after about 5 + 50 + 47 × 2 = 149 seconds.
			for (int i = 0; i < 98; i++) {
				if (active) {
					progressBar.setProgress(i / 100.0);
				}
				else {
					return;
				}
				try {
					// slow down once the bar has passed the halfway mark
					long sleepTime = i < 50 ? 1000 : 2000;
					Thread.sleep(sleepTime);
				}
				catch (InterruptedException exc) {
					log.error(exc.getMessage(), exc);
				}
			}
		}).start();
		log.debug("after show");
	}

}
