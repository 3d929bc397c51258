/*
 * JavaFX controller for a report preview dialog that renders one report page at a time as HTML in
 * a WebView and offers page navigation, PDF and text export, printing and refresh. beforeShow
 * reads the report and orientation from the dialog and wires listeners, and afterShow builds the
 * report on a worker thread. Every page display goes through the report's selection model: a
 * selection change calls showPage, which fetches the page HTML on a worker thread after a short
 * delay. Long operations run as PreviewReportTask threads with the action buttons disabled, and UI
 * changes from those threads go through PlatformHelper.run. Listeners are held by a WeakAdapter
 * and released in disposeReferences.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.report.ReportBuilder;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.InternationalizationService;
import com.bralador.asq.client.transfer.ReportTxtExporter;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.dialog.PreviewReportDialog;
import com.bralador.asq.client.ui.task.PreviewReportTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.StringUtils;
import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import lombok.extern.slf4j.Slf4j;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;

@Slf4j
public class PreviewReportController extends AbstractController implements WeakContainer {

	/**
	 * Page box size in pixels, applied to pagePane in showPage; for landscape the two values are
	 * swapped.
	 */
	final public static double PAGE_HEIGHT = 1780;
	final public static double PAGE_WIDTH = 1260;

	/**
	 * Minimum size of the scrollable contents, 40 pixels larger than the page box in each
	 * direction (1820 vs 1780, 1300 vs 1260), swapped for landscape just like the page size.
	 */
	final public static double MIN_CONTENTS_HEIGHT = 1820;
	final public static double MIN_CONTENTS_WIDTH = 1300;

	/**
	 * DELAY_DURATION postpones each showPage worker start by 500 ms; OPEN_DELAY is the 250 ms
	 * pause after typing in the page field before the page is switched.
	 */
	private final static Duration DELAY_DURATION = new Duration(500);
	private final static Duration OPEN_DELAY = new Duration(250);
	/**
	 * Shared by every showPage call; activationTimer is restarted on each accepted keystroke.
	 */
	private final Timeline timer = new Timeline();
	private final Timeline activationTimer = new Timeline();

	/**
	 * Taken from the PreviewReportDialog in beforeShow; afterShow only builds it when it is not
	 * null.
	 */
	private transient Report report;

	private transient Report.ORIENTATION orientation;

	/**
	 * Registers the listeners added in beforeShow so disposeReferences can release them together.
	 */
	private transient WeakAdapter weak;

	@FXML
	private transient WebView webView;

	@FXML
	private transient ProgressIndicator progressIndicator;

	@FXML
	private transient ComboBox<AsqLocale> comboLanguage;

	@FXML
	private transient ScrollPane scrollPane;

	@FXML
	private transient StackPane contentsPane;

	@FXML
	private transient StackPane pagePane;

	@FXML
	private transient Button btnRefresh;

	@FXML
	private transient Button btnPrevious;

	@FXML
	private transient Button btnNext;

	@FXML
	private transient Button btnPrint;

	@FXML
	private transient Button btnExport;

	@FXML
	private transient Button btnExportToTxt;

	@FXML
	private MainStatusPane statusPane;
	
	@FXML
	private TextField txtPageIndex;
	
	@FXML
	private Label lblPageCount;
	
	/**
	 * Set around every setText on txtPageIndex done by this class, so the text listener ignores
	 * those changes instead of reverting or starting the page switch timer.
	 */
	private boolean textSetProgrammatically;

	@Override
	public void initialize(final URL url, final ResourceBundle rb) {

		super.initialize(url, rb);

		weak = new WeakAdapter();

		final InternationalizationService internationalizationService = new InternationalizationService();

		final ObservableList<AsqLocale> data = FXCollections.observableArrayList();
		data.addAll(internationalizationService.listAvailableLanguages());
		comboLanguage.setItems(data);

		log.debug("Active locale: {}", UserSession.getInstance().getActiveLocale());
		// Selects the combo entry whose language code matches the user's; if none matches the
		// combo keeps no value, and that value is what later export, print and refresh pass to
		// report.setLocale.
		for (final AsqLocale locale : data) {
			if (locale.getLanguageCode().equals(AsqLocale.getUserLanguageCode())) {
				comboLanguage.setValue(locale);
			}
		}

		// Base stylesheet until the first page loads; showPage then replaces it with the report's
		// own CSS.
		webView.getEngine().setUserStyleSheetLocation(getClass().getResource("/styles/bralador-webview.css").toExternalForm());
		webView.setVisible(true);
		// Page area stays hidden until showPage has loaded content into the WebView.
		pagePane.setVisible(false);

		statusPane.hideGlobalProgressBar();
		progressIndicator.setVisible(false);

	}

	@Override
	public void beforeShow() {

		// Relies on the stage being a PreviewReportDialog; report and orientation must be set
		// before any listener below runs.
		report = ((PreviewReportDialog) getStage()).getReport();
		orientation = ((PreviewReportDialog) getStage()).getOrientation();

		// Portrait contents start at 1820 high by 1300 wide, landscape at 1300 high by 1820 wide.
		switch (orientation) {
		case PORTRAIT:
			contentsPane.setPrefHeight(MIN_CONTENTS_HEIGHT);
			contentsPane.setPrefWidth(MIN_CONTENTS_WIDTH);
			break;
		case LANDSCAPE:
			contentsPane.setPrefHeight(MIN_CONTENTS_WIDTH);
			contentsPane.setPrefWidth(MIN_CONTENTS_HEIGHT);
			break;
		default:
			break;
		}

		// Raw cast because widthProperty is typed with Number while the listener expects Double.
		// When the scroll pane grows wider than the minimum, the contents widen to fill it less 3
		// pixels, e.g. portrait width 1500 gives a preferred width of 1497; widths at or below the
		// limit leave the preferred width as it was.
		weak.addChangeListener((ObservableValue) scrollPane.widthProperty(), new ChangeListener<Double>() {

			@Override
			public void changed(final ObservableValue ov, final Double oldValue, final Double newValue) {

				log.debug("scroll width changed {} -> {}", oldValue, newValue);
				log.debug("contents width {}", contentsPane.getWidth());

				if (newValue != null) {
					// Stays 0 for any other orientation, so every positive width then widens the
					// contents.
					double limitValue = 0;
					switch (orientation) {
					case PORTRAIT:
						limitValue = MIN_CONTENTS_WIDTH;
						break;
					case LANDSCAPE:
						limitValue = MIN_CONTENTS_HEIGHT;
						break;
					default:
						break;
					}
					if (newValue > limitValue) {
						contentsPane.setPrefWidth(newValue - 3);
					}
				}
			}

		});

		// Same rule for height: in landscape the limit is 1300, so a height of 1400 sets a
		// preferred height of 1397.
		weak.addChangeListener((ObservableValue) scrollPane.heightProperty(), new ChangeListener<Double>() {

			@Override
			public void changed(final ObservableValue ov, final Double oldValue, final Double newValue) {

				log.debug("scroll height changed {} -> {}", oldValue, newValue);
				log.debug("contents height {}", contentsPane.getHeight());

				if (newValue != null) {
					double limitValue = 0;
					switch (orientation) {
					case PORTRAIT:
						limitValue = MIN_CONTENTS_HEIGHT;
						break;
					case LANDSCAPE:
						limitValue = MIN_CONTENTS_WIDTH;
						break;
					default:
						break;
					}
					if (newValue > limitValue) {
						contentsPane.setPrefHeight(newValue - 3);
					}
				}
			}

		});

		// The only caller of showPage: selecting page 0 after a build, next/previous and the page
		// field all render through this listener.
		weak.addChangeListener(report.getSelectionModel().selectedItemProperty(), new ChangeListener<JRPrintPage>() {

			@Override
			public void changed(final ObservableValue<? extends JRPrintPage> ov, final JRPrintPage oldValue, final JRPrintPage newValue) {

				log.debug("in changeListener pageSelectedIndex={}", report.getSelectionModel().getSelectedIndex());

				showPage();

			}

		});

		// One 250 ms key frame; when it finishes, selectPage reads the field, so the page switches
		// only after typing pauses.
		activationTimer.getKeyFrames().add(new KeyFrame(OPEN_DELAY));
		activationTimer.setOnFinished((event) -> selectPage());
		
		weak.addChangeListener(txtPageIndex.textProperty(), new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> ov, final String oldValue, final String newValue) {
				
				if (textSetProgrammatically) return;
				
				// An empty field is accepted so the user can clear it and type a new number; no
				// page switch is scheduled.
				if (StringUtils.isEmpty(newValue)) return;
				// Anything but digits restores the previous text, e.g. typing "1a" puts back "1".
				if (!newValue.matches("[0-9]*")) {
					textSetProgrammatically = true;
					txtPageIndex.setText(oldValue);
					textSetProgrammatically = false;
					return;
				}
				
				final int i = Integer.valueOf(newValue);
				// Numbers above the page count are rejected the same way: with 5 pages, typing "7"
				// restores the old text.
				if (i > report.getPageCount()) {
					textSetProgrammatically = true;
					txtPageIndex.setText(oldValue);
					textSetProgrammatically = false;
					return;
				}
			
				log.debug("in textField ChangeListener textField.getText() = {}", txtPageIndex.getText());

				// A running timer is restarted so the 250 ms count begins again from the latest
				// keystroke.
				if (activationTimer.getStatus() == Animation.Status.RUNNING) {
					activationTimer.playFromStart();
				} else {
					activationTimer.play();
				}
			}
			
		});
		
		// Enter switches at once; if the delay timer fires afterwards, selectPage finds the index
		// already selected and does nothing.
		txtPageIndex.setOnKeyReleased(event -> {
			log.debug("in handle KeyReleased Event {}", event.getCode());
			log.debug("txtPageIndex.getText() = {}", txtPageIndex.getText());
			

			if (KeyCode.ENTER.equals(event.getCode())) {
				selectPage();
			}
		});
		
		// Consumable and delivery report types relabel the text export button, the liner guide
		// report hides it, and all other types keep the label from the FXML.
		switch (report.getReportType()) {
			case MILKING_CONSUMABLE_DELIVERY_REPORT:
			case MILKING_CONSUMABLE_DELIVERY_TIMELINE_REPORT:
			case COOLING_CONSUMABLE_DELIVERY_REPORT:
			case COOLING_CONSUMABLE_DELIVERY_TIMELINE_REPORT:
			case VMS_CONSUMABLE_DELIVERY_REPORT:
			case VMS_CONSUMABLES_DELIVERY_TIMELINE_REPORT:
			case DELIVERY_OVERVIEW_REPORT:
				btnExportToTxt.setText(resourceBundle.getString("PreviewReportController.consumables.button.exportToTxt"));
				break;
			case LINER_GUIDE_REPORT:
				btnExportToTxt.setVisible(false);
				break;		
			default:
				break;
		}
	
	}

	/**
	 * Disables all six action buttons while a task runs; the close button is not touched.
	 */
	private void disableButtons() {

		btnPrevious.disableProperty().set(true);
		btnNext.disableProperty().set(true);
		btnRefresh.disableProperty().set(true);
		btnPrint.disableProperty().set(true);
		btnExport.disableProperty().set(true);
		btnExportToTxt.disableProperty().set(true);

	}

	/**
	 * Previous is disabled on the first page and Next on the last: with 3 pages and index 2
	 * selected, Next is disabled and Previous enabled; with a single page both are disabled.
	 */
	private void enableButtons() {

		final int size = report.getPageCount();
		final int selIndex = report.getSelectionModel().getSelectedIndex();

		btnPrevious.disableProperty().set(selIndex == 0);
		btnNext.disableProperty().set(selIndex == size - 1);
		btnRefresh.disableProperty().set(false);
		btnPrint.disableProperty().set(false);
		btnExport.disableProperty().set(false);
		btnExportToTxt.disableProperty().set(false);
		
	}

	@Override
	public void afterShow() {

		if (report != null) {
			buildReport();
			
		} else {
			disableButtons();
		}
		// required to focus scrolling with keyboard
		scrollPane.requestFocus();
	}

	/**
	 * Builds the whole report off the UI thread and then selects page 0, which triggers showPage
	 * through the selection listener; the callback passed first only hides the progress bar, so
	 * button state is left to showPage.
	 */
	private void buildReport() {
		
		showProgressBar("PreviewReportController.label.loading");

		final PreviewReportTask task = new PreviewReportTask(() -> PlatformHelper.run(this::hideProgressBar), "building report", resourceBundle.getString("PreviewReportController.error.showReport")) {
			@Override
			protected void proceedTask() throws JRException, SQLException {
				ReportBuilder.getInstance().buildReport(report);
				PlatformHelper.run(() -> report.selectPage(0));
			}
		};

		new Thread(task).start();
		
	}

	/**
	 * Hides the page, shows progress and disables buttons, then starts the worker after the 500 ms
	 * delay. The worker fetches the selected page's HTML and loads it with the report CSS; the
	 * callback passed first sizes pagePane for the orientation and re-enables buttons.
	 */
	private void showPage() {

		pagePane.setVisible(false);
		showProgressBar("PreviewReportController.label.loading");
		disableButtons();

		final PreviewReportTask task = new PreviewReportTask(() -> PlatformHelper.run(() -> {

			if (Report.ORIENTATION.PORTRAIT.equals(orientation)) {
				pagePane.setPrefHeight(PAGE_HEIGHT);
				pagePane.setPrefWidth(PAGE_WIDTH);
			} else if (Report.ORIENTATION.LANDSCAPE.equals(orientation)) {
				pagePane.setPrefHeight(PAGE_WIDTH);
				pagePane.setPrefWidth(PAGE_HEIGHT);
			}

			hideProgressBar();
			enableButtons();

		}), "showing page", resourceBundle.getString("PreviewReportController.error.showReport")) {
			@Override
			protected void proceedTask() throws JRException, SQLException {
				final String source = ReportBuilder.getInstance().getReportPage(report);
				PlatformHelper.run(() -> {
					webView.getEngine().loadContent(source);
					webView.getEngine().setUserStyleSheetLocation(getClass().getResource(report.getCssName()).toExternalForm());
					pagePane.setVisible(true);
					textSetProgrammatically = true;
					// Shows the zero-based selection as a one-based number, e.g. index 0 appears
					// as "1", and the label reads "/ 5" for a five page report.
					txtPageIndex.setText(String.valueOf(report.getSelectedPageIndex()+1));
					textSetProgrammatically = false;
					lblPageCount.setText("/ " + String.valueOf(report.getPageCount()));
					
					log.debug("webView.getWidth = {}", webView.getWidth());
					log.debug("webView.getHeight = {}", webView.getHeight());
				});
			}
		};
		timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION));
		timer.setOnFinished((timerEvent) -> new Thread(task).start());
		timer.play();
	}
	
	/**
	 * Converts the one-based field text to a zero-based index, e.g. "3" selects index 2. The
	 * WebView is blanked and scrolled to the top before the selection changes, so the old page is
	 * not shown while the new one loads.
	 */
	private void selectPage() {
		
		if (StringUtils.isEmpty(txtPageIndex.getText())) return;
		final int newIndex = Integer.valueOf(txtPageIndex.getText())-1;
		if (report.getSelectionModel().getSelectedIndex() != newIndex) {
			webView.getEngine().loadContent("<html><head></head><body></body></html>");
			scrollPane.setVvalue(0);
			report.getSelectionModel().clearAndSelect(newIndex);
		}
		
	}

	@FXML
	protected void btnCloseClick(final ActionEvent event) {
		getStage().close();
	}

	@FXML
	protected void btnPreviousClick(final ActionEvent event) {
		// Blanks the view before moving back; the button is disabled on the first page by
		// enableButtons.
		webView.getEngine().loadContent("<html><head></head><body></body></html>");
		scrollPane.setVvalue(0);
		report.getSelectionModel().selectPrevious();
	}

	@FXML
	protected void btnNextClick(final ActionEvent event) {
		// Blanks the view before moving forward; the button is disabled on the last page by
		// enableButtons.
		webView.getEngine().loadContent("<html><head></head><body></body></html>");
		scrollPane.setVvalue(0);
		report.getSelectionModel().selectNext();
	}

	@FXML
	protected void btnExportClick(final ActionEvent event) {

		// Opens in the stored default folder and, once a file is chosen, saves its parent folder
		// as the new default; cancelling returns null and nothing else happens.
		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(resourceBundle.getString("PreviewReportController.saveDialog.title"));

		final ApplicationService applicationService = ApplicationContext.<ApplicationService> getBean(ApplicationService.class);
		final String defaultFolder = applicationService.getDefaultFolder();
		fileChooser.setInitialDirectory(new File(defaultFolder));

		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(resourceBundle.getString("PreviewReportController.saveDialog.extension"), "*.pdf"));
		final File file = fileChooser.showSaveDialog(getStage());

		if (file != null) {
			log.debug("Export report to Pdf...");

			showProgressBar("PreviewReportController.label.exporting");

			disableButtons();
			applicationService.updateDefaultFolder(file.getParent());

			final PreviewReportTask task = new PreviewReportTask(() -> PlatformHelper.run(() -> {

				hideProgressBar();
				enableButtons();

			}), "exporting to Pdf", resourceBundle.getString("PreviewReportController.error.exportReport")) {

				@Override
				protected void proceedTask() throws JRException, SQLException {

					// The locale chosen in the combo is applied to the report before exporting.
					report.setLocale(comboLanguage.getValue());

					String fileName = file.toString();
					// Adds the extension when missing, e.g. "summary" becomes "summary.pdf".
					if (!file.getName().endsWith(".pdf")) {
						fileName = fileName.concat(".pdf");
					}

					try {

						ReportBuilder.getInstance().exportReportToPdf(report, fileName);

					} catch (final FileNotFoundException ex) {
						log.error("Exception while exporting report: {}", ex);
						PlatformHelper.run(() -> applicationService.showErrorDialog(resourceBundle.getString("PreviewReportController.error.missingServiceTerms")));
					} catch (IOException | DocumentException ex) {
						log.error("Exception while exporting report: {}", ex);
						PlatformHelper.run(() -> applicationService.showErrorDialog(resourceBundle.getString("PreviewReportController.error.exportReport")));
					} finally {
						PlatformHelper.run(() -> {
							hideProgressBar();
							enableButtons();
						});
					}

				}
			};

			new Thread(task).start();

		}

	}

	@FXML
	protected void btnExportToTxtClick(final ActionEvent event) {

		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(resourceBundle.getString("PreviewReportController.saveTxtDialog.title"));

		final ApplicationService applicationService = ApplicationContext.<ApplicationService> getBean(ApplicationService.class);
		final String defaultFolder = applicationService.getDefaultFolder();
		fileChooser.setInitialDirectory(new File(defaultFolder));

		// Suggested file name shown in the save dialog.
		fileChooser.setInitialFileName("Shopping.txt");
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(resourceBundle.getString("PreviewReportController.saveTxtDialog.extension"), "*.txt"));
		final File file = fileChooser.showSaveDialog(getStage());

		if (file != null) {
			log.debug("Export to txt...");

			showProgressBar("PreviewReportController.label.exporting");

			disableButtons();
			applicationService.updateDefaultFolder(file.getParent());

			final PreviewReportTask task = new PreviewReportTask(() -> PlatformHelper.run(() -> {

				hideProgressBar();
				enableButtons();

			}), "exporting to Txt", resourceBundle.getString("PreviewReportController.error.exportToTxtReport")) {

				@Override
				protected void proceedTask() throws JRException, SQLException {

					String fileName = file.toString();
					// Adds ".txt" when missing, e.g. "Shopping" becomes "Shopping.txt".
					if (!file.getName().endsWith(".txt")) {
						fileName = fileName.concat(".txt");
					}

					try {
						ReportTxtExporter exporter = report.getTxtExporter(fileName);

						exporter.export();
					} catch (IOException ex) {
						log.error("Exception while exporting to txt: {}", ex);
						applicationService.showErrorDialog(resourceBundle.getString("PreviewReportController.error.exportToTxtReport"));
					} finally {
						PlatformHelper.run(() -> {
							hideProgressBar();
							enableButtons();
						});
					}

				}
			};

			new Thread(task).start();

		}

	}

	@FXML
	protected void btnRefreshClick(final ActionEvent event) {

		log.debug("Refresh report...");

		// Blanks the view, rebuilds the report with the currently chosen locale and selects page 0
		// again, which refreshes the page through the selection listener.
		webView.getEngine().loadContent("<html><head></head><body></body></html>");
		scrollPane.setVvalue(0);
		pagePane.setVisible(false);

		showProgressBar("PreviewReportController.label.refreshing");

		disableButtons();

		final PreviewReportTask task = new PreviewReportTask(() -> PlatformHelper.run(this::hideProgressBar), "refreshing report", resourceBundle.getString("PreviewReportController.error.refreshReport")) {

			@Override
			protected void proceedTask() throws JRException, SQLException {
				report.setLocale(comboLanguage.getValue());
				ReportBuilder.getInstance().buildReport(report);
				PlatformHelper.run(() -> report.selectPage(0));
			}
		};

		new Thread(task).start();

	}

	@FXML
	protected void btnPrintClick(final ActionEvent event) {

		log.debug("Print report...");

		// Prints the whole report with the chosen locale on a worker thread; the callback passed
		// first restores progress and buttons.
		showProgressBar("PreviewReportController.label.printing");

		disableButtons();

		final PreviewReportTask task = new PreviewReportTask(() -> PlatformHelper.run(() -> {

			hideProgressBar();
			enableButtons();

		}), "printing", resourceBundle.getString("PreviewReportController.error.printReport")) {
			@Override
			protected void proceedTask() throws JRException, SQLException {
				report.setLocale(comboLanguage.getValue());
				ReportBuilder.getInstance().printReport(report);
			}
		};

		new Thread(task).start();

	}

	/**
	 * Sets the wait cursor and shows both the status pane bar, labelled by the given resource key,
	 * and the local spinner; hideProgressBar undoes all three.
	 */
	private void showProgressBar(final String taskKey) {

		getScene().setCursor(Cursor.WAIT);
		statusPane.showGlobalProgressBar(taskKey);
		progressIndicator.setVisible(true);

	}

	private void hideProgressBar() {

		getScene().setCursor(Cursor.DEFAULT);
		statusPane.hideGlobalProgressBar();
		progressIndicator.setVisible(false);

	}

	@Override
	public void disposeReferences() {
		// Releases every listener registered through the WeakAdapter.
		weak.dispose();
	}

	/**
	 * Only widths above 940 change the minimum, which becomes the width less 100, e.g. 1200 gives
	 * 1100; smaller widths leave it unchanged.
	 */
	public void setContentBounds(final Rectangle2D bounds) {

		final Double stageWidth = bounds.getWidth();

		if (stageWidth.compareTo(940.0) > 0) {
			contentsPane.setMinWidth(stageWidth - 100);
		}

	}
}
