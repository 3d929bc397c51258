/*
 * Edits the udder-hygiene towel consumables of a group in a tab that holds a notes area and a
 * wrapping row of towel edit panes. initialize loads the towel catalogue for the active group's
 * quotation through the DatabaseExecutor. setGroup then waits for the executor to report completed
 * work before fillDetails builds one pane per consumable on the FX thread. saveAndRun validates,
 * writes the notes into the group and saves the quotation on a new thread, whose success handler
 * refreshes related controls. The dataChanged flag and each pane's own persisted state together
 * decide isPersisted.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.GroupsControl;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.utils.CollectionUtils;

import java.net.URL;
import java.sql.Timestamp;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UdderHygieneTowelsTab extends UdderHygieneTab {

    /**
     * Subtracted from the tab width to get the flow pane's wrap length, so panes wrap 10 px before
     * the right edge.
     */
    private static final int RIGHT_MARGIN = 10;

    @FXML
    private StackPane towelsTabPane;

    @FXML
    private TextArea txtNotes;

    @FXML
    private ToggleGroup tgNotes;

    @FXML
    private ToggleButton btnPublicNotes;

    @FXML
    private ToggleButton btnPersonalNotes;

    @FXML
    private FlowPane flowPane;

    /**
     * Holds the text of whichever notes kind is not shown in txtNotes; the toggle listener swaps
     * it with the text area content.
     */
    private String notes;

    /**
     * Created once and reused by every setGroup call; it unregisters itself the first time work
     * completes.
     */
    private ChangeListener<Boolean> dataLoadedListener;
    /**
     * Set by the success handler of the load task and passed to every new pane's builder as its
     * towel list.
     */
    private List<Towel> towels;

    /**
     * Set when a placeholder pane is added or a pane is removed, and cleared by fillDetails,
     * refresh and a successful save; while set, isPersisted reports false.
     */
    private boolean dataChanged;

    public UdderHygieneTowelsTab(GroupsControl parentControl) {
        super(parentControl, "fxml/milking/udderHygieneTowelsTab.fxml");
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        txtNotes.setText("");

        initializeTeatdipFields();

        // keep one notes toggle selected and swap the text area content between public and personal notes
        weak.addChangeListener(tgNotes.selectedToggleProperty(),
                (ChangeListener<? super Toggle>) (observable, oldValue, newValue) -> {
                    // A null selection means the selected button was clicked again; the other
                    // button is selected instead, and that second change, with a null old value,
                    // performs the swap below.
                    if (newValue == null) {
                        if (oldValue == btnPublicNotes) {
                            tgNotes.selectToggle(btnPersonalNotes);
                        } else if (oldValue == btnPersonalNotes) {
                            tgNotes.selectToggle(btnPublicNotes);
                        }
                        return;
                    }

                    // Swaps the visible and hidden notes, e.g. with public "A" shown and personal
                    // "B" hidden, switching leaves notes = "A" and the area showing "B".
                    var oldNotes = notes;
                    notes = txtNotes.getText();
                    txtNotes.setText(oldNotes);
                });

        weak.addChangeListener((ObservableValue) flowPane.heightProperty(), new ChangeListener<Double>() {

            @Override
            public void changed(ObservableValue<? extends Double> observable, Double oldValue, Double newValue) {
                // Uses the same offset as calculateBoxHeight, so a layout pass yields the same
                // height as an explicit add or remove.
                PlatformHelper.run(() -> setWorkspaceHeight(newValue + 402), true);
            }
        });

        txtNotes.disableProperty().bind(readOnly);
        btnPublicNotes.disableProperty().bind(readOnly);
        btnPersonalNotes.disableProperty().bind(readOnly);

        // E.g. an 800 px tab gives a 790 px wrap length.
        flowPane.prefWrapLengthProperty().bind(towelsTabPane.widthProperty().subtract(RIGHT_MARGIN));

        loadAndProcessTowels();
    }

    @Override
    public void setGroup(GroupModel group) {
        // Details are not filled here but only once the DatabaseExecutor reports completed work.
        this.group = group;

        if (dataLoadedListener == null) {
            dataLoadedListener = new ChangeListener<Boolean>() {

                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
                        // Runs fillDetails through PlatformHelper, because the completion notice
                        // may arrive off the FX thread.
                        PlatformHelper.run(() -> fillDetails(), true);
                    }
                }
            };
        }

        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
    }

    private void loadAndProcessTowels() {
        var loadConsumablesTask = new LoadAssetConsumablesTask();
        // Criteria select udder towel consumables for the active group's quotation.
        loadConsumablesTask.setQuotationCriteria(parentControl.getActiveGroup().getQuotation());
        loadConsumablesTask.setConsumableTypeCriteria(ConsumableTypeEnum.UDDER_TOWEL.getConsumableType());

        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Stores the loaded assets, cast to Towel, for the builders of panes added later.
                towels = CollectionUtils.castCollection(loadConsumablesTask.getValue(), Towel.class);
            }
        };

        // The task must be submitted before executeSubmittedTasks runs the submitted work.
        DatabaseExecutor.getInstance().submitDbTask(loadConsumablesTask, successEventHandler);
        DatabaseExecutor.getInstance().lockExecutor();
        DatabaseExecutor.getInstance().executeSubmittedTasks();
        DatabaseExecutor.getInstance().unlockExecutor();
    }

    private void fillDetails() {
        log.debug("calling UdderHygieneTowelsTab.fillDetails()...");
        // Cleared first, so the placeholder added further down can still mark the form changed
        // when the group has no consumables.
        dataChanged = false;
        // The text area receives the public notes and the hidden buffer the personal ones.
        txtNotes.setText(group.getPublicNotes());
        notes = group.getPersonalNotes();
        fillTeatdipFields();

        // Clearing first makes the ordnums that addTowelPane derives from the child count start
        // again at 1.
        flowPane.getChildren().clear();
        for (var asset : group.getConsumables()) {
            addTowelPane(asset);
        }

        // Keeps at least one pane on screen, as removeTowelPane also does.
        if (CollectionUtils.isEmpty(flowPane.getChildren())) {
            addTowelPane(null);
        }
    }

    @Override
    public void cancel() {
        parentControl.cancel();
        parentControl.getActiveGroupEditControl().close();

        fireEvent(new Event(ON_CANCEL_ACTION));
    }

    @Override
    public boolean isInputValid() {
        boolean assetsFilledCorrectly = true;

        // formValid comes from the validator result.
        formValid.set(assetsFilledCorrectly && validator.validate());
        return formValid.get();
    }

    @Override
    public boolean saveAndRun(Runnable action) {
        if (isInputValid()) {
            // Warnings do not stop the save; they are shown and saving goes on.
            List<String> warnings = validator.getWarnings();

            if (!warnings.isEmpty()) {
                ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
                applicationService.showWarningDialog(warnings);
            }

            // -1 makes the indicator indeterminate; it is hidden and the buttons re-enabled in
            // finalizeTask.
            progressIndicator.setProgress(-1);
            progressIndicator.setVisible(true);
            disableButtons();

            updateGroup(action);

            // Every child of the flow pane is added by addTowelPane, so the cast holds.
            for (var node : flowPane.getChildren()) {
                ((TowelConsumableEditPane) node).updateBaseAssetModel();
            }

            return true;
        } else {
            return false;
        }
    }

    private void updateGroup(final Runnable successAction) {
        long updated = System.currentTimeMillis();
        group.setUpdated(new Timestamp(updated));

        // Maps the area and the buffer back by the selected toggle: when public is shown the area
        // holds public notes and the buffer personal ones, and otherwise the reverse.
        if (tgNotes.getSelectedToggle().equals(btnPublicNotes)) {
            group.setPublicNotes(txtNotes.getText());
            group.setPersonalNotes(notes);
        } else if (tgNotes.getSelectedToggle().equals(btnPersonalNotes)) {
            group.setPublicNotes(notes);
            group.setPersonalNotes(txtNotes.getText());
        }

        // Disabled for the length of the save and re-enabled in finalizeTask.
        parentControl.getSystemControl().setAutoScrollDisable(true);

        showSavingMessage();

        // persist settings
        MilkingQuotation milkingQuotation = (MilkingQuotation) group.getQuotation();

        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {

            @Override
            protected void handleSuccess() {
                dataChanged = false;
                // A saved quotation marks its delivery plan obsolete before the dependent controls
                // refresh.
                group.getQuotation().setDeliveryPlanObsolete();

                refresh();
                parentControl.getSystemEditControl().refreshPane();

                parentControl.getMaintenancePaneControl().refresh();
                parentControl.getActiveGroupEditControl().refresh();

                Event.fireEvent(UdderHygieneTowelsTab.this, new Event(ON_SAVED_ACTION));

                showSavedMessage();

                // successAction is optional; a null one is skipped.
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                parentControl.getSystemControl().setAutoScrollDisable(false);

                progressIndicator.setVisible(false);
                enableButtons();

                // savedAndClosedAction comes from the superclass and closes the group editor once
                // the save is done.
                if (savedAndClosedAction) {
                    closeActiveGroupEditControl();
                }
            }
        };

        task.setQuotationModelCriteria(milkingQuotation);
        // The save runs on a plain new thread, so saveAndRun returns before it finishes.
        new Thread(task).start();
    }

    @Override
    public boolean isPersisted() {
        // A read-only form always counts as persisted; otherwise every pane must be persisted and
        // dataChanged must be false, and the loop stops at the first unsaved pane.
        if (!readOnly.getValue()) {
            boolean isPersisted = true;

            for (var node : flowPane.getChildren()) {
                TowelConsumableEditPane editPane = (TowelConsumableEditPane) node;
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
    public int getEditTabType() {
        return 4;
    }

    @Override
    public void refresh() {
        // Refresh keeps the current panes and notes and only refreshes the teatdip fields and each
        // pane.
        refreshDetails();
    }

    private void refreshDetails() {
        dataChanged = false;

        // we need to refresh the textual information and also the editpanes
        fillTeatdipFields();
        refreshPanes();
    }

    private void refreshPanes() {
        for (var node : flowPane.getChildren()) {
            TowelConsumableEditPane editPane = (TowelConsumableEditPane) node;
            editPane.refresh();
        }
    }

    public void addTowelPane(final AssetModel towel) {
        log.debug("addTowelPane({})", towel);
        MilkingQuotation quotation = (MilkingQuotation) group.getQuotation();
        // The 1-based position of the new pane, e.g. with two panes present the new one gets 3.
        Integer ordnum = (flowPane.getChildren().size() + 1);

        TowelConsumableEditPane.Builder builder = TowelConsumableEditPane.Builder.newPane(this)
                .withQuotation(quotation).withGroup(group).withOrdnum(ordnum)
                .withTowelList(towels)
                .withAttributes(TowelConsumableEditPane.Attribute.ADD_BUTTON,
                        TowelConsumableEditPane.Attribute.REMOVE_BUTTON)
                .withReadOnly(readOnly.getValue());

        // A null towel is an empty placeholder and counts as an unsaved change, while an existing
        // asset takes the new position as its ordnum.
        if (towel == null) {
            dataChanged = true;
        } else {
            towel.setAssetOrdnum(ordnum);
            builder.withSelectedTowel(towel);
        }

        TowelConsumableEditPane towelEditPane = builder.build(false);

        flowPane.getChildren().add(towelEditPane);

        // Uses the flow pane's current height; the height listener corrects the size once layout
        // has run.
        Double newWorkspaceHeight = calculateBoxHeight();
        setWorkspaceHeight(newWorkspaceHeight);
    }

    public void removeTowelPane(final TowelConsumableEditPane editPane) {
        dataChanged = true;

        // Removing through the iterator avoids a concurrent modification; only the first matching
        // pane is removed.
        for (var it = flowPane.getChildren().iterator(); it.hasNext();) {
            var node = it.next();
            if (node instanceof TowelConsumableEditPane && ((TowelConsumableEditPane) node).equals(editPane)) {
                it.remove();
                Double newWorkspaceHeight = calculateBoxHeight();
                setWorkspaceHeight(newWorkspaceHeight);
                break;
            }
        }

        // Removing the last pane adds a fresh placeholder; otherwise the rest are renumbered in
        // order, e.g. removing pane 2 of 1, 2, 3 leaves 1, 2.
        if (CollectionUtils.isEmpty(flowPane.getChildren())) {
            addTowelPane(null);
        } else {
            int ordnum = 1;

            for (var node : flowPane.getChildren()) {
                if (node instanceof TowelConsumableEditPane) {
                    TowelConsumableEditPane towelPane = (TowelConsumableEditPane) node;
                    towelPane.getAssetModel().setAssetOrdnum(ordnum);
                    ordnum++;
                }
            }
        }
    }

    /**
     * E.g. a 200 px flow pane gives 602.
     */
    public Double calculateBoxHeight() {
        return flowPane.getHeight() + 402;
    }

    public void setWorkspaceHeight(Double newHeight) {
        log.debug("groupEditPane.prefHeight {}->{}", getPrefHeight(), newHeight);

        // The parent recomputes its workspace after this tab's preferred height changes.
        setPrefHeight(newHeight);
        parentControl.adjustWorkspaceHeight();
    }
}
