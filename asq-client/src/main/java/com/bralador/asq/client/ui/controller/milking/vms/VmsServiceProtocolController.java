/*
 * Drives the service protocol dialog for one VMS visit: it lists the visits of the visit's VMS
 * instance, writes the caption, and builds the section headers and task rows followed by an edit
 * section. beforeShow must run before getVisits, since it takes the VMS instance from the
 * ServiceProtocolDialog's visit. getRows creates a new VmsServiceProtocolEditSection on every
 * call; save and isPersisted first copy its input into the selected visit, and cancelChanges
 * restores the selected visit from originalVisit. The view button previews a VmsServiceVisitReport
 * for the selected visit.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.comparator.VisitModelComparator;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.report.VmsServiceVisitReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolBasicHeader;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolController;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolHeader;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolRow;
import com.bralador.asq.client.ui.controller.main.ServiceProtocolSimpleRow;
import com.bralador.asq.client.ui.dialog.ServiceProtocolDialog;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.TaskPriorityUtil;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsServiceProtocolController extends ServiceProtocolController {

    /**
     * Set in beforeShow; getVisits and the visit list depend on it.
     */
    private VmsInstanceModel vmsInstance;

    @FXML
    private transient Text txtVmsModel;

    /**
     * The edit section added by the latest getRows call, read back by save and isPersisted.
     */
    private VmsServiceProtocolEditSection vmsEditSection;

    @Override
    public final ObservableList<VisitModel> getVisits() {
        // Copies the instance's visits into a new observable list, so changes to that list do not
        // reach the instance.
        return FXCollections.observableArrayList(vmsInstance.getVisits());
    }

    @Override
    @FXML
    protected void btnViewClick(ActionEvent event) {
        final VmsServiceVisitReport report = new VmsServiceVisitReport();
        report.setVisit(selectionModel.getSelectedItem());

        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder.createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report).withTitle(resourceBundle.getString("PreviewReportController.title.previewReport")).show();
    }

    @Override
    public void beforeShow() {
        super.beforeShow();

        // The cast needs the stage to be a ServiceProtocolDialog, since the visit to show is taken
        // from it.
        final ServiceProtocolDialog dialog = (ServiceProtocolDialog) getStage();
        final VisitModel visit = dialog.getVisit();

        vmsInstance = visit.getVmsInstance();
    }

    @Override
    protected void fillCaption(final VisitModel visit) {
        txtServiceVisit.setText(visit.getVisitType().getName().toUpperCase());

        txtVmsModel.setText(getVmsModelName(visit));

        // The actual service date wins over the planned visit date, and the date part stays empty
        // when neither is set.
        String visitDate;
        if (visit.getActualServiceDate() != null) {
            visitDate = ExtendedStringUtils.convertLocalDate(visit.getActualServiceDate());
        } else if (visit.getVisitDate() != null) {
            visitDate = ExtendedStringUtils.convertLocalDate(visit.getVisitDate());
        } else {
            visitDate = "";
        }
        final String text = resourceBundle.getString("VmsServiceProtocolController.label.visitDate") + ": " + visitDate;
        txtVisitDate.setText(text);
    }

    @Override
    protected List<Node> getRows(final VisitModel visit) {
        log.debug("VMS protocol tasks size to show: {}", visit.getTasks().size());

        final List<Node> rows = new ArrayList<>();

        // Current group, subsystem and asset track where the previous task belonged, so a header
        // is emitted only when a task starts a new group or a new subsystem and asset pair.
        GroupModel currentGroup = null;
        SubsystemModel currentSubsystem = null;
        AssetModel currentAsset = null;

        // Counts the rows shown since the last header; it decides the even or odd row style and
        // whether a group got no visible task at all.
        int index = 0;

        boolean checkFound = false;
        boolean uncheckFound = false;

        // One VMS header is shared by the whole call so that service kit tasks met later can still
        // fill in its kit name and article number after it has been added to the rows.
        VmsServiceProtocolComplexHeader vmsHeader = new VmsServiceProtocolComplexHeader();

        // Keyed by group name: additionalArticleGroup stops the additional-article header from
        // repeating for a group, and headerMap records which groups already have a title header.
        Map<String, String> additionalArticleGroup = new HashMap<>();
        Map<String, String> headerMap = new HashMap<>();

        for (VisitTaskModel visitTask : TaskPriorityUtil.prepareTasksToTransfer(visit, true)) {

            log.debug("Found task {}", visitTask);

            // A header block starts on every group change and on every task with an additional
            // part, even inside the same group.
            if (!visitTask.getGroup().equals(currentGroup)||visitTask.hasAdditionalPart()) {

                // If the previous group ended with no shown row, a no-tasks label is added before
                // the next header.
                if (currentGroup != null && index == 0) {
                    rows.add(new Label(resourceBundle.getString("VmsServiceProtocolController.text.noTasks")));
                }

                currentGroup = visitTask.getGroup();

                // An additional article carrying its own group moves the task under that group;
                // otherwise the task's group stays.
                if (visitTask.hasAdditionalPart()) {
                    final AdditionalArticleModel part = visitTask.getAdditionalPart();
                    final GroupModel partGroup = part.getGroup();
                    if (partGroup != null) {
                        currentGroup = part.getGroup();
                    }
                }
                log.debug("Found group {}", currentGroup);

                final ServiceProtocolBasicHeader groupHeader;
                if (visitTask.hasAdditionalPart()) {

                    // For a group seen for the first time with additional articles, a group title
                    // is added only if the group has no title header yet and is not matched by the
                    // grouping key for additional articles, then the additional-articles header
                    // follows once.
                    if (additionalArticleGroup.get(currentGroup.getName()) == null) {
                        if (headerMap.get(currentGroup.getName()) == null && !Utils.isInstanceKeyFound("Grouping Additional Articles", currentGroup.getId())) {
                            groupHeader = new ServiceProtocolBasicHeader();
                            groupHeader.setTitle(currentGroup.getName());
                            rows.add(groupHeader);
                        }
                        final VmsServiceProtocolAdditionalArticleHeader header = new VmsServiceProtocolAdditionalArticleHeader();
                        header.setTitle(resourceBundle.getString("additionalArticlesEditPane.caption"));
                        rows.add(header);
                        headerMap.put(currentGroup.getName(), currentGroup.getName());
                        additionalArticleGroup.put(currentGroup.getName(), resourceBundle.getString("additionalArticlesEditPane.caption"));
                    }

                } else if (Utils.isInstanceKeyFound("Grouping VMS", currentGroup.getId())) {
                    vmsHeader.setTitle(resourceBundle.getString("VmsServiceProtocolController.title.vms"));
                    rows.add(vmsHeader);
                    headerMap.put(currentGroup.getName(), currentGroup.getName());
                } else if (Utils.isInstanceKeyFound("Grouping VMS Options", currentGroup.getId())) {
                    VmsServiceProtocolComplexHeader optionsHeader = new VmsServiceProtocolComplexHeader();
                    optionsHeader.setTitle(resourceBundle.getString("VmsServiceProtocolController.title.vmsOptions"));
                    rows.add(optionsHeader);
                    headerMap.put(currentGroup.getName(), currentGroup.getName());
                } else {

                    // The vacuum system group gets a basic header and clears the current subsystem
                    // and asset, so its first task always emits a subsystem header.
                    if (Utils.isInstanceKeyFound("Grouping VMS Vacuum System", currentGroup.getId())) {
                        groupHeader = new ServiceProtocolBasicHeader();
                        currentSubsystem = null;
                        currentAsset = null;
                    } else {
                        groupHeader = new ServiceProtocolHeader();
                    }

                    groupHeader.setTitle(currentGroup.getName());

                    rows.add(groupHeader);
                    headerMap.put(currentGroup.getName(), currentGroup.getName());
                }

                // Restarts striping and the empty-group check for the new block.
                index = 0;
            }

            // Within the vacuum system group, tasks without an additional part are sub-grouped by
            // subsystem and asset.
            if (Utils.isInstanceKeyFound("Grouping VMS Vacuum System", currentGroup.getId())&&!visitTask.hasAdditionalPart()) {

                final AssetModel asset = visitTask.getSubsystem().getAsset(visitTask.getAssetOrdnum());

                if (!visitTask.getSubsystem().equals(currentSubsystem) || !asset.equals(currentAsset)) {
                    currentSubsystem = visitTask.getSubsystem();
                    log.debug("Found subsystem {}", currentSubsystem);

                    currentAsset = asset;

                    log.debug("Found asset {}", currentAsset);

                    // The title joins subsystem name, component name and, when present, the
                    // component name of the asset; with subsystem A, component B and an empty name
                    // it reads "A - B".
                    final StringBuilder builder = new StringBuilder();
                    builder.append(currentSubsystem.getName())
                            .append(" - ")
                            .append(currentAsset.getComponent().getName());
                    if (!StringUtils.isEmpty(currentAsset.getComponentName())) {
                        builder.append(" - ")
                                .append(currentAsset.getComponentName());
                    }

                    final ServiceProtocolHeader header = new ServiceProtocolHeader();
                    header.setTitle(builder.toString());
                    rows.add(header);
                    headerMap.put(currentGroup.getName(), currentGroup.getName());
                }
            }

            boolean showVisitTask = true;

            if (visitTask.hasPart()) {
                final Part part = visitTask.getPart();
                if (part.isServiceKit()) {
                    // service kits are shown in the VMS header instead of as a row
                    if (Utils.isInstanceKeyFound("Grouping VMS", currentGroup.getId())) {
                        vmsHeader.setServiceKit(part.getName());
                        vmsHeader.setArticleNumber(part.getPartArticleNumber());
                    }

                    showVisitTask = false;
                }
            } else {
                // Tasks with no part and an agreed interval of -1 are left out of the protocol.
                if (visitTask.getAgreedInterval().equals(-1)) {
                    showVisitTask = false;
                }
            }

            if (showVisitTask) {

                ServiceProtocolRow row;

                // VMS and VMS options groups use the complex row with id, module and status; other
                // groups use the article row for additional parts and the simple row for the rest.
                if (Utils.isInstanceKeyFound("Grouping VMS", currentGroup.getId())||Utils.isInstanceKeyFound("Grouping VMS Options", currentGroup.getId())) {
                    row = new VmsServiceProtocolComplexEditRow(this, readOnly.getValue());
                } else {
                    if (visitTask.hasAdditionalPart()) {
                        row = new VmsServiceProtocolAdditionalArticleRow(this, readOnly.getValue());
                    } else {
                        row = new ServiceProtocolSimpleRow(this, readOnly.getValue());
                    }
                }

                row.setVisitTask(visitTask);

                // Only shown tasks count toward these two flags.
                if (!checkFound && visitTask.isDone()) {
                    checkFound = true;
                }

                if (!uncheckFound && !visitTask.isDone()) {
                    uncheckFound = true;
                }

                // Any inherited style classes are removed so the row carries only its stripe
                // class; index 0 is even, so each block starts with an even row.
                row.getStyleClass().clear();
                if (NumericUtils.isEven(index)) {
                    row.getStyleClass().add("service-protocol-row-even");
                } else {
                    row.getStyleClass().add("service-protocol-row-odd");
                }

                index++;

                rows.add(row.getNode());
            }
        }

        // check is false only when at least one shown task is done and none is left undone.
        // Example: three shown tasks all done gives false, one of them undone gives true, and no
        // shown task gives true.
        check = !checkFound || uncheckFound;

        // The edit section always comes last and is rebuilt on each call, replacing the instance
        // that save and isPersisted use.
        vmsEditSection = new VmsServiceProtocolEditSection(readOnly.getValue());
        vmsEditSection.setVisit(visit);

        rows.add(vmsEditSection);

        return rows;
    }

    @Override
    protected void save() {
        if (vmsEditSection != null) {
            // The section's input is copied into the visit before saving, so the save sees the
            // latest edits.
            vmsEditSection.updateVisitWithData();
        } else {
            log.warn("Cannot find VmsServiceProtocolEditSection instance!");
        }
        saveAndRun(null, true);
    }
    
    @Override
    protected void cancelChanges() {
        dataChanged = false;

        // Restores the fields the edit section and task rows can change: running hours, test flags
        // and dates, notes, and each task's done state and comments.
        selectionModel.getSelectedItem().setActualPumpRunningHours(originalVisit.getActualPumpRunningHours());
        selectionModel.getSelectedItem().setActualCompressorRunningHours(originalVisit.getActualCompressorRunningHours());

        selectionModel.getSelectedItem().setReducedTest(originalVisit.isReducedTest());
        selectionModel.getSelectedItem().setFullTest(originalVisit.isFullTest());

        selectionModel.getSelectedItem().setReducedTestDate(originalVisit.getReducedTestDate());
        selectionModel.getSelectedItem().setFullTestDate(originalVisit.getFullTestDate());

        selectionModel.getSelectedItem().setNotes(originalVisit.getNotes());

        for (VisitTaskModel task : selectionModel.getSelectedItem().getTasks()) {
            for (VisitTaskModel originalTask : originalVisit.getTasks()) {
                // Tasks are paired through compareTo, the first match wins, and a task with no
                // match keeps its edits.
                if (task.compareTo(originalTask)) {
                    task.setDone(originalTask.isDone());
                    task.setComments(originalTask.getComments());
                    break;
                }
            }
        }
    }
    
    @Override
    protected boolean isPersisted() {
        // A read-only protocol cannot be changed, so it always counts as persisted.
        if (readOnly.getValue() == true) {
            return true;
        }
        if (vmsEditSection != null) {
            // Copying the section's input here also changes the selected visit, so the comparison
            // below includes edits that are not yet saved.
            vmsEditSection.updateVisitWithData();
        } else {
            log.warn("Cannot find VmsServiceProtocolEditSection instance!");
        }
        // True only when no change was flagged and the comparator finds the selected visit equal
        // to originalVisit.
        return !(dataChanged || new VisitModelComparator().compare(selectionModel.getSelectedItem(), originalVisit) != 0);
    }

    private String getVmsModelName(final VisitModel visit) {
        String modelName;

        final String componentName = visit.getVmsInstance().getComponentName();
        // Example: instance name "abc" with component name "x1" gives "ABC-X1"; without a
        // component name it gives "ABC", and an empty component name leaves "ABC-".
        if (componentName != null) {
            modelName = visit.getVmsInstance().getInstanceName().toUpperCase() + "-" + componentName.toUpperCase();
        } else {
            modelName = visit.getVmsInstance().getInstanceName().toUpperCase();
        }

        return modelName;
    }
}
