/*
 * Runs the group editing pane. setGroup fills the header and shows the subsystems tab, and five
 * header buttons switch the content area between tab controls for subsystems, parts and
 * consumables, service tasks, additional articles and liner guide. Before any switch or minimize,
 * runAction asks whether to save unsaved changes on the active tab. Each tab's saved handler
 * updates the warning icon, passes the group to the other tabs that exist, then refreshes the
 * total and the tabs. Three tabs are built lazily by factory methods; subsystemsTab and
 * linerGuideTab must already be assigned when they are used.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CommonGroupEditPane extends AbstractComponent
        implements GroupEditControl {

    /**
     * Owner of this pane; it is handed to each tab factory and is told to re-lay out whenever the
     * workspace height changes.
     */
    protected final GroupsControl parentControl;
    
    /**
     * Group being edited. It is shared with every tab through setGroup, so it must be non-null
     * before fillDetails, refresh or any handler runs.
     */
    protected GroupModel group;
    
    /**
     * Tab whose node is currently in contentsPane. runAction checks it for unsaved data and may
     * save or cancel it, and getWorkspaceHeight reads its type.
     */
    protected GroupEditTabControl activeTabControl;
    
    protected GroupEditTabControl subsystemsTab;
    
    protected GroupEditTabControl partsConsumablesTab;
    
    protected GroupEditTabControl linerGuideTab;
    
    protected GroupEditTabControl serviceTasksTab;
    
    protected GroupEditTabControl additionalArticlesTab;
    
    protected int activeTab;

    @FXML
    protected Text txtGroupName;
    @FXML
    protected StackPane groupEditPane;
    @FXML
    protected StackPane contentsPane;
    @FXML
    protected ImageView imgGroupWarn;
    @FXML
    protected Text txtTotal;

    /**
     * After the parts tab saves, it passes the group again to the service tasks and additional
     * articles tabs if they were created, so their views match the saved parts.
     */
    protected final EventHandler<Event> handlerForParts = (Event event) -> {
        log.debug("handle OnSavedAction Parts");
        imgGroupWarn.setVisible(group.hasProblems());
        if (serviceTasksTab != null) {
            serviceTasksTab.setGroup(getGroup());
        }
        if (additionalArticlesTab != null) {
            additionalArticlesTab.setGroup(getGroup());
        }
        refresh();
    };
    
    /**
     * After the subsystems tab saves, it passes the group again to each of the three lazily built
     * tabs that exist, then refreshes.
     */
    protected final EventHandler<Event> handlerForSubsystems = (Event event) -> {
        log.debug("handle OnSavedAction Subsystems");
        imgGroupWarn.setVisible(group.hasProblems());
        if (partsConsumablesTab != null) {
            partsConsumablesTab.setGroup(group);
        }
        if (serviceTasksTab != null) {
            serviceTasksTab.setGroup(group);
        }
        if (additionalArticlesTab != null) {
            additionalArticlesTab.setGroup(group);
        }
        refresh();
    };
    
    protected final EventHandler<Event> handlerForServiceTasks = (Event event) -> {
        log.debug("handle OnSavedAction Service Tasks");
        imgGroupWarn.setVisible(group.hasProblems());
        if (partsConsumablesTab != null) {
            partsConsumablesTab.setGroup(group);
        }
        if (additionalArticlesTab != null) {
            additionalArticlesTab.setGroup(group);
        }
        refresh();
    };
    
    /**
     * Same as the service tasks handler but resyncs the parts and service tasks tabs; the
     * subsystems tab only gets the refresh() call.
     */
    protected final EventHandler<Event> handlerForAdditionalArticles = (Event event) -> {
        log.debug("handle OnSavedAction Additional Articles");
        imgGroupWarn.setVisible(group.hasProblems());
        if (partsConsumablesTab != null) {
            partsConsumablesTab.setGroup(group);
        }
        if (serviceTasksTab != null) {
            serviceTasksTab.setGroup(group);
        }
        refresh();
    };
    
    /**
     * Besides resyncing parts, it asks the subsystems tab to refresh its asset selection. Unlike
     * the other handlers it assumes subsystemsTab is non-null.
     */
    protected final EventHandler<Event> handlerForLinerGuide = (Event event) -> {
        log.debug("handle OnSavedAction Liner Guide Tab");
        imgGroupWarn.setVisible(group.hasProblems());
        subsystemsTab.refreshAssetSelection();
        if (partsConsumablesTab != null) {
            partsConsumablesTab.setGroup(getGroup());
        }
        refresh();
    };
    
    @FXML
    protected StackPane btnSubsystems;
    @FXML
    protected StackPane btnParts;
    @FXML
    protected StackPane btnServiceTasks;
    @FXML
    protected StackPane btnAdditionalArticles;
    @FXML
    protected StackPane btnLinerGuide;
    @FXML
    protected Text txtSubsystems;
    @FXML
    protected Text txtParts;
    @FXML
    protected Text txtServiceTasks;
    @FXML
    protected Text txtAdditionalArticles;
    @FXML
    protected Text txtLinerGuide;
    
    /**
     * Property backing onCloseActionProperty. Setting a value registers it as this node's
     * ON_CLOSE_ACTION handler, so close() reaches it.
     */
    protected ObjectProperty<EventHandler<Event>> onCloseAction = new ObjectPropertyBase<EventHandler<Event>>(){
        @Override
        protected void invalidated() {
            // Each new value replaces the previous handler; setting null removes it.
            setEventHandler(ON_CLOSE_ACTION, this.get());
        }

        @Override
        public Object getBean() {
            return CommonGroupEditPane.this;
        }

        @Override
        public String getName() {
            return "onCloseAction";
        }
    };

    public CommonGroupEditPane(GroupsControl parentControl) {
        super("fxml/groupEditPane.fxml");
        // Stored before loadFxml so that parentControl is already set if any code run during
        // loading uses it.
        this.parentControl = parentControl;
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The liner guide button and its label start hidden. The subsystems button starts out
        // highlighted, to match the tab that fillDetails shows.
        initializeButtonVisibility();
        initButtons(true, false, false, false, false);
    }

    public Text getTxtGroupName() {
        return txtGroupName;
    }

    public ImageView getImgGroupWarn() {
        return imgGroupWarn;
    }

    public Text getTxtTotal() {
        return txtTotal;
    }

    public Text getTxtSubsystems() {
        return txtSubsystems;
    }
    
    /**
     * Resets and fills the header, decides the warning icon, wires the subsystems tab and puts its
     * node in the content area. Called from setGroup, so a new group always starts on the
     * subsystems tab's content.
     */
    protected void fillDetails() {
        log.debug("calling fillDetails()...");
        boolean isVMSGroupWarn = false;
        txtGroupName.setText("");
        txtTotal.setText("");
        // Passes this pane's read-only state down before the group is set on the subsystems tab.
        subsystemsTab.setReadOnly(readOnly.getValue());
        txtGroupName.setText(group.getName());
        // The total stays blank when the group has no sum.
        if (group.getTotalSum(true) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(true));
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(true)));
        }
        //add group warning for vms group with mixed support contract types:
        if (Utils.isInstanceKeyFound("Grouping VMS", group.getId())) {
            // Uses the first instance whose support contract type has a non-null id as the
            // reference. Any later instance with a non-null type whose id differs sets the flag.
            // For types with ids 4, 4, 9 the reference is 4 and the 9 sets the warning. Instances
            // with no type are skipped. A later type whose id is null also counts as different.
            Long SupportContractTypeId = null;
            for (VmsInstanceModel vmsInstance : group.getQuotation().getVmsInstances()){
            VmsSupportContractType supportContractType = vmsInstance.getSupportContractType();
                if (SupportContractTypeId == null) {
                    if (supportContractType != null && supportContractType.getId() != null){
                        SupportContractTypeId = supportContractType.getId();
                    }
                }else {
                    if (supportContractType != null && !SupportContractTypeId.equals(supportContractType.getId())) {
                        isVMSGroupWarn = true;
                    }
                }
            }
        }
        subsystemsTab.setGroup(group);
        // A mixed-contract warning shows the icon with an explanatory tooltip regardless of
        // hasProblems. Otherwise the icon follows hasProblems and no tooltip is installed here.
        if (isVMSGroupWarn) {
            imgGroupWarn.setVisible(true);
            AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("vmsGroupOptions.excludedWarning.text"));
            AsqTooltipControl.install(imgGroupWarn, excludedWarning);
        } else {
            imgGroupWarn.setVisible(group.hasProblems());
        }
        subsystemsTab.setOnSavedAction(handlerForSubsystems);
        // The pane's preferred height is taken from the subsystems tab before its node is added.
        groupEditPane.setPrefHeight(subsystemsTab.getWorkspaceHeight());
        contentsPane.getChildren().add(subsystemsTab.getNode());
    }
    
    /**
     * If the active tab is persisted, yesAction runs at once. Otherwise a Yes/No dialog decides:
     * Yes saves the tab and runs yesAction through saveAndRun, No runs noAction, and any other
     * result, including a dismissed dialog with no button, runs cancelAction.
     */
    public void runAction(Runnable yesAction, Runnable noAction, Runnable cancelAction) {
        if (!activeTabControl.isPersisted()) {
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            Optional<ButtonType> result = applicationService
                    .showYesNoConfirmDialog(resourceBundle.getString("GroupEditPane.dialog.title.dataChanged"),
                            resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                            resourceBundle.getString("GroupEditPane.dialog.message.dataChanged"));
            if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.YES) {
                activeTabControl.saveAndRun(yesAction);
            } else if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.NO) {
                noAction.run();
            } else {
                cancelAction.run();
            }
        } else {
            yesAction.run();
        }
    }
    
    @FXML
    protected final void handleMinimizeClick(MouseEvent event) {
        log.debug("handleMinimizeClick...");
        // Yes saves and then closes. No discards the active tab's edits through cancel but leaves
        // the pane open. Cancel only logs.
        runAction(this::close,
                activeTabControl::cancel,
                () -> log.debug("handleMinimizeClick, response Cancel. Do nothing."));
    }

    /**
     * Factory for the lazily built tab. This version throws UnsupportedOperationException, so
     * opening the tab requires a subclass override. The same holds for the next two factories.
     */
    protected GroupEditTabControl createPartsConsumablesTab(GroupsControl parentControl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected GroupEditTabControl createServiceTasksTab(GroupsControl parentControl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected GroupEditTabControl createAdditionalArticlesTab(GroupsControl parentControl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @FXML
    protected final void handleSubsystemsMouseClicked(MouseEvent event) {
        // Yes and No both switch tabs. Yes saves first; No switches without saving. The other four
        // tab handlers follow the same pattern.
        runAction(this::navigateToSubsystemsTab,
                this::navigateToSubsystemsTab,
                () -> log.debug("handleSubsystemsMouseClicked, response Cancel. Do nothing."));
    }

    @FXML
    protected final void handlePartsMouseClicked(MouseEvent event) {
        runAction(this::navigateToPartsTab,
                this::navigateToPartsTab,
                () -> log.debug("handlePartsMouseClicked, response Cancel. Do nothing."));
    }

    @FXML
    protected final void handleServiceTasksMouseClicked(MouseEvent event) {
        runAction(this::navigateToServiceTasksTab,
                this::navigateToServiceTasksTab,
                () -> log.debug("handleServiceTasksMouseClicked, response Cancel. Do nothing."));
    }

    @FXML
    protected final void handleAdditionalArticlesMouseClicked(MouseEvent event) {
        runAction(this::navigateToAdditionalArticlesTab,
                this::navigateToAdditionalArticlesTab,
                () -> log.debug("handleAdditionalArticlesMouseClicked, response Cancel. Do nothing."));
    }

    @FXML
    protected final void handleLinerGuideMouseClicked(MouseEvent event) {
        runAction(this::navigateToLinerGuideTab,
                this::navigateToLinerGuideTab,
                () -> log.debug("handleLinerGuideMouseClicked, response Cancel. Do nothing."));
    }
    
    private void navigateToSubsystemsTab() {
        initButtons(true, false, false, false, false);
        contentsPane.getChildren().clear();
        contentsPane.getChildren().add(subsystemsTab.getNode());
        // The subsystems tab node is reused rather than rebuilt, so its notes are refreshed on
        // every visit.
        subsystemsTab.refreshNotes();
        activeTabControl = subsystemsTab;
        setWorkspaceHeight(subsystemsTab.getWorkspaceHeight());
    }

    private void navigateToPartsTab() {
        initButtons(false, true, false, false, false);
        // Built and wired only on the first visit. Later visits reuse the instance, while
        // listeners are assigned again each time.
        if (partsConsumablesTab == null) {
            partsConsumablesTab = createPartsConsumablesTab(parentControl);
            partsConsumablesTab.setGroup(group);
            partsConsumablesTab.setOnSavedAction(handlerForParts);
        }
        contentsPane.getChildren().clear();
        contentsPane.getChildren().add(partsConsumablesTab.getNode());
        partsConsumablesTab.assignChangeListeners();
        activeTabControl = partsConsumablesTab;
        // The parts, service tasks and additional articles tabs all use the same fixed height of
        // 546.0, which getWorkspaceHeight also returns for non-zero tab types.
        setWorkspaceHeight(546.0);
    }

    private void navigateToServiceTasksTab() {
        initButtons(false, false, true, false, false);
        if (serviceTasksTab == null) {
            serviceTasksTab = createServiceTasksTab(parentControl);
            serviceTasksTab.setGroup(group);
            serviceTasksTab.setOnSavedAction(handlerForServiceTasks);
        }
        contentsPane.getChildren().clear();
        contentsPane.getChildren().add(serviceTasksTab.getNode());
        serviceTasksTab.assignChangeListeners();
        activeTabControl = serviceTasksTab;
        setWorkspaceHeight(546.0);
    }

    private void navigateToAdditionalArticlesTab() {
        initButtons(false, false, false, true, false);
        if (additionalArticlesTab == null) {
            additionalArticlesTab = createAdditionalArticlesTab(parentControl);
            additionalArticlesTab.setGroup(group);
            additionalArticlesTab.setOnSavedAction(handlerForAdditionalArticles);
        }
        contentsPane.getChildren().clear();
        contentsPane.getChildren().add(additionalArticlesTab.getNode());
        additionalArticlesTab.assignChangeListeners();
        additionalArticlesTab.refreshNotes();
        activeTabControl = additionalArticlesTab;
        setWorkspaceHeight(546.0);
    }

    private void navigateToLinerGuideTab() {
        initButtons(false, false, false, false, true);
        // Unlike the lazy tabs, the liner guide tab gets the group and saved handler again on
        // every visit, and its own height is used.
        linerGuideTab.setGroup(group);
        linerGuideTab.setOnSavedAction(handlerForLinerGuide);
        contentsPane.getChildren().clear();
        contentsPane.getChildren().add(linerGuideTab.getNode());
        activeTabControl = linerGuideTab;
        setWorkspaceHeight(linerGuideTab.getWorkspaceHeight());
    }

    /**
     * Each button and its label get their style class list replaced by exactly one class, the
     * selected or plain variant. Any other classes on those nodes are dropped. Every caller passes
     * exactly one true flag.
     */
    private void initButtons(boolean subsystems, boolean parts, boolean serviceTasks, boolean additionalArticles, boolean linerGuideTab) {
        btnSubsystems.getStyleClass().clear();
        btnSubsystems.getStyleClass().add(subsystems ? "group-edit-button-pane-selected" : "group-edit-button-pane");
        txtSubsystems.getStyleClass().clear();
        txtSubsystems.getStyleClass().add(subsystems ? "group-edit-button-text-selected" : "group-edit-button-text");
        
        btnParts.getStyleClass().clear();
        btnParts.getStyleClass().add(parts ? "group-edit-button-pane-selected" : "group-edit-button-pane");
        txtParts.getStyleClass().clear();
        txtParts.getStyleClass().add(parts ? "group-edit-button-text-selected" : "group-edit-button-text");

        btnServiceTasks.getStyleClass().clear();
        btnServiceTasks.getStyleClass().add(serviceTasks ? "group-edit-button-pane-selected" : "group-edit-button-pane");
        txtServiceTasks.getStyleClass().clear();
        txtServiceTasks.getStyleClass().add(serviceTasks ? "group-edit-button-text-selected" : "group-edit-button-text");

        btnAdditionalArticles.getStyleClass().clear();
        btnAdditionalArticles.getStyleClass().add(additionalArticles ? "group-edit-button-pane-selected" : "group-edit-button-pane");
        txtAdditionalArticles.getStyleClass().clear();
        txtAdditionalArticles.getStyleClass().add(additionalArticles ? "group-edit-button-text-selected" : "group-edit-button-text");

        btnLinerGuide.getStyleClass().clear();
        btnLinerGuide.getStyleClass().add(linerGuideTab ? "group-edit-button-pane-selected" : "group-edit-button-pane");
        txtLinerGuide.getStyleClass().clear();
        txtLinerGuide.getStyleClass().add(linerGuideTab ? "group-edit-button-text-selected" : "group-edit-button-text");
    }

    public void initializeButtonVisibility() {
        btnLinerGuide.setVisible(false);
        txtLinerGuide.setVisible(false);
    }
    
    /**
     * Updates the total, clearing it when there is no sum. It then refreshes the subsystems tab
     * and whichever lazy tabs have been created.
     */
    @Override	
    public void refresh() {
        if (group.getTotalSum(true) != null) {
            txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(true)));
        } else {
            txtTotal.setText("");
        }
        subsystemsTab.refresh();
        if (partsConsumablesTab != null) {
            partsConsumablesTab.refresh();
        }
        if (serviceTasksTab != null) {
            serviceTasksTab.refresh();
        }
        if (additionalArticlesTab != null) {
            additionalArticlesTab.refresh();
        }
    }
    
    @Override
    public double getWorkspaceHeight() {
        // Edit tab type 0 reports the pane's current preferred height; every other type reports
        // the fixed 546.0.
        if (0 == activeTabControl.getEditTabType()){
            return groupEditPane.getPrefHeight();
        }else{
            return 546.0;
        }
    }
    
    @Override
    public void setWorkspaceHeight(Double newHeight) {
        log.debug("calling GroupEditControl.setWorkspaceHeight({})...",newHeight);
        // Sets the height and then calls parentControl.adjustWorkspaceHeight.
        groupEditPane.setPrefHeight(newHeight);
        parentControl.adjustWorkspaceHeight();
    }
    
    /**
     * Replaces only tabs already built with fresh instances from the factories, each given the
     * group and its saved handler. Tabs never visited stay null until first navigation.
     */
    @Override
    public void refreshTabs() {
        if (serviceTasksTab != null) {
            serviceTasksTab = createServiceTasksTab(parentControl);
            serviceTasksTab.setGroup(group);
            serviceTasksTab.setOnSavedAction(handlerForServiceTasks);
        }
        if (partsConsumablesTab != null) {
            partsConsumablesTab = createPartsConsumablesTab(parentControl);
            partsConsumablesTab.setGroup(group);
            partsConsumablesTab.setOnSavedAction(handlerForParts);
        }
        if (additionalArticlesTab != null) {
            additionalArticlesTab = createAdditionalArticlesTab(parentControl);
            additionalArticlesTab.setGroup(group);
            additionalArticlesTab.setOnSavedAction(handlerForAdditionalArticles);
        }
        refresh();
    }
    
    // <editor-fold defaultstate="collapsed" desc="GroupEditControl implementation">
    @Override
    public final GroupModel getGroup() {
        return group;
    }

    /**
     * Stores the group and immediately fills the header and the subsystems tab, so subsystemsTab
     * must be set before the first call.
     */
    @Override
    public final void setGroup(final GroupModel group) {
        this.group = group;
        fillDetails();
    }

    @Override
    public final ObjectProperty<EventHandler<Event>> onCloseActionProperty() {
        return onCloseAction;
    }

    @Override
    public final ObjectProperty<EventHandler<Event>> onCancelActionProperty() {
        return null;
    }

    @Override
    public final ObjectProperty<EventHandler<Event>> onSavedActionProperty() {
        return null;
    }
    
    @Override	
    public void close() {
        // Fires ON_CLOSE_ACTION at this node, which runs the handler set through onCloseAction.
        Event.fireEvent(this, new Event(ON_CLOSE_ACTION));
    }
    // </editor-fold>

}
