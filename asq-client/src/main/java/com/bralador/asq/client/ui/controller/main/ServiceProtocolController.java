package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.VisitModelComparator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqScrollPane;
import com.bralador.asq.client.ui.dialog.ServiceProtocolDialog;
import com.bralador.asq.client.ui.task.BackgroundTask;
import com.bralador.asq.client.ui.task.SaveServiceProtocolTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.TaskPriorityUtil;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to Service Protocol scene.
 * 
 */
public class ServiceProtocolController extends AbstractController implements WeakContainer {
    @Generated
    private static final Logger log = LoggerFactory.getLogger(ServiceProtocolController.class);

    /**
     * Selection model over the quotation's visits
     */
    protected final SelectionModel<VisitModel> selectionModel;

    protected final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);
    protected transient WeakAdapter weak;

    protected VisitModel originalVisit;
    protected boolean dataChanged;

    protected boolean check;

    @FXML
    protected transient Text txtServiceVisit;

    @FXML
    protected transient Text txtVisitDate;

    @FXML
    protected transient Button btnView;

    @FXML
    protected transient Button btnPrevious;

    @FXML
    protected transient Button btnNext;

    @FXML
    protected transient Button btnCheck;

    @FXML
    protected transient Button btnSave;

    @FXML
    protected transient Button btnCancel;

    @FXML
    protected transient VBox sfcList;

    @FXML
    protected MainStatusPane statusPane;

    @FXML
    protected AsqScrollPane scrollPane;

    @FXML
    protected ProgressIndicator progressIndicator;

    protected ServiceProtocolEditSection editSection;
    protected QuotationModel quotation;

    public ObservableList<VisitModel> getVisits() {
        return FXCollections.observableArrayList(quotation.getVisits());
    }

    public ServiceProtocolController() {
        selectionModel = new SingleSelectionModel<VisitModel>() {
            @Override
            protected VisitModel getModelItem(int index) {
                ObservableList<VisitModel> items = getVisits();
                if (items == null) {
                    return null;
                }
                if (index >= 0 && index < items.size()) {
                    return items.get(index);
                } else {
                    return null;
                }
            }

            protected int getItemCount() {
                ObservableList<VisitModel> items = getVisits();
                return items == null ? 0 : items.size();
            }
        };
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        progressIndicator.setVisible(false);
        weak = new WeakAdapter();
        weak.addChangeListener(selectionModel.selectedItemProperty(), (observable, oldValue, newValue) -> {
            log.debug("in changeListener selectedIndex={}", selectionModel.getSelectedIndex());
            fillDetails(newValue);
        });
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

    @FXML
    protected void btnViewClick(ActionEvent event) {
    }

    protected void disableButtons() {
        btnView.disableProperty().set(true);
        btnPrevious.disableProperty().set(true);
        btnNext.disableProperty().set(true);
        btnCheck.disableProperty().set(true);
        btnCancel.disableProperty().set(true);
        btnSave.disableProperty().set(true);
    }

    protected void enableButtons() {
        int size = getVisits().size();
        int selIndex = selectionModel.getSelectedIndex();
        btnPrevious.disableProperty().set(selIndex == 0);
        btnNext.disableProperty().set(selIndex == size - 1);
        btnView.disableProperty().set(false);
        btnCheck.disableProperty().set(readOnly.getValue());
        btnCancel.disableProperty().set(false);
        btnSave.disableProperty().set(readOnly.getValue());
    }

    @FXML
    protected void btnPreviousClick() {
        runAction(selectionModel::selectPrevious, () -> log.debug("cancel action"));
    }

    @FXML
    protected void btnNextClick() {
        runAction(selectionModel::selectNext, () -> log.debug("cancel action"));
    }

    @FXML
    protected void btnCheckClick(ActionEvent event) {
        for (Node node : sfcList.getChildren()) {
            if (node instanceof ServiceProtocolRow row) {
                row.checkDone(check);
            }
        }
        check = !check;
    }

    @FXML
    protected void btnSaveClick() {
        save();
    }

    @FXML
    protected void btnCancelClick() {
        runAction(this::cancel, () -> log.debug("cancel action"));
    }

    @Override
    public void beforeShow() {
        /**
         * Read-only mode is not applied for service technicians
         */
        readOnly.setValue(((ServiceProtocolDialog) getStage()).isReadOnly() && !UserSession.getInstance().getActiveUser().isServiceTechnician());

        EventHandler<WindowEvent> closeHandler = e -> runAction(this::cancel, () -> {
            log.debug("cancel action");
            e.consume();
        });
        getStage().setOnCloseRequest(closeHandler);
    }

    @Override
    public void afterShow() {
        btnView.requestFocus();
        VisitModel visit = ((ServiceProtocolDialog) getStage()).getVisit();
        selectionModel.select(visit);
    }

    private void fillDetails(VisitModel visit) {
        log.debug("calling fillDetails()");
        disableButtons();
        dataChanged = false;
        fillCaption(visit);
        List<Node> children = new ArrayList<>();
        sfcList.getChildren().clear();
        showProgressBar("mainScene.label.running");
        BackgroundTask task = new BackgroundTask("filling protocol rows") {
            @Override
            protected void proceedTask() {
                children.addAll(getRows(visit));
            }

            @Override
            protected void succeeded() {
                log.debug("BackgroundTask.succeeded()");
                PlatformHelper.run(() -> {
                    log.debug("adding children");
                    sfcList.getChildren().addAll(children);
                    enableButtons();
                    hideProgressBar();
                });
            }
        };
        updateBaseVisit();
        new Thread(task).start();
    }

    protected void fillCaption(VisitModel visit) {
        txtServiceVisit.setText(visit.getVisitType().getName().toUpperCase());
        String visitDate;
        if (visit.getActualServiceDate() != null) {
            visitDate = ExtendedStringUtils.convertLocalDate(visit.getActualServiceDate());
        } else if (visit.getVisitDate() != null) {
            visitDate = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
        } else {
            visitDate = "";
        }
        txtVisitDate.setText(resourceBundle.getString("VmsServiceProtocolController.label.visitDate") + ": " + visitDate);
    }

    protected List<Node> getRows(VisitModel visit) {
        log.debug("Protocol tasks size to show: {}", visit.getTasks().size());
        log.debug("visit: {}", visit);
        List<Node> rows = new ArrayList<>();
        GroupModel currentGroup = null;
        SubsystemModel currentSubsystem = null;
        AssetModel currentAsset = null;
        int index = 0;
        boolean checkFound = false;
        boolean uncheckFound = false;
        boolean additionalArticleHeaderAdded = false;
        for (VisitTaskModel visitTask : TaskPriorityUtil.prepareTasksToTransfer(visit, false)) {
            log.debug("Found task {}", visitTask);
            if (!visitTask.getGroup().equals(currentGroup)) {
                if (currentGroup != null && index == 0) {
                    rows.add(new Label(resourceBundle.getString("VmsServiceProtocolController.text.noTasks")));
                }
                currentGroup = TaskPriorityUtil.getCurrentGroup(visitTask);
                log.debug("Found group {}", currentGroup);
                ServiceProtocolBasicHeader header;
                if (Utils.isInstanceKeyFound("Grouping Additional Articles", currentGroup.getId())) {
                    header = new ServiceProtocolComplexHeader();
                } else if (Utils.isInstanceKeyFound("Grouping Advisory Technical Services", currentGroup.getId())
                        || Utils.isInstanceKeyFound("Grouping Advisory Contract Services", currentGroup.getId())) {
                    header = new ServiceProtocolHeader();
                } else {
                    header = new ServiceProtocolBasicHeader();
                    currentSubsystem = null;
                    currentAsset = null;
                }
                if (!visitTask.hasAdditionalPart() || Utils.isInstanceKeyFound("Grouping Additional Articles", currentGroup.getId())) {
                    header.setTitle(currentGroup.getName());
                    rows.add(header);
                    index = 0;
                }
            }
            if (!Utils.isInstanceKeyFound("Grouping Additional Articles", currentGroup.getId())
                    && !Utils.isInstanceKeyFound("Grouping Advisory Technical Services", currentGroup.getId())
                    && !Utils.isInstanceKeyFound("Grouping Advisory Contract Services", currentGroup.getId())) {
                if (visitTask.hasAdditionalPart()) {
                    if (!additionalArticleHeaderAdded) {
                        ServiceProtocolComplexHeader header = new ServiceProtocolComplexHeader();
                        header.setTitle(resourceBundle.getString("additionalArticlesEditPane.caption"));
                        rows.add(header);
                        additionalArticleHeaderAdded = true;
                    }
                } else if (visitTask.getSubsystem() != null && visitTask.getSubsystem().getAsset(visitTask.getAssetOrdnum()) != null) {
                    additionalArticleHeaderAdded = false;
                    AssetModel asset = visitTask.getSubsystem().getAsset(visitTask.getAssetOrdnum());
                    if (!visitTask.getSubsystem().equals(currentSubsystem) || !asset.equals(currentAsset)) {
                        currentSubsystem = visitTask.getSubsystem();
                        log.debug("Found subsystem {}", currentSubsystem);
                        currentAsset = asset;
                        log.debug("Found asset {}", currentAsset);
                        StringBuilder builder = new StringBuilder();
                        builder.append(currentSubsystem.getName()).append(" - ").append(currentAsset.getComponent().getName());
                        if (!StringUtils.isEmpty(currentAsset.getComponentName())) {
                            builder.append(" - ").append(currentAsset.getComponentName());
                        }
                        ServiceProtocolComplexHeader header = new ServiceProtocolComplexHeader();
                        header.setTitle(builder.toString());
                        rows.add(header);
                    }
                }
            }
            if (visitTask.getAgreedInterval().equals(-1)) {
                continue;
            }
            ServiceProtocolRow row;
            if (Utils.isInstanceKeyFound("Grouping Advisory Technical Services", currentGroup.getId())
                    || Utils.isInstanceKeyFound("Grouping Advisory Contract Services", currentGroup.getId())) {
                row = new ServiceProtocolSimpleRow(this, readOnly.getValue());
            } else {
                row = new ServiceProtocolComplexRow(this, readOnly.getValue());
            }
            row.setVisitTask(visitTask);
            if (!checkFound && visitTask.isDone()) {
                checkFound = true;
            }
            if (!uncheckFound && !visitTask.isDone()) {
                uncheckFound = true;
            }
            row.getStyleClass().clear();
            if (NumericUtils.isEven(index)) {
                row.getStyleClass().add("service-protocol-row-even");
            } else {
                row.getStyleClass().add("service-protocol-row-odd");
            }
            index++;
            rows.add(row.getNode());
        }
        check = !checkFound || uncheckFound;
        editSection = new ServiceProtocolEditSection(readOnly.getValue());
        editSection.setVisit(visit);
        rows.add(editSection);
        return rows;
    }

    public void runAction(Runnable action, Runnable cancelAction) {
        if (!isPersisted()) {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Optional<ButtonType> result = applicationService.showYesNoConfirmDialog(resourceBundle.getString("GroupEditPane.dialog.title.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"), resourceBundle.getString("GroupEditPane.dialog.message.dataChanged"));
            if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
                saveAndRun(action, false);
            } else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
                cancelChanges();
                action.run();
            } else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE) {
                cancelAction.run();
            }
        } else {
            action.run();
        }
    }

    protected void save() {
        if (editSection != null) {
            editSection.updateVisitWithData();
        } else {
            log.warn("Cannot find ServiceProtocolEditSection instance!");
        }
        saveAndRun(null, true);
    }

    protected void saveAndRun(Runnable action, boolean needDelay) {
        progressIndicator.setVisible(true);
        disableButtons();
        showProgressBar("mainScene.label.saving");
        updateProtocol(action, needDelay);
    }

    private void updateProtocol(Runnable successAction, boolean needDelay) {
        scrollPane.setAutoScrollDisable(true);
        SaveServiceProtocolTask task = new SaveServiceProtocolTask("saving service protocol", resourceBundle) {
            @Override
            protected void handleSuccess() {
                dataChanged = false;
                updateBaseVisit();
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            protected void finalizeTask() {
                if (needDelay) {
                    Timeline delayTimer = new Timeline();
                    delayTimer.getKeyFrames().add(new KeyFrame(new Duration(500)));
                    delayTimer.play();
                    delayTimer.setOnFinished(event -> {
                        progressIndicator.setVisible(false);
                        scrollPane.setAutoScrollDisable(false);
                        enableButtons();
                        hideProgressBar();
                    });
                } else {
                    progressIndicator.setVisible(false);
                    scrollPane.setAutoScrollDisable(false);
                    enableButtons();
                    hideProgressBar();
                }
            }
        };
        task.setVisitModelCriteria(selectionModel.getSelectedItem());
        new Thread(task).start();
    }

    protected void cancel() {
        cancelChanges();
        getStage().close();
    }

    protected void cancelChanges() {
        dataChanged = false;
        selectionModel.getSelectedItem().setNotes(originalVisit.getNotes());
        for (VisitTaskModel task : selectionModel.getSelectedItem().getTasks()) {
            for (VisitTaskModel originalTask : originalVisit.getTasks()) {
                if (task.compareTo(originalTask)) {
                    task.setDone(originalTask.isDone());
                    task.setComments(originalTask.getComments());
                    break;
                }
            }
        }
    }

    protected boolean isPersisted() {
        if (readOnly.getValue()) {
            return true;
        }
        if (editSection != null) {
            editSection.updateVisitWithData();
        } else {
            log.warn("Cannot find ServiceProtocolEditSection instance!");
        }
        return !dataChanged && new VisitModelComparator().compare(selectionModel.getSelectedItem(), originalVisit) == 0;
    }

    public void setDataChanged() {
        dataChanged = true;
    }

    protected void showProgressBar(String taskKey) {
        getScene().setCursor(Cursor.WAIT);
        statusPane.showGlobalProgressBar(taskKey);
    }

    protected void hideProgressBar() {
        getScene().setCursor(Cursor.DEFAULT);
        statusPane.hideGlobalProgressBar();
    }

    public void updateBaseVisit() {
        try {
            originalVisit = selectionModel.getSelectedItem() == null ? null : (VisitModel) selectionModel.getSelectedItem().clone();
        } catch (CloneNotSupportedException ex) {
            log.warn("Cannot clone VisitModel {}", selectionModel.getSelectedItem());
            log.error(ex.getMessage(), ex);
            originalVisit = selectionModel.getSelectedItem();
        }
    }
}
