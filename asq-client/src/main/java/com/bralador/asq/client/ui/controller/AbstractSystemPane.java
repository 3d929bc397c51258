/*
 * Base JavaFX controller for one quotation's pane in the customer workspace. It binds the caption,
 * copy, group, ungroup, expand, summary and consumables buttons to the quotation returned by
 * getObject(). Renewals are made by renewalContract: it creates a quotation through
 * QuotationService, fills it from the parent through RenewalQuotationService, then groups,
 * calculates and saves it on a background thread. When that save finishes, the parent is linked to
 * the renewal and saved again. Sibling panes are found by scanning or indexing parentControl's
 * child controls, so positions from getParentPosition and getPositionByQuotation refer to that
 * list. Reports, calendar export, snapshot filling and ungrouping run off the FX thread and then
 * restore the buttons or hide the global progress bar.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.MultipleQuotationMaintenancePlanReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.RenewalQuotationService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.quotation.grouping.QuotationSystemGroupPane;
import com.bralador.asq.client.ui.dialog.model.DialogOption;
import com.bralador.asq.client.ui.task.BackgroundTask;
import com.bralador.asq.client.ui.task.CalculateQuotationTask;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.CalendarHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.UserSessionInstanceWorkspaceHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.FillQuotationFromSnapshotTask;
import com.bralador.asq.database.concurrency.QuotationSystemGroupingTask;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Site;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.validate.ValidationException;

/**
 * Abstract base pane for a quotation system.
 */
@Slf4j
public abstract class AbstractSystemPane<T extends QuotationModel> extends AbstractContainerPane<T> implements SystemControl {

    /**
     * Classpath image paths that handleGroupListExpandCollapse swaps onto imgGroupListArrow after
     * it toggles the group list.
     */
    private static final String IMG_ARROW_UP = "/img/arrow-up.png";
    private static final String IMG_ARROW_DOWN = "/img/arrow-down.png";

    /**
     * Used in the suggested calendar file name when the current workspace has no active customer.
     */
    private static final String UNKNOWN_CUSTOMER = "Unknown Customer";
    /**
     * Last part of the suggested export file name; the constant below is the file-chooser filter
     * pattern for it.
     */
    private static final String CALENDAR_FILE_NAME = "consumable delivery.ics";
    private static final String CALENDAR_FILE_EXTENSION = "*.ics";

    /**
     * Half-second wait between showing the global progress bar and starting the calendar export
     * thread in doExportCalendar.
     */
    private static final Duration DELAY_DURATION = new Duration(500);

    /**
     * Upper bound of the choice list built in btnCopyClick, so the user can ask for 1 to 5 copies.
     */
    private static final int MAX_QUOTATIONS_TO_COPY = 5;

    /**
     * Bean names given to the three boolean properties created in initialize.
     */
    private static final String PROP_GROUPED = "groupedProperty";
    private static final String PROP_RENEWAL = "renewalProperty";
    private static final String PROP_CURRENT = "currentProperty";

    /**
     * Most message constants below are resource-bundle keys. PROG_ keys are passed to
     * showGlobalProgressBar as they are, TASK_ strings name background tasks, and STYLE_BTN_GREY
     * is a CSS style class.
     */
    private static final String MSG_WARN_DEL_QUOTATION = "system.warning.deleteQuotation";
    private static final String MSG_REMOVE_BUTTON = "systemPane.button.removeButton.message";
    private static final String ERR_DEL_QUOTATION = "QuotationService.error.deleteQuotation";

    /**
     * CONFIRM_UPGRADE is formatted with one argument and CONFIRM_RENEWAL with two, through
     * String.format in handleOnRenewalContractAction.
     */
    private static final String CONFIRM_RENEWAL_HEADER = "confirmDialog.renewalOfSignedContract.header";
    private static final String CONFIRM_RENEWAL_NOT_SIGNED = "confirmDialog.renewalOfSignedContract.notSignedMessage";
    private static final String CONFIRM_UPGRADE = "systemPane.confirm.upgradeContract";
    private static final String CONFIRM_RENEWAL = "systemPane.confirm.renewalContract";
    private static final String BTN_RENEWAL_CONTINUE = "systemPane.button.renewalContract.continue";
    private static final String ERR_CREATE_QUOTATION = "systemPane.renewalContract.error.createQuotation";
    private static final String TASK_SAVE_QUOTATION = "saving renewal quotation from parent quotation";

    private static final String CONFIRM_COPY_HEADER = "abstractSystemPane.copy.confirmation.header";
    private static final String CONFIRM_COPY_CONTENT = "abstractSystemPane.copy.confirmation.content";
    private static final String TITLE_SYNC_PROGRESS = "SynchronizeProgressWindow.title";

    /**
     * Unlike the keys above, this one is filled through MessageFormat with the quotation name in
     * btnUngroupClick.
     */
    private static final String CONFIRM_UNGROUPING = "QuotationSystemGroupDialogController.confirm.performUngrouping";
    private static final String PROG_UNGROUPING = "QuotationSystemGroupDialogController.progress.ungroupingQuotation";
    private static final String TASK_UNGROUPING = "Ungrouping Quotation";
    private static final String VALIDATION_ENDDATE = "milkingPane.contract.enddate.validation";

    private static final String TASK_FILL_SNAPSHOT = "Filling quotation from snapshot";

    private static final String BTN_EXPAND = "subsystemPane.button.title.expand";
    private static final String BTN_COLLAPSE = "subsystemPane.button.title.collapse";

    private static final String TASK_CALC_QUOTATION = "calculating quotation";
    private static final String MENU_LIVE_CONTRACT = "abstractSystemPane.summary.menuItem.liveContract";
    private static final String MENU_ORIG_CONTRACT = "abstractSystemPane.summary.menuItem.originalContract";
    private static final String MENU_APP_CONTRACT = "abstractSystemPane.summary.menuItem.appendicesContract";
    private static final String BTN_EXPORT_CAL = "AbstractSystemPane.button.exportToCalendar";
    private static final String STYLE_BTN_GREY = "button-grey";

    private static final String OPT_CONS_REPORT = "exportCalendar.attachment.confirmation.option.consumableReport";
    private static final String OPT_CONS_SHOP = "exportCalendar.attachment.confirmation.option.consumableShoppingLists";
    private static final String CONFIRM_EXPORT_HEADER = "exportCalendar.attachment.confirmation.header";
    private static final String PROG_EXPORTING = "exportCalendar.label.exporting";
    private static final String TASK_EXPORT_CAL = "exporting calendar to ical";
    private static final String TITLE_SAVE_CAL = "exportCalendar.saveCalendarDialog.title";
    private static final String EXT_SAVE_CAL = "exportCalendar.saveCalendarDialog.extension";
    private static final String ERR_EXPORT_CAL = "exportCalendar.error.exportToCalendar";
    private static final String TITLE_PREVIEW_REPORT = "PreviewReportController.title.previewReport";

    /**
     * Resolved from ApplicationContext in the constructor and exposed through the Lombok getter.
     */
    @Getter
    private final transient RenewalQuotationService renewalQuotationService;

    /**
     * Resolved when the pane is created and used by removeControl, fillRenewalQuotation and
     * btnCopyClick; renewalContract fetches its own local reference instead.
     */
    private final transient QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);

    @FXML
    protected Text txtCaption;
    @FXML
    protected HBox btnHBox;
    @FXML
    protected SplitMenuButton btnSplitMenuSummary;
    @FXML
    protected Button btnSummary;
    @FXML
    protected SplitMenuButton btnConsumables;
    @FXML
    protected Button btnCopy;
    @FXML
    protected Button btnGroup;
    @FXML
    protected Button btnUngroup;
    @FXML
    protected Button btnExpanded;
    /**
     * Hidden in initialize and shown only by initContractEndDateWarning when
     * isContractEndDateWarning holds.
     */
    @FXML
    protected ImageView imgContractEndDateWarn;

    /**
     * May be null, so handleGroupListExpandCollapse checks it before changing the image.
     */
    @FXML
    protected ImageView imgGroupListArrow;

    /**
     * Holds the iCalendar built on the export thread until the FX-thread step writes it. It is
     * reset to null before the export, after the save attempt, and in finalizeTask.
     */
    private Calendar calendar;

    /**
     * Set in fillDetails from the quotation. Grouped is true when it has a system group, renewal
     * is true when it has no original contract id, and current is true when it has no renewal
     * contract id. initialize binds the copy, group and ungroup buttons to them.
     */
    private BooleanProperty groupedProperty;
    private BooleanProperty renewalProperty;
    private BooleanProperty currentProperty;

    /**
     * Set by initExpandedRenewal from isVisibleControl.
     */
    @Setter
    @Getter
    private boolean expandedRenewal;
    /**
     * Picks the text in getExpandButtonTitle: true gives the expand label with the renewal count,
     * false gives the collapse label.
     */
    @Setter
    private boolean expandOrCollapseTitle;
    /**
     * Shown in brackets on the expand button; reset to zero in initialize.
     */
    @Setter
    private int countRenewalContract;

    public AbstractSystemPane(WorkspaceController workspaceController, Stage stage,
                                WorkspaceControl parentControl, boolean childrenLoaded) {
        super(workspaceController, stage, parentControl, childrenLoaded);
        this.renewalQuotationService = ApplicationContext.getBean(RenewalQuotationService.class);
    }

    @Override
    protected String getSceneFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected ContainerEditControl<T> getContainerEditControl() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        imgContractEndDateWarn.setVisible(false);
        // The properties must exist before fillDetails runs, because it sets them without a null
        // check. All three start false, so copy, group and ungroup stay hidden until fillDetails
        // updates them.
        groupedProperty = new SimpleBooleanProperty(this, PROP_GROUPED, false);
        renewalProperty = new SimpleBooleanProperty(this, PROP_RENEWAL, false);
        currentProperty = new SimpleBooleanProperty(this, PROP_CURRENT, false);
        // Copy is visible only on an editable pane whose quotation has no renewal. Group shows for
        // editable quotations with no original contract that are not yet grouped, and ungroup for
        // those already grouped, so at most one of the two is visible.
        btnCopy.visibleProperty().bind(readOnly.not().and(currentProperty));
        btnGroup.visibleProperty().bind(readOnly.not().and(renewalProperty).and(groupedProperty.not()));
        btnUngroup.visibleProperty().bind(readOnly.not().and(renewalProperty).and(groupedProperty));
        this.countRenewalContract = 0;
    }

    @Override
    protected void onEditPaneExpand(boolean expanded) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void onSetSelected(boolean selected) {
        // Clearing removes every style class on the caption, including any set elsewhere, so
        // exactly one of the two classes remains.
        txtCaption.getStyleClass().clear();
        if (selected) {
            txtCaption.getStyleClass().add("selected-system-caption-text");
        } else {
            txtCaption.getStyleClass().add("system-caption-black-text");
        }
    }

    @Override
    public void remove() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // After the user confirms, a quotation that already has a renewal after it is not removed;
        // only an info dialog appears. A renewal first unlinks itself from the preceding
        // quotation, refreshes that pane and saves it, and then removes itself.
        if (applicationService.showConfirmDialog(resourceBundle.getString(MSG_WARN_DEL_QUOTATION))) {
            AbstractQuotationModel currentQuotationModel = (AbstractQuotationModel) getObject();
            if (currentQuotationModel.getRenewalContractQuotationId() != null) {
                applicationService.showInfoDialog(resourceBundle.getString(MSG_REMOVE_BUTTON));
            } else {
                if (currentQuotationModel.getOriginalContractQuotationId() != null) {
                    // Takes the model at getParentPosition() minus one in the parent's child list,
                    // so the preceding contract must sit directly before this position; a null
                    // result skips the unlinking but still removes this pane.
                    AbstractQuotationModel parentContractQuotation = getParentQuotationModel();
                    if (parentContractQuotation != null) {
                        parentContractQuotation.setRenewalContractQuotationId(null);
                        refreshSystemPane(parentContractQuotation);
                        // A null parent means this save neither inserts a renewal pane nor chains
                        // a further save.
                        saveQuotation(parentContractQuotation, null);
                    }
                }
                removeControl(applicationService);
            }
        }
    }

    public final void initExpandedRenewal() {
        // True for a standalone contract with neither an original nor a renewal id, or for the
        // last renewal in a chain, which has an original id but no renewal id.
        this.expandedRenewal = isVisibleControl((QuotationModel) getObject());
    }

    public final void initVisibleExpandButton(boolean expand) {
        // Sets the flag before computing the title because getExpandButtonTitle reads it. The
        // button is visible only on the last renewal of a chain.
        this.expandOrCollapseTitle = expand;
        btnExpanded.setText(getExpandButtonTitle());
        btnExpanded.setVisible(isVisibleBtnExpanded((QuotationModel) getObject()));
    }

    protected String getSystemInstanceName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected String getParentQuotationName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected AbstractQuotationModel buildQuotationModel(final Quotation quotation) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected int getParentPosition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Rebuilds the renewal chain. It reads the interval of each renewal pane after this position
     * that belongs to the same original contract, deletes those panes, and calls renewalContract
     * once per interval in list order, passing the quotation just created as the next parent.
     * Example: renewals of 12 and 24 months are rebuilt as a 12-month renewal of this quotation,
     * followed by a 24-month renewal of that new one.
     */
    public void recalculateRenewalContracts() {
        // Chain root id: the original contract id when this quotation is itself a renewal,
        // otherwise its own id, narrowed to int.
        int parentQuotationId = getParentQuotationId();
        List<WorkspaceControl> subChildControls = getSubChildControls();
        AbstractQuotationModel currentQuotationModel = (AbstractQuotationModel) getObject();
        boolean isVoluntary = currentQuotationModel.isVoluntary();

        List<List<Integer>> selectedVmsInstanceOrdnums = new ArrayList<>();
        List<Long> renewalContractIntervals = new ArrayList<>();

        // For voluntary quotations, each renewal's interval comes from its first VMS instance, and
        // each renewal's list of VMS parent ordnums is kept at the same index as its interval.
        if (isVoluntary) {
            // Both lists are collected before deleteRenewalControls runs, because the panes they
            // are read from are removed there.
            Stream<AbstractQuotationModel> streamSystemControl = getStreamSystemControl(subChildControls, parentQuotationId);
            selectedVmsInstanceOrdnums.addAll(getParentVmsInstanceOrdnums(streamSystemControl));
            renewalContractIntervals.addAll(getVmsRenewalContractIntervals(subChildControls, parentQuotationId));
        } else {
            renewalContractIntervals.addAll(getRenewalContractIntervals(subChildControls, parentQuotationId));
        }

        deleteRenewalControls(subChildControls, parentQuotationId);
        int countRenewalsContract = 0;
        for (Long renewalContractInterval : renewalContractIntervals) {
            // Disabled on each pass; each renewal's SaveQuotationTask re-enables the buttons in
            // its finalizeTask.
            buttonPane.disableButtons();
            if (isVoluntary) {
                // Gives the renewal service the ordnums for the renewal at the same index just
                // before that renewal is built.
                renewalQuotationService.initRenewalVmsInstanceOrdnums(selectedVmsInstanceOrdnums.get(countRenewalsContract));
            }

            // No downgrade and no upgrade are applied. The returned model becomes the parent of
            // the next renewal, so intervals stack in order.
            currentQuotationModel = renewalContract(currentQuotationModel, renewalContractInterval.intValue(), null, false);
            countRenewalsContract++;
        }
        // The save threads started above run on, and each of them also re-enables the buttons when
        // it finishes.
        buttonPane.enableButtons();
    }

    protected void removeRenewalControl() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        removeControl(applicationService);
    }

    /**
     * Acts only when online. It marks the model removed, reloads the stored quotation by id, and
     * passes it to LocalDataSyncService before dropping the pane from the workspace. On
     * ServiceException it logs the error, shows a dialog, and the pane stays.
     */
    private void removeControl(ApplicationService applicationService) {
        if (applicationService.checkOnline()) {
            try {
                ((QuotationModel) getObject()).remove();
                Quotation quotation = quotationService.getStoredQuotation(((QuotationModel) getObject()).getId());
                ExecutionResult result = new ExecutionResult();
                LocalDataSyncService localDataSyncService = ApplicationContext.getBean(LocalDataSyncService.class);
                localDataSyncService.processQuotation(result, quotation);
                workspaceController.removeControlFromWorkspace(this);
            } catch (ServiceException exc) {
                log.error(exc.getMessage(), exc);
                applicationService.showErrorDialog(resourceBundle.getString(ERR_DEL_QUOTATION));
            }
        }
    }

    @Override
    public void handleOnRenewalContractAction(String renewalConfirmMessage, int renewalContractInterval, boolean vmsContractSigned, VmsSupportContractType downgradeContractType) {
        // Plain renewal entry point; delegates with upgradeIsaiPlus set to false.
        handleOnRenewalContractAction(renewalConfirmMessage, renewalContractInterval, vmsContractSigned, downgradeContractType, false);
    }

    @Override
    public void handleOnRenewalContractAction(String renewalConfirmMessage, int renewalContractInterval, boolean vmsContractSigned,
                                              VmsSupportContractType downgradeContractType, boolean upgradeIsaiPlus) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        String headerMessage = resourceBundle.getString(CONFIRM_RENEWAL_HEADER);
        String message = resourceBundle.getString(CONFIRM_RENEWAL_NOT_SIGNED);
        String formatMessage = upgradeIsaiPlus ? CONFIRM_UPGRADE : CONFIRM_RENEWAL;

        // The header/message dialog is shown only when isContractSigned is true; an unsigned
        // contract goes straight to the second dialog. Declining either dialog stops the renewal.
        if (!isContractSigned(vmsContractSigned) || applicationService.showConfirmDialog(headerMessage, message)) {
            // For an upgrade the message takes only the parent quotation name; for a renewal,
            // renewalConfirmMessage is added as the second argument.
            String confirmDialogMessage = upgradeIsaiPlus ? getStringFromResourceAndFormat(formatMessage, getParentQuotationName())
                    : getStringFromResourceAndFormat(formatMessage, getParentQuotationName(), renewalConfirmMessage);
            if (applicationService.showConfirmDialogWithCustomOK(confirmDialogMessage, resourceBundle.getString(BTN_RENEWAL_CONTINUE))) {
                // Buttons are disabled here and re-enabled by the save task's finalizeTask once
                // the renewal is saved.
                buttonPane.disableButtons();
                log.debug("handling Renewal Contract for {} button pressed on edit pane", renewalConfirmMessage);
                renewalContract((AbstractQuotationModel) getObject(), renewalContractInterval, downgradeContractType, upgradeIsaiPlus);
            }
        }
    }

    private boolean isContractSigned(boolean vmsContractSighted) {
        QuotationModel quotationModel = (QuotationModel) getObject();
        // For voluntary quotations the caller's VMS signed flag decides; otherwise the model's own
        // contract-signed flag is used.
        return quotationModel.isVoluntary() ? vmsContractSighted : quotationModel.isContractSigned();
    }

    private String getStringFromResourceAndFormat(String keyName, Object... values) {
        // Uses String.format, so bundle values for these keys need %-style placeholders.
        return String.format(resourceBundle.getString(keyName), values);
    }

    protected Site getSite() {
        // Casts the object of the customer-level control to Site.
        return (Site) customerMainControl().getObject();
    }

    protected WorkspaceControl customerMainControl() {
        WorkspaceControl control = getParentControl();
        // When the direct parent matches the group-control type, it steps up one more level, so a
        // pane inside a system group still reaches the customer-level control.
        if (isQuotationSystemGroupControl(control.getControlType())) {
            return control.getParentControl();
        }
        return control;
    }

    protected AbstractQuotationModel renewalContract(AbstractQuotationModel parentQuotationModel, int renewalContractInterval,
                                                     VmsSupportContractType downgradeContractType, boolean upgradeIsaiPlus) {
        try {
            Site site = getSite();
            QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
            // Every renewal points at the chain's original contract. A parent with id 10 and no
            // original id gives 10; a renewal of that renewal, whose original id is 10, also gives
            // 10 rather than its own id.
            Long originalContractQuotationId = parentQuotationModel.getOriginalContractQuotationId();
            Long contractQuotationId = originalContractQuotationId != null ? originalContractQuotationId : parentQuotationModel.getId();
            Quotation quotation = quotationService.addNew(getSystemInstanceName(), site, resourceBundle, contractQuotationId);
            AbstractQuotationModel quotationModel = buildQuotationModel(quotation);
            // A voluntary parent requires the built model to be a MilkingQuotation, which is cast
            // and switched to voluntary before filling.
            if (parentQuotationModel.isVoluntary()) {
                MilkingQuotation milkingQuotation = (MilkingQuotation) quotationModel;
                milkingQuotation.switchToVoluntary();
            }
            return fillRenewalQuotation(quotationModel, parentQuotationModel, renewalContractInterval, downgradeContractType, upgradeIsaiPlus);
        } catch (ServiceException exception) {
            // A ServiceException from the site lookup or from addNew shows the error dialog and
            // notification, and the method returns null.
            createErrorNotification(exception);
        }
        return null;
    }

    protected AbstractQuotationModel fillRenewalQuotation(AbstractQuotationModel quotationModel, AbstractQuotationModel parentQuotationModel,
                                                          int renewalContractInterval, VmsSupportContractType downgradeContractType,
                                                          boolean upgradeIsaiPlus) {
        try {
            // The imported flag stays set until SaveQuotationTask.finalizeTask clears it.
            quotationModel.setImported(true);
            // Fills the new quotation from the parent, then groups it, then calculates and saves
            // it. A ServiceException in the first two steps is reported, but the partly built
            // model is still returned without being saved.
            renewalQuotationService.fillRenewalQuotationWithQuotationData(quotationModel, parentQuotationModel, renewalContractInterval,
                    downgradeContractType, upgradeIsaiPlus);
            quotationService.groupQuotation(quotationModel);
            calculateAndSaveQuotation(quotationModel, parentQuotationModel);
        } catch (ServiceException exception) {
            createErrorNotification(exception);
        }
        return quotationModel;
    }

    protected void calculateAndSaveQuotation(AbstractQuotationModel renewalQuotationModel, AbstractQuotationModel parentQuotationModel) {
        // Order matters: details are filled, voluntary VMS and cow counts are computed,
        // maintenance parameters are updated, and visit labor time and the skipped first
        // hydraulic-oil visit are set from the parent before the save.
        renewalQuotationModel.fillDetails();
        if (renewalQuotationModel.isVoluntary()) {
            ((MilkingQuotation) renewalQuotationModel).calculateVmsInstancesCount();
            ((MilkingQuotation) renewalQuotationModel).calculateVmsMilkingCowsCount();
        }

        MaintenancePlan maintenancePlan = renewalQuotationModel.getMaintenancePlan();
        maintenancePlan.actualizeMaintenanceParameters();
        renewalQuotationService.setLaborTimeForVisit(renewalQuotationModel);
        renewalQuotationService.initSkippedFirstHydraulicOilVisit(renewalQuotationModel, parentQuotationModel);
        saveQuotation(renewalQuotationModel, parentQuotationModel);
    }

    /**
     * Saves on a new thread. On success with a parent, the renewal pane is inserted at the parent
     * pane's position and this pane is collapsed. finalizeTask clears the imported flag,
     * re-enables buttons and, with a parent, stores the new id on the parent, refreshes its pane
     * and saves it. Because that second save has no parent, the chain stops there.
     */
    protected void saveQuotation(AbstractQuotationModel quotationModel, AbstractQuotationModel parentQuotationModel) {
        WorkspaceControl control = getParentControl();
        SaveQuotationTask task = new SaveQuotationTask(TASK_SAVE_QUOTATION, resourceBundle) {
            @Override
            protected void handleSuccess() {
                if (parentQuotationModel != null) {
                    // quotationModelCriteria is the model handed to the task through
                    // setQuotationModelCriteria below.
                    workspaceController.addRenewalQuotation(control, quotationModelCriteria, getPositionByQuotation(parentQuotationModel));
                }
                titledPane.setExpanded(false);
            }

            @Override
            protected void finalizeTask() {
                quotationModel.setImported(false);
                buttonPane.enableButtons();
                if (parentQuotationModel != null) {
                    parentQuotationModel.setRenewalContractQuotationId(quotationModel.getId());
                    refreshSystemPane(parentQuotationModel);
                    // Called on the enclosing pane with a null parent, so the parent's save does
                    // not link or insert anything further.
                    AbstractSystemPane.this.saveQuotation(parentQuotationModel, null);
                }
            }
        };
        task.setQuotationModelCriteria(quotationModel);
        task.setParentQuotationCriteria(parentQuotationModel);
        new Thread(task).start();
    }

    private AbstractQuotationModel getParentQuotationModel() {
        // Requires getParentPosition() to be at least 1; the object at that index is cast to
        // AbstractQuotationModel.
        return (AbstractQuotationModel) parentControl.getChildControls().get(getParentPosition() - 1).getObject();
    }

    private AbstractSystemPane<?> getControlByQuotation(AbstractQuotationModel quotationModel) {
        // Returns the first sibling whose object equals the model, or this pane when none matches,
        // including when the model is null.
        return (AbstractSystemPane<?>) parentControl.getChildControls().stream()
                .filter(control -> control.getObject().equals(quotationModel)).findFirst().orElse(this);
    }

    private int getPositionByQuotation(AbstractQuotationModel quotationModel) {
        AbstractSystemPane<?> systemPane = getControlByQuotation(quotationModel);
        // Index in the parent's child list of the pane showing the model, or of this pane when the
        // model is null or not found.
        return parentControl.getChildControls().indexOf(quotationModel != null ? systemPane : this);
    }

    private List<List<Integer>> getParentVmsInstanceOrdnums(Stream<AbstractQuotationModel> streamSystemControl) {
        // One ordnum list per renewal, in the stream's order.
        return streamSystemControl.map(this::getParentVmsInstanceOrdnums).collect(Collectors.toList());
    }

    private List<Integer> getParentVmsInstanceOrdnums(QuotationModel quotationModel) {
        // Collects each VMS instance's parent ordnum in instance order.
        return quotationModel.getVmsInstances().stream().map(VmsInstanceModel::getParentOrdnum).collect(Collectors.toList());
    }

    private List<Long> getVmsRenewalContractIntervals(List<WorkspaceControl> subChildControls, int parentQuotationId) {
        // Reads only the first VMS instance of each renewal, so every voluntary renewal needs at
        // least one instance.
        return getStreamSystemControl(subChildControls, parentQuotationId).map(quotationModel -> quotationModel.getVmsInstances().get(0))
                .map(this::getRenewalContractInterval).collect(Collectors.toList());
    }

    private List<Long> getRenewalContractIntervals(List<WorkspaceControl> subChildControls, int parentQuotationId) {
        return getStreamSystemControl(subChildControls, parentQuotationId).map(this::getRenewalContractInterval)
                .collect(Collectors.toList());
    }

    private Long getRenewalContractInterval(QuotationModel quotationModel) {
        // ChronoUnit.MONTHS counts whole months only: 1 January to 31 December gives 11, and 1
        // January to the next 1 January gives 12.
        return ChronoUnit.MONTHS.between(quotationModel.getContractStartDate(), quotationModel.getContractEndDate());
    }

    private Long getRenewalContractInterval(VmsInstanceModel vmsInstanceModel) {
        // Same month count as above, taken from the VMS instance's own contract dates.
        return ChronoUnit.MONTHS.between(vmsInstanceModel.getContractStartDate(), vmsInstanceModel.getContractEndDate());
    }

    private Stream<AbstractQuotationModel> getStreamSystemControl(List<WorkspaceControl> childControls, int parentQuotationId) {
        // Casts every child's object to AbstractQuotationModel and keeps those whose original
        // contract id equals parentQuotationId; the Long is unboxed and compared numerically with
        // the int.
        return childControls.stream().map(control -> (AbstractQuotationModel) control.getObject())
                .filter(quotationModel -> quotationModel.getOriginalContractQuotationId() != null
                        && quotationModel.getOriginalContractQuotationId() == parentQuotationId);
    }

    private List<WorkspaceControl> getSubChildControls() {
        // A view over the children after getParentPosition() up to the end of the list.
        return parentControl.getChildControls().subList(getParentPosition() + 1, parentControl.getChildControls().size());
    }

    private int getParentQuotationId() {
        return ((QuotationModel) getObject()).getOriginalContractQuotationId() != null
                ? ((QuotationModel) getObject()).getOriginalContractQuotationId().intValue()
                : ((QuotationModel) getObject()).getId().intValue();
    }

    private void deleteRenewalControls(List<WorkspaceControl> subChildControls, int parentQuotationId) {
        // Ids are gathered into a list with toList before any pane is removed, so removal does not
        // happen while the controls are still being streamed.
        List<Long> renewalQuotationIds = getStreamSystemControl(subChildControls, parentQuotationId)
                .map(AbstractQuotationModel::getId).toList();
        renewalQuotationIds.forEach(this::deleteRenewalControl);
    }

    private void deleteRenewalControl(Long quotationId) {
        // Searches the whole child list by id and removes only the first match, through
        // removeRenewalControl and therefore removeControl's online check and sync.
        parentControl.getChildControls().stream().filter(control -> isRenewalControl(control, quotationId))
                .findFirst().ifPresent(renewalControl -> ((AbstractSystemPane<?>) renewalControl).removeRenewalControl());
    }

    private boolean isRenewalControl(WorkspaceControl control, Long quotationId) {
        AbstractQuotationModel quotationModel = (AbstractQuotationModel) control.getObject();
        return quotationModel.getId().equals(quotationId);
    }

    private void createErrorNotification(ServiceException exception) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Shows a dialog, then inserts a notification whose details hold the exception message and
        // the current pane's quotation as text.
        applicationService.showErrorDialog(resourceBundle.getString(ERR_CREATE_QUOTATION));
        final StringBuilder stringBuilder = new StringBuilder("Exception thrown while attempting to create quotation from parent quotation:\n");
        stringBuilder.append(exception.getMessage());
        stringBuilder.append("\nQuotation:\n").append(getObject());
        MainSceneController.NotificationBuilder.createNotification().withNotificationGroup(applicationService.createNotificationGroup())
                .withNotificationLevel(3).withNotificationText(resourceBundle.getString(ERR_CREATE_QUOTATION))
                .withNotificationDetails(stringBuilder.toString()).insert();
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void refreshRelatedPanes() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Generate the Agreed Maintenance Plan report and open it in a new pane
     *
     * @param applicationService The Application service instance
     * @param quotationModels    The quotations to create the report from
     * @param appendicesContract If an appendices contract report
     */
    protected void createAgreedMaintenancePlanReport(ApplicationService applicationService,
                                                     List<QuotationModel> quotationModels, Boolean appendicesContract) {
        // Three cases. TRUE opens the appendices dialog with all models. null builds a live
        // single-quotation report. FALSE builds a single snapshot report with that flag. Both
        // report cases use only the first model.
        if (appendicesContract != null && appendicesContract) {
            AsqDialogBuilder.createAppendicesContractDialog(applicationService.getMainSceneController().getStage(),
                    this, quotationModels).show();
        } else {
            MultipleQuotationMaintenancePlanReport.Builder reportBuilder =
                    appendicesContract == null
                            ? MultipleQuotationMaintenancePlanReport.Builder.newSingleQuotationReport(
                            quotationModels.getFirst(), null)
                            : MultipleQuotationMaintenancePlanReport.Builder.newSingleSnapshotQuotationReport(
                            quotationModels.getFirst(), null, appendicesContract);
            AsqDialogBuilder.createPreviewReportDialog(applicationService.getCurrentStage(), reportBuilder.build())
                    .withTitle(resourceBundle.getString(TITLE_PREVIEW_REPORT)).show();
        }
    }

    @Override
    public int getControlType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double getWorkspaceHeight() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getQuotationLastPosition() {
        return 0;
    }

    @Override
    public void loadChildren() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @FXML
    protected void handleExpandAction(ActionEvent event) {
        // Sends the original contract id and the current expand flag to the workspace cache, then
        // recomputes the title; the flag itself is not toggled here.
        workspaceController.updateRenewalExpandCache(((QuotationModel) getObject()).getOriginalContractQuotationId(), expandOrCollapseTitle);
        btnExpanded.setText(getExpandButtonTitle());
    }

    @FXML
    protected void handleGroupListExpandCollapse(MouseEvent event) {
        if (this instanceof SystemControl) {
            // Only an AbstractGroupsPane is handled; it is given this pane's quotation if it has
            // none yet.
            GroupsControl groupsControl = getGroupsPaneControl();
            if (groupsControl instanceof AbstractGroupsPane groupsPane) {
                if (groupsPane.getQuotation() == null) {
                    groupsPane.setQuotation((QuotationModel) getObject());
                }

                // A pane that is not yet selected gets handleCaptionPaneClick twice in a row.
                if (!isSelected()) {
                    handleCaptionPaneClick(event);
                }

                handleCaptionPaneClick(event); //call again to expand/collapse

                // The groups pane's collapsed flag and the arrow image both follow isExpanded
                // after the clicks.
                groupsPane.isGroupListCollapsed = !isExpanded();
                if (imgGroupListArrow != null) {
                    if (isExpanded()) {
                        imgGroupListArrow.setImage(new Image(IMG_ARROW_UP));
                    } else {
                        imgGroupListArrow.setImage(new Image(IMG_ARROW_DOWN));
                    }
                }

                // Consumed so the click does not travel on to parent handlers.
                event.consume();
            }
        }
    }

    @FXML
    protected void btnSummaryClick(ActionEvent event) {
        // The report buttons stay disabled until the task's finalizeTask; the edit control is
        // loaded first if needed.
        disableReportsBtn(true);
        if (!isContainerEditControlLoaded()) {
            initContainerEditControl();
        }

        CalculateQuotationTask task = new CalculateQuotationTask(TASK_CALC_QUOTATION, resourceBundle) {
            @Override
            protected void handleSuccess() {
                // After calculation it refreshes related panes and this pane, then opens the live
                // report for the calculated model.
                refreshRelatedPanes();
                refresh();
                // Single quotation report is not a snapshot
                createAgreedMaintenancePlanReport(applicationService, Collections.singletonList(quotationModelCriteria), null);
            }

            @Override
            protected void finalizeTask() {
                disableReportsBtn(false);
            }
        };
        task.setQuotationModelCriteria((QuotationModel) getObject());
        new Thread(task).start();
    }

    @FXML
    protected final void handleOnBtnSplitMenuSummaryAction(ActionEvent event) {
        // A click on the main part of the split button opens its menu unless the menu is already
        // showing.
        if (!btnSplitMenuSummary.isShowing()) {
            btnSplitMenuSummary.show();
        }
    }

    protected void handleOriginalContractAction(ActionEvent event) {
        // Original contract report: builds one snapshot quotation.
        disableReportsBtn(true);
        fillQuotationFromSnapshot(false);
    }

    protected void handleAppendicesContractAction(ActionEvent event) {
        // Appendices report: builds one snapshot quotation per amendment.
        disableReportsBtn(true);
        fillQuotationFromSnapshot(true);
    }

    protected void disableReportsBtn(boolean disabled) {
        disableSummaryBtn(disabled);
    }

    protected void exportToCalendar(ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        List<DialogOption> dialogOptions = new ArrayList<>();

        // Both options start unchecked. After confirmation, the report option becomes includePdf
        // and the shopping-list option becomes includeTxt.
        DialogOption consumableReport = new DialogOption("consumableReport", resourceBundle.getString(OPT_CONS_REPORT), false);
        dialogOptions.add(consumableReport);
        DialogOption consumableShoppingLists = new DialogOption("consumableShoppingLists", resourceBundle.getString(OPT_CONS_SHOP), false);
        dialogOptions.add(consumableShoppingLists);

        boolean result = applicationService.showConfirmDialogWithCheckboxes(resourceBundle.getString("common.dialog.confirm.title"),
                resourceBundle.getString(CONFIRM_EXPORT_HEADER), dialogOptions);
        if (result) {
            doExportCalendar((QuotationModel) getObject(), consumableReport.getSelected().getValue(), consumableShoppingLists.getSelected().getValue());
        }
    }

    protected void doExportCalendar(QuotationModel quotation, boolean includePdf, boolean includeTxt) {
        calendar = null;
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Unbound before setting it, because JavaFX refuses to set a bound property; it is set to
        // indeterminate because the export reports no progress.
        applicationService.getGlobalProgressBar().progressProperty().unbind();
        applicationService.getGlobalProgressBar().progressProperty().setValue(ProgressBar.INDETERMINATE_PROGRESS);
        applicationService.showGlobalProgressBar(PROG_EXPORTING);
        BackgroundTask task = new BackgroundTask(TASK_EXPORT_CAL) {

            @Override
            protected void proceedTask() {
                log.debug("BackgroundTask.proceedTask()");
                quotation.calculateQuotation();
                quotation.calculateDeliveryPlan();
                calendar = CalendarHelper.getInstance().exportConsumablesToCalendar(quotation, includePdf, includeTxt);
            }

            @Override
            protected void succeeded() {
                log.debug("BackgroundTask.succeeded()");
                // Hides the bar, then moves the file dialog and write onto the FX thread through
                // PlatformHelper.run.
                applicationService.hideGlobalProgressBar();

                PlatformHelper.run(() -> {
                    if (calendar != null) {
                        Customer customer = UserSessionInstanceWorkspaceHelper.getCurrentWorkspace(getCurrentCustomerId()).getActiveCustomer();
                        String customerName = customer != null ? customer.getCustomerName() : UNKNOWN_CUSTOMER;
                        // Example: customer "North" and system instance "S1" give "North S1
                        // consumable delivery.ics".
                        String filename = customerName + " " + quotation.getSystemInstanceName() + " " + CALENDAR_FILE_NAME;
                        String defaultFolder = applicationService.getDefaultFolder();

                        FileChooser fileChooser = new FileChooser();
                        fileChooser.setTitle(resourceBundle.getString(TITLE_SAVE_CAL));
                        // Starts in the stored default folder; the folder of the chosen file is
                        // stored back as the new default.
                        fileChooser.setInitialDirectory(new File(defaultFolder));
                        fileChooser.setInitialFileName(filename);
                        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(resourceBundle.getString(EXT_SAVE_CAL), CALENDAR_FILE_EXTENSION));
                        File file = fileChooser.showSaveDialog(stage);

                        // Cancelling the dialog returns null, so nothing is written.
                        if (file != null) {
                            applicationService.updateDefaultFolder(file.getParent());
                            try {
                                FileOutputStream output = new FileOutputStream(file);
                                CalendarOutputter outputter = new CalendarOutputter();
                                outputter.output(calendar, output);
                            } catch (ValidationException | IOException ex) {
                                log.error("Exception while exporting visits to iCalendar: {}", ex.getMessage());
                                applicationService.showErrorDialog(resourceBundle.getString(ERR_EXPORT_CAL));
                            }
                        }
                        calendar = null;
                    }
                });
            }

            @Override
            protected void finalizeTask() {
                // Also hides the bar and clears the calendar reference.
                applicationService.hideGlobalProgressBar();
                calendar = null;
            }
        };

        // Start the task after a short delay
        Timeline timer = new Timeline();
        // A single key frame at DELAY_DURATION; when the timeline finishes, the export thread is
        // started.
        timer.getKeyFrames().add(new KeyFrame(DELAY_DURATION));
        timer.setOnFinished((ActionEvent timerEvent) -> new Thread(task).start());
        timer.play();
    }

    protected void initializeConsumableButtonMenu() {
        // Appends one item to the consumables menu; each further call adds another item.
        MenuItem exportToCalendarMenuItem = new MenuItem(resourceBundle.getString(BTN_EXPORT_CAL));
        exportToCalendarMenuItem.setMnemonicParsing(false);
        exportToCalendarMenuItem.setOnAction(event -> exportToCalendar(event));
        exportToCalendarMenuItem.getStyleClass().add(STYLE_BTN_GREY);
        btnConsumables.getItems().add(exportToCalendarMenuItem);
    }

    protected void initializeSummaryButton() {
        LocalDate latestAmendmentDate = ((QuotationModel) getObject()).getLatestAmendmentDate();
        // The amendment count is passed only when a latest amendment date exists; otherwise null
        // selects the plain summary button.
        Integer amendmentCount = (latestAmendmentDate != null) ? ((QuotationModel) getObject()).getAmendmentCount() : null;
        initializeSummaryButton(amendmentCount);
    }

    public void initializeSummaryButton(Integer amendmentCount) {
        List<Node> buttons = btnHBox.getChildren();
        User activeUser = UserSession.getInstance().getActiveUser();

        // Service-technician-only users get neither summary button. A non-null count swaps the
        // plain button for the split menu; null swaps it back. Either one is put first in the
        // HBox, and only if it is not already there.
        if (activeUser.isServiceTechnicianOnly()) {
            buttons.remove(btnSummary);
            buttons.remove(btnSplitMenuSummary);
        } else if (amendmentCount != null) {
            initializeSummaryButtonMenu(amendmentCount);
            buttons.remove(btnSummary);
            // Prevent duplication
            if (!buttons.contains(btnSplitMenuSummary)) {
                buttons.addFirst(btnSplitMenuSummary);
            }
        } else {
            buttons.remove(btnSplitMenuSummary);
            // Prevent duplication
            if (!buttons.contains(btnSummary)) {
                buttons.addFirst(btnSummary);
            }
        }
    }

    protected void initializeSummaryButtonMenu(Integer amendmentCount) {
        // Cleared first, so repeated calls rebuild the menu. Live contract is always present,
        // original contract appears when the count is non-null, and appendices when it is above
        // zero. Example: count 0 gives two items, count 2 gives three.
        btnSplitMenuSummary.getItems().clear();
        MenuItem liveContractMenuItem = new MenuItem(resourceBundle.getString(MENU_LIVE_CONTRACT));
        liveContractMenuItem.setMnemonicParsing(false);
        liveContractMenuItem.setOnAction(event -> btnSummaryClick(event));
        btnSplitMenuSummary.getItems().add(liveContractMenuItem);

        if (amendmentCount != null) {
            MenuItem originalContractMenuItem = new MenuItem(resourceBundle.getString(MENU_ORIG_CONTRACT));
            originalContractMenuItem.setMnemonicParsing(false);
            originalContractMenuItem.setOnAction(event -> handleOriginalContractAction(event));
            btnSplitMenuSummary.getItems().add(originalContractMenuItem);

            if (amendmentCount > 0) {
                MenuItem appendicesContractMenuItem = new MenuItem(resourceBundle.getString(MENU_APP_CONTRACT));
                appendicesContractMenuItem.setMnemonicParsing(false);
                appendicesContractMenuItem.setOnAction(event -> handleAppendicesContractAction(event));
                btnSplitMenuSummary.getItems().add(appendicesContractMenuItem);
            }
        }
    }

    protected void disableSummaryBtn(boolean disabled) {
        // Both summary variants are switched together, whichever one is in the HBox.
        btnSummary.setDisable(disabled);
        btnSplitMenuSummary.setDisable(disabled);
    }

    protected void disableConsumablesBtn(boolean disabled) {
        btnConsumables.setDisable(disabled);
    }

    @Override
    protected void fillDetails(T t) {
        super.fillDetails(t);
        T quotation = getObject();
        // Runs after the base fill. A null object leaves the three properties, and so the button
        // visibility, unchanged.
        if (quotation != null) {
            groupedProperty.set(quotation.getQuotationSystemGroup() != null);
            renewalProperty.set(quotation.getOriginalContractQuotationId() == null);
            currentProperty.set(quotation.getRenewalContractQuotationId() == null);
        }
    }

    @FXML
    protected void btnCopyClick() {
        log.debug("Copy quotation");
        // Offers 1 to MAX_QUOTATIONS_TO_COPY copies with 1 preselected.
        List<Integer> choices = new ArrayList<>();
        for (int choice = 1; choice <= MAX_QUOTATIONS_TO_COPY; choice++) {
            choices.add(choice);
        }
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        Integer copies = applicationService.showConfirmDialogWithChoice(resourceBundle.getString("common.dialog.confirm.title"),
                resourceBundle.getString(CONFIRM_COPY_HEADER), resourceBundle.getString(CONFIRM_COPY_CONTENT), choices, 1);

        // The stored quotation is loaded before the check. Copying goes ahead only when a count
        // was chosen and the quotation has a transfer id; closing the progress window refreshes
        // that customer's workspace. A ServiceException from the customer lookup is only logged.
        Quotation quotation = quotationService.getStoredQuotation(((QuotationModel) getObject()).getId());
        if (copies != null && quotation.getTransferId() != null) {
            log.debug("Copy quotation number of copies: {}", copies);
            try {
                CustomerService customerService = ApplicationContext.getBean(CustomerService.class);
                Customer customer = customerService.getCustomer(quotation.getCustomerId());
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 27,
                                quotation.getTransferId(), copies.longValue())
                        .withTitle(applicationService.getResourceBundle().getString(TITLE_SYNC_PROGRESS))
                        .withOnCloseAction(handler -> workspaceController.getParentControl().refreshCustomerWorkspace(customer)).show();
            } catch (ServiceException exc) {
                log.error(exc.getMessage(), exc);
            }
        }
    }

    @FXML
    protected void btnGroupClick() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

        // Opens the grouping dialog on the main stage for this pane's quotation.
        AsqDialogBuilder.createQuotationSystemGroupDialog(applicationService.getMainSceneController().getStage(),
                workspaceController, (QuotationModel) getObject()).show();
    }

    @FXML
    protected void btnUngroupClick() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Does nothing further when offline.
        if (!applicationService.checkOnline()) {
            return;
        }
        T quotation = getObject();
        if (applicationService.showConfirmDialog(MessageFormat.format(resourceBundle.getString(CONFIRM_UNGROUPING), quotation.getName()))) {
            applicationService.getGlobalProgressBar().progressProperty().unbind();
            applicationService.getGlobalProgressBar().progressProperty().setValue(ProgressBar.INDETERMINATE_PROGRESS);
            applicationService.showGlobalProgressBar(PROG_UNGROUPING);
            // The grouping task gets this quotation as its base. On success the bar is hidden and
            // the whole customer workspace is refreshed; on failure only the bar is hidden.
            QuotationSystemGroupingTask task = new QuotationSystemGroupingTask(TASK_UNGROUPING);
            task.setBaseQuotation(quotation);
            EventHandler<WorkerStateEvent> successEventHandler = e -> {
                applicationService.hideGlobalProgressBar();
                workspaceController.getParentControl().refreshCustomerWorkspace(null, null, null);
            };
            EventHandler<WorkerStateEvent> failedEventHandler = e -> applicationService.hideGlobalProgressBar();
            DatabaseExecutor.getInstance().submitDbTask(task, successEventHandler, failedEventHandler);
            DatabaseExecutor.getInstance().executeSubmittedTasks();
        }
    }

    protected void refreshQuotationSystemGroupMaintenancePane() {
        // Acts only when this pane sits inside a system group pane.
        if (parentControl instanceof QuotationSystemGroupPane quotationSystemGroupPane) {
            quotationSystemGroupPane.getMaintenancePane().refresh();
        }
    }

    protected void fillContractEndDateNotification(QuotationModel quotation) {
        // Computes the warning for the given quotation and applies it to this pane's icon.
        boolean contractEndDateWarning = isContractEndDateWarning(quotation);
        initContractEndDateWarning(contractEndDateWarning);
    }

    protected final void initContractEndDateWarning(boolean contractEndDateWarning) {
        // A tooltip is installed only when warning, and a new one on each such call; visibility is
        // set in both cases.
        if (contractEndDateWarning) {
            AsqTooltipControl contractEndDateWarningControl = new AsqTooltipControl(resourceBundle.getString(VALIDATION_ENDDATE));
            AsqTooltipControl.install(imgContractEndDateWarn, contractEndDateWarningControl);
        }

        imgContractEndDateWarn.setVisible(contractEndDateWarning);
    }

    protected boolean isContractEndDateWarning(QuotationModel quotationModel) {
        LocalDate contractEndDate = quotationModel.getContractEndDate();
        // Warns only for the last contract in a chain (no renewal id) that has an end date, is
        // signed, and passes Utils.validateContractEndDate.
        return quotationModel.getRenewalContractQuotationId() == null && contractEndDate != null
                && quotationModel.isContractSigned() && Utils.validateContractEndDate(contractEndDate);
    }

    protected void fillQuotationFromSnapshot(boolean appendicesContract) {
        // Builds placeholder quotations and hands them, the live id and the flag to the task. When
        // the task finishes, the same list is turned into models and the report is opened, after
        // re-enabling the report buttons.
        List<Quotation> snapshotQuotations = initSnapshotQuotations(appendicesContract);

        FillQuotationFromSnapshotTask task = new FillQuotationFromSnapshotTask(TASK_FILL_SNAPSHOT) {
            @Override
            protected void finalizeTask() {
                disableReportsBtn(false);
                List<QuotationModel> quotationModels = buildQuotationModels(snapshotQuotations);
                createAgreedMaintenancePlanReport(applicationService, quotationModels, appendicesContract);
            }
        };
        task.setQuotationCriterias(snapshotQuotations);
        task.setQuotationId(((QuotationModel) getObject()).getId());
        task.setAppendicesContract(appendicesContract);

        // Execute the task within a seperate thread
        new Thread(task).start();
    }

    private List<QuotationModel> buildQuotationModels(List<Quotation> snapshotQuotations) {
        return snapshotQuotations.stream().map(this::buildQuotationModel).collect(Collectors.toList());
    }

    private List<Quotation> initSnapshotQuotations(boolean appendicesContract) {
        // For appendices, one placeholder per amendment, so a count of 3 gives three; otherwise
        // exactly one.
        int amendmentCount = appendicesContract ? ((QuotationModel) getObject()).getAmendmentCount().intValue() : 1;
        return Stream.generate(this::createSnapshotQuotation).limit(amendmentCount).collect(Collectors.toList());
    }

    private Quotation createSnapshotQuotation() {
        QuotationModel liveQuotation = (QuotationModel) getObject();
        // Each placeholder carries only the live quotation's customer, farm, barn and system.
        return new Quotation(liveQuotation.getCustomer(), liveQuotation.getFarm(), liveQuotation.getBarn(), liveQuotation.getSystem());
    }

    private boolean isQuotationSystemGroupControl(int controlType) {
        // Matches the control type that customerMainControl steps over.
        return controlType == 6;
    }

    private void refreshSystemPane(AbstractQuotationModel quotationModel) {
        // Updates the pane showing the model, or this pane if none is found: its renewal button's
        // disabled state and its end-date warning.
        AbstractSystemPane<?> systemPane = getControlByQuotation(quotationModel);
        systemPane.getButtonPane().setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(quotationModel));
        systemPane.fillContractEndDateNotification(quotationModel);
    }

    private boolean isVisibleControl(QuotationModel quotationModel) {
        // True for a standalone contract or for the last renewal in a chain.
        return (quotationModel.getOriginalContractQuotationId() == null && quotationModel.getRenewalContractQuotationId() == null)
                || isVisibleBtnExpanded(quotationModel);
    }

    private boolean isVisibleBtnExpanded(QuotationModel quotationModel) {
        // True only for a renewal that has no later renewal.
        return quotationModel.getOriginalContractQuotationId() != null && quotationModel.getRenewalContractQuotationId() == null;
    }

    private String getExpandButtonTitle() {
        // Example: with the flag true and two renewals, the text is the expand label followed by "
        // [2]".
        return expandOrCollapseTitle ? String.format("%s [%d]",
                resourceBundle.getString(BTN_EXPAND), countRenewalContract) : resourceBundle.getString(BTN_COLLAPSE);
    }

}
