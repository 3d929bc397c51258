/*
 * Edits the pre-dipping and post-dipping teat detergents and the public and personal notes of a
 * milking quotation's group. initialize loads the two detergent choice lists through the
 * DatabaseExecutor. setGroup waits for that database work to complete and then runs fillDetails,
 * which builds one DetergentEditPane per quotation detergent, pre-dipping in the left column and
 * post-dipping in the right. Adding or removing panes sets dataChanged and resizes both columns to
 * the taller one. Saving validates every pane, writes the notes to the group, runs a
 * SaveQuotationTask on a new thread and refreshes related panes on success.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.controller.milking.DetergentEditPane.Attribute;
import com.bralador.asq.client.ui.controller.milking.DetergentEditPane.Builder;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadDetergentsTask;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.net.URL;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UdderHygieneTeatdipsTab extends UdderHygieneTab {

	/**
	 * hasProblems returns this constant, so the tab never reports problems.
	 */
	private static final boolean HAS_PROBLEMS = false;
	/**
	 * Vertical gap added for every pane when summing a column's height in calculateBoxHeight.
	 */
	private static final int SPACING = 10;

	/**
	 * Filled from the quotation in fillDetails.
	 */
	private List<QuotationDetergent> quoteDetergents;

	/**
	 * Set by addDetergentPane and removeDetergentPane and cleared by fillDetails, refreshDetails
	 * and a successful save; while it is true, isPersisted reports the form as unsaved.
	 */
	private boolean dataChanged;

	/**
	 * Choice lists assigned by the success handlers in loadAndProcessDetergents; they stay null
	 * until those database tasks succeed.
	 */
	private List<Detergent> preDetergents;
	private List<Detergent> postDetergents;

	/**
	 * Created on the first setGroup call and reused, so later calls register the same listener
	 * instance.
	 */
	private ChangeListener<Boolean> dataLoadedListener;

	@FXML
	private TextArea txtNotes;

	@FXML
	private VBox vboxLeftColumn;
	@FXML
	private VBox vboxRightColumn;

	@FXML
	private ToggleGroup tgNotes;
	@FXML
	private ToggleButton btnPublicNotes;
	@FXML
	private ToggleButton btnPersonalNotes;

	// CHECKSTYLE FieldMemberCheck off
	private String notes;

	// -------------------------------------------------------------------------
	// constructors

	public UdderHygieneTeatdipsTab(GroupsControl parentControl) {
		// Loads the view from the default scene file once the superclass has taken it.
		super(parentControl, "fxml/milking/udderHygieneTeatdipsTab.fxml");
		loadFxml();
	}

	/**
	 * Same as the default constructor, but with a scene file chosen by the caller.
	 */
	public UdderHygieneTeatdipsTab(GroupsControl parentControl, String sceneFile) {
		super(parentControl, sceneFile);
		loadFxml();
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		super.initialize(url, rb);
		txtNotes.setText("");
		initializeTeatdipFields();

		// One TextArea shows both note kinds: the shown text belongs to the selected toggle, and
		// the other kind waits in the notes field. When a null selection follows a deselected
		// button, the other button is selected, and the swap then runs for that selection. Each
		// swap exchanges the two texts: if public "A" is shown and notes holds "B", choosing
		// personal shows "B" and stores "A".
		weak.addChangeListener(tgNotes.selectedToggleProperty(), (observable, oldValue, newValue) -> {
			if (newValue == null) {
				if (oldValue == btnPublicNotes) {
					tgNotes.selectToggle(btnPersonalNotes);
				} else if (oldValue == btnPersonalNotes) {
					tgNotes.selectToggle(btnPublicNotes);
				}
				return;
			}
			String oldNotes = notes;
			notes = txtNotes.getText();
			txtNotes.setText(oldNotes);
		});

		// The notes and both toggles are disabled for as long as readOnly is true.
		txtNotes.disableProperty().bind(readOnly);
		btnPublicNotes.disableProperty().bind(readOnly);
		btnPersonalNotes.disableProperty().bind(readOnly);

		validator.addUdderHygieneGroupValidation(this, rb);
		// Starts loading the detergent lists that the panes built in fillDetails offer as choices.
		loadAndProcessDetergents();
	}

	@Override
	public void setGroup(GroupModel group) {
		this.group = group;
		if (dataLoadedListener == null) {
			dataLoadedListener = new ChangeListener<Boolean>() {
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// Reacts only when the flag becomes true, and unregisters itself first, so
					// each setGroup call leads to a single fillDetails.
					if (newValue) {
						DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
						PlatformHelper.run(() -> fillDetails(), true);
					}
				}
			};
		}
		DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
	}

	/**
	 * Unlike fillDetails, refreshDetails keeps the existing panes and only refreshes their
	 * content.
	 */
	private void refreshDetails() {
		dataChanged = false;
		fillTeatdipFields();
		refreshDetergentPanes();
	}

	private void fillDetails() {
		dataChanged = false;
		MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();

		fillTeatdipFields();

		QuotationCalculator calculator = quotation.getCalculator();
		// Recalculates the quotation parameters before its detergents are read.
		calculator.actualizeQuotationParameters();

		quoteDetergents = quotation.getDetergents();
		log.debug("Detergent list of quotation was obtained. {} detergents(s) found", quoteDetergents.size());

		for (QuotationDetergent quoteDetergent : quoteDetergents) {
			// Null entries and entries without a detergent get no pane.
			if (quoteDetergent != null && quoteDetergent.getDetergent() != null) {
				ConsumableType consumableType = quoteDetergent.getDetergent().getConsumableType();
				ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(consumableType);
				switch (consumableTypeEnum) {
					case PRE_DIPPING: {
						DetergentEditPane detergentEditPane = buildEditPane(quoteDetergent, preDetergents,
								ApplicationMethodTypeEnum.APPMETHOD_PRE);
						vboxLeftColumn.getChildren().add(detergentEditPane);
					} break;
					case POST_DIPPING: {
						DetergentEditPane detergentEditPane = buildEditPane(quoteDetergent, postDetergents,
								ApplicationMethodTypeEnum.APPMETHOD_POST);
						vboxRightColumn.getChildren().add(detergentEditPane);
					} break;
					// A detergent that can be used both ways goes to the column given by the
					// entry's usage type code; any other code gives no pane.
					case PRE_POST_DIPPING:
						switch (quoteDetergent.getUsageTypeCode()) {
							case PRE_DIPPING: {
								DetergentEditPane detergentEditPane = buildEditPane(quoteDetergent, preDetergents,
										ApplicationMethodTypeEnum.APPMETHOD_PRE);
								vboxLeftColumn.getChildren().add(detergentEditPane);
							} break;
							case POST_DIPPING: {
								DetergentEditPane detergentEditPane = buildEditPane(quoteDetergent, postDetergents,
										ApplicationMethodTypeEnum.APPMETHOD_POST);
								vboxRightColumn.getChildren().add(detergentEditPane);
							} break;
							default:
								break;
						} break;
					default:
						break;
				}
			}
		}

		// With no pre-dipping detergent, an empty pane with only an add button gives the user a
		// place to start, built like a first pane.
		if (vboxLeftColumn.getChildren().isEmpty()) {
			DetergentEditPane preDetergentEditPane = Builder.newPane(this).withQuotation(quotation)
					.withDetergentList(preDetergents)
					.withApplicationMethodType(ApplicationMethodTypeEnum.APPMETHOD_PRE)
					.withAttributes(Attribute.ADD_BUTTON)
					.withReadOnly(readOnly.getValue())
					.build(true);
			vboxLeftColumn.getChildren().add(preDetergentEditPane);
		}

		// Same fallback for the post-dipping column.
		if (vboxRightColumn.getChildren().isEmpty()) {
			DetergentEditPane postDetergentEditPane = Builder.newPane(this).withQuotation(quotation)
					.withDetergentList(postDetergents)
					.withApplicationMethodType(ApplicationMethodTypeEnum.APPMETHOD_POST)
					.withAttributes(Attribute.ADD_BUTTON)
					.withReadOnly(readOnly.getValue())
					.build(true);
			vboxRightColumn.getChildren().add(postDetergentEditPane);
		}

		// refresh GroupEditPane width and height
		Double newWorkspaceHeight = calculateBoxHeight();
		setWorkspaceHeight(newWorkspaceHeight);

		// notes that are saved in GroupModel - displayed at first opening of Tab; more notes can be input before saving
		txtNotes.setText(group.getPublicNotes());
		notes = group.getPersonalNotes();

	}

	/**
	 * A detergent with ordnum 1 gets only an add button and build(true); any other ordnum also
	 * gets a remove button and build(false). With ordnums 1 and 2, only the second pane can be
	 * removed.
	 */
	private DetergentEditPane buildEditPane(QuotationDetergent quoteDetergent, List<Detergent> detergents,
			ApplicationMethodTypeEnum applicationMethodType) {
		MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
		DetergentEditPane detergentEditPane;
		if (quoteDetergent.getOrdnum().equals(1)) {
			detergentEditPane = Builder.newPane(this).withQuotation(quotation)
					.withSelectedDetergent(quoteDetergent).withDetergentList(detergents)
					.withApplicationMethodType(applicationMethodType)
					.withAttributes(Attribute.ADD_BUTTON)
					.withReadOnly(readOnly.getValue())
					.build(true);
		} else {
			detergentEditPane = Builder.newPane(this).withQuotation(quotation)
					.withSelectedDetergent(quoteDetergent).withDetergentList(detergents)
					.withApplicationMethodType(applicationMethodType)
					.withAttributes(Attribute.ADD_BUTTON, Attribute.REMOVE_BUTTON)
					.withReadOnly(readOnly.getValue())
					.build(false);
		}

		return detergentEditPane;
	}

	/**
	 * Each pane's result is taken into a local before the AND, so every pane runs its own
	 * validation even after one has failed; the tab-level validator runs last.
	 */
	@Override
	public boolean isInputValid() {
		boolean detergentsFilledCorrectly = true;
		for (Node node : vboxLeftColumn.getChildren()) {
			DetergentEditPane editPane = (DetergentEditPane) node;
			boolean isInputValid = editPane.isInputValid();
			detergentsFilledCorrectly = detergentsFilledCorrectly && isInputValid;
		}
		for (Node node : vboxRightColumn.getChildren()) {
			DetergentEditPane editPane = (DetergentEditPane) node;
			boolean isInputValid = editPane.isInputValid();
			detergentsFilledCorrectly = detergentsFilledCorrectly && isInputValid;
		}

		formValid.set(detergentsFilledCorrectly && validator.validate());
		return formValid.get();
	}

	/**
	 * Warnings are shown but do not stop the save. A true result means the save was started, not
	 * that it finished; the action runs later, from handleSuccess.
	 */
	@Override
	public boolean saveAndRun(Runnable action) {
		if (isInputValid()) {
			List<String> warnings = validator.getWarnings();
			if (!warnings.isEmpty()) {
				ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
				applicationService.showWarningDialog(warnings);
			}

			// A progress of -1 makes the JavaFX ProgressIndicator indeterminate.
			progressIndicator.setProgress(-1.0);
			progressIndicator.setVisible(true);
			disableButtons();

			updateGroup(action);
			// The panes update their detergent models right after updateGroup has started the save
			// thread.
			for (Node node : vboxLeftColumn.getChildren()) {
				((DetergentEditPane) node).updateBaseDetergentModel();
			}
			for (Node node : vboxRightColumn.getChildren()) {
				((DetergentEditPane) node).updateBaseDetergentModel();
			}
			return true;
		}
		return false;
	}

	/**
	 * Stamps the group with the current time, stores both note texts, then saves the quotation in
	 * the background.
	 */
	private void updateGroup(Runnable successAction) {
		MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
		long updated = System.currentTimeMillis();
		group.setUpdated(new Timestamp(updated));

		// The TextArea belongs to the selected toggle and notes to the other, so each text goes to
		// its matching group field.
		if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
			group.setPublicNotes(txtNotes.getText());
			group.setPersonalNotes(notes);
		} else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
			group.setPublicNotes(notes);
			group.setPersonalNotes(txtNotes.getText());
		}

		// Auto scrolling stays off for the whole save and is switched back on in finalizeTask.
		parentControl.getSystemControl().setAutoScrollDisable(true);
		showSavingMessage();

		SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
			@Override
			protected void handleSuccess() {
				// Warns only when the price-change flag is off, the quotation is SAP-integrated,
				// and a contract is signed, either on the first VMS instance or on the quotation
				// itself.
				if (!quotation.isQuotationPriceChangeFlag() && (((quotation.getVmsInstances() != null
						&& quotation.getVmsInstances().size() > 0
						&& quotation.getVmsInstances().get(0).isContractSigned()) || quotation.isContractSigned())
						&& (quotation.isSapIntegrated()))) {
					ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
					applicationService.showWarningDialog(resourceBundle.getString("Quotation.warning.text"));
				}
				// The order matters: the tab is marked unchanged and the delivery plan obsolete
				// before the refreshes, and the saved event and message come before successAction.
				dataChanged = false;
				group.getQuotation().setDeliveryPlanObsolete();
				refresh();
				parentControl.getSystemEditControl().refreshPane();
				parentControl.getMaintenancePaneControl().refresh();
				parentControl.getActiveGroupEditControl().refresh();
				Event.fireEvent(UdderHygieneTeatdipsTab.this, new Event(ON_SAVED_ACTION));
				showSavedMessage();
				if (successAction != null) {
					successAction.run();
				}
			}
			// Runs after the save whether it succeeds or not. It clears the progress display,
			// re-enables the buttons and closes the group edit control when savedAndClosedAction
			// is set.
			protected void finalizeTask() {
				parentControl.getSystemControl().setAutoScrollDisable(false);
				progressIndicator.setVisible(false);
				enableButtons();
				if (savedAndClosedAction) {
					closeActiveGroupEditControl();
				}
			}
		};
		task.setQuotationModelCriteria(quotation);
		// The task runs on its own thread, so updateGroup returns before the save ends.
		new Thread(task).start();
	}

	@Override
	public void cancel() {
		parentControl.cancel();
		parentControl.getActiveGroupEditControl().close();
		Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
	}

	@Override
	public boolean hasProblems() {
		return HAS_PROBLEMS;
	}

	/**
	 * The pre list covers the pre-dipping and the pre/post types, and the post list the
	 * post-dipping and the pre/post types, so a detergent usable both ways appears in both lists.
	 * Each success handler stores its task's value; the post list is wrapped as an observable
	 * list.
	 */
	private void loadAndProcessDetergents() {
		LoadDetergentsTask loadPreDetergentsTask = new LoadDetergentsTask("Pre-detergents");
		loadPreDetergentsTask.setConsumableTypeCriteria(ConsumableTypeEnum.PRE_DIPPING.getConsumableType(),
				ConsumableTypeEnum.PRE_POST_DIPPING.getConsumableType());
		LoadDetergentsTask loadPostDetergentsTask = new LoadDetergentsTask("Post-detergents");
		loadPostDetergentsTask.setConsumableTypeCriteria(ConsumableTypeEnum.POST_DIPPING.getConsumableType(),
				ConsumableTypeEnum.PRE_POST_DIPPING.getConsumableType());

		EventHandler<WorkerStateEvent> preDetergentsSuccessEventHandler = new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent t) {
				preDetergents = loadPreDetergentsTask.getValue();
			}
		};

		EventHandler<WorkerStateEvent> postDetergentsSuccessEventHandler = t -> {
			postDetergents = FXCollections.observableList(loadPostDetergentsTask.getValue());
		};

		DatabaseExecutor.getInstance().submitDbTask(loadPreDetergentsTask, preDetergentsSuccessEventHandler);
		DatabaseExecutor.getInstance().submitDbTask(loadPostDetergentsTask, postDetergentsSuccessEventHandler);
		// Both tasks are submitted first, then run together while the executor is locked.
		DatabaseExecutor.getInstance().lockExecutor();
		DatabaseExecutor.getInstance().executeSubmittedTasks();
		DatabaseExecutor.getInstance().unlockExecutor();
	}

	@Override
	public boolean isPersisted() {
		// Renumbers each column from 1, counting only panes with a selected detergent: left panes
		// [A, empty, B] get ordnums 1 and 2, and the empty pane keeps its own. The form counts as
		// persisted only if every pane is persisted and no pane was added or removed; a read-only
		// form always counts as persisted.
		if (!readOnly.getValue()) {

			Integer ordnum = 1;
			for (Node node : vboxLeftColumn.getChildren()) {
				DetergentEditPane editPane = (DetergentEditPane) node;
				Detergent newDetergent = editPane.getSelectedDetergent();
				if (newDetergent != null) {
					editPane.setOrdnum(ordnum);
					ordnum++;
				}
			}
			ordnum = 1;
			for (Node node : vboxRightColumn.getChildren()) {
				DetergentEditPane editPane = (DetergentEditPane) node;
				Detergent newDetergent = editPane.getSelectedDetergent();
				if (newDetergent != null) {
					editPane.setOrdnum(ordnum);
					ordnum++;
				}
			}
			boolean isPersisted = true;
			for (Node node : vboxLeftColumn.getChildren()) {
				DetergentEditPane editPane = (DetergentEditPane) node;
				if (!editPane.isPersisted()) {
					isPersisted = false;
					break;
				}
			}
			for (Node node : vboxRightColumn.getChildren()) {
				DetergentEditPane editPane = (DetergentEditPane) node;
				if (!editPane.isPersisted()) {
					isPersisted = false;
					break;
				}
			}

			formPersisted.set(isPersisted && !dataChanged);
		} else {
			formPersisted.set(true);
		}

		return formPersisted.getValue();
	}

	@Override
	public void refresh() {
		refreshDetails();
	}

	/**
	 * Sums each column's pane heights plus SPACING per pane and fixes both columns to the larger
	 * sum. For example, left panes of 100 and 120 give 240, and one right pane of 80 gives 90, so
	 * both columns become 240 and 642 is returned.
	 */
	public Double calculateBoxHeight() {
		double leftHeight = 0d;
		double rightHeight = 0d;

		for (Node node : vboxLeftColumn.getChildren()) {
			DetergentEditPane editPane = (DetergentEditPane) node;
			leftHeight += (editPane.getControlHeight() + SPACING);
		}
		for (Node node : vboxRightColumn.getChildren()) {
			DetergentEditPane editPane = (DetergentEditPane) node;
			rightHeight += (editPane.getControlHeight() + SPACING);
		}
		double result = (leftHeight > rightHeight) ? leftHeight : rightHeight;

		vboxLeftColumn.setPrefHeight(result);
		vboxRightColumn.setPrefHeight(result);
		vboxLeftColumn.setMinHeight(result);
		vboxRightColumn.setMinHeight(result);
		vboxLeftColumn.setMaxHeight(result);
		vboxRightColumn.setMaxHeight(result);

		return result + 402;
	}

	/**
	 * Marks the form changed and numbers the new pane after the existing children of its column:
	 * with 2 panes the new one gets ordnum 3. Added panes always carry a remove button.
	 */
	public void addDetergentPane(ApplicationMethodTypeEnum applicationMethodType) {
		dataChanged = true;
		MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
		List<Detergent> detergents;
		VBox vbox;
		if (applicationMethodType.equals(ApplicationMethodTypeEnum.APPMETHOD_PRE)) {
			detergents = preDetergents;
			vbox = vboxLeftColumn;
		} else {
			detergents = postDetergents;
			vbox = vboxRightColumn;
		}
		Integer ordnum = vbox.getChildren().size() + 1;
		DetergentEditPane detergentEditPane = Builder.newPane(this).withQuotation(quotation)
				.withOrdnum(ordnum)
				.withDetergentList(detergents)
				.withApplicationMethodType(applicationMethodType)
				.withAttributes(Attribute.ADD_BUTTON, Attribute.REMOVE_BUTTON)
				.withReadOnly(readOnly.getValue())
				.build(false);
		vbox.getChildren().add(detergentEditPane);
		Double newWorkspaceHeight = calculateBoxHeight();
		setWorkspaceHeight(newWorkspaceHeight);
	}

	/**
	 * Searches the left column first, and the right column only if the pane was not found there.
	 */
	public void removeDetergentPane(DetergentEditPane editPane) {
		dataChanged = true;
		if (!removeDetergentPaneFromBox(vboxLeftColumn, editPane)) {
			removeDetergentPaneFromBox(vboxRightColumn, editPane);
		}
	}

	/**
	 * Removes the first child equal to the pane and resizes the workspace; returns false, changing
	 * nothing, when the box does not hold it.
	 */
	private boolean removeDetergentPaneFromBox(VBox vbox, DetergentEditPane editPane) {
		Iterator<Node> iterator = vbox.getChildren().iterator();
		while (iterator.hasNext()) {
			Node node = iterator.next();
			if (node instanceof DetergentEditPane && ((DetergentEditPane) node).equals(editPane)) {
				iterator.remove();
				Double newWorkspaceHeight = calculateBoxHeight();
				setWorkspaceHeight(newWorkspaceHeight);
				return true;
			}
		}
		return false;
	}

	private void refreshDetergentPanes() {
		for (Node node : vboxLeftColumn.getChildren()) {
			DetergentEditPane editPane = (DetergentEditPane) node;
			editPane.refresh();
		}
		for (Node node : vboxRightColumn.getChildren()) {
			DetergentEditPane editPane = (DetergentEditPane) node;
			editPane.refresh();
		}
	}

	public VBox getVboxLeftColumn() {
		return vboxLeftColumn;
	}

	public VBox getVboxRightColumn() {
		return vboxRightColumn;
	}

	@Override
	public int getEditTabType() {
		return 3;
	}

	@Override
	public double getWorkspaceHeight() {
		return calculateBoxHeight();
	}

	/**
	 * Sets this pane's preferred height first, then lets the parent control adjust its workspace
	 * to it.
	 */
	public void setWorkspaceHeight(Double newHeight) {
		log.debug("groupEditPane.prefHeight {}->{}", getPrefHeight(), newHeight);
		setPrefHeight(newHeight);
		parentControl.adjustWorkspaceHeight();
	}

}
