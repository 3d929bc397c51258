/*
 * Shows one barn in the workspace: a caption with its name and location, an embedded edit pane,
 * and child panes for its quotation system groups and quotations. The children are loaded by
 * database tasks whose success handlers build the panes, add them to childControls and ask the
 * workspace controller to lay controls out again. The inherited readOnly property drives the edit
 * pane, the button bar and each group pane. The reported height grows with the children only while
 * the pane is expanded.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.controller.AbstractContainerPane;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.quotation.grouping.QuotationSystemGroupPane;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadQuotationsSystemGroupsTask;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BarnPane extends AbstractContainerPane<Barn> {
    
    @FXML
    private Text txtCaption;
    @FXML
    private BarnEditPane barnEditPane;
    @FXML
    private Text txtBarnName;
    @FXML
    private Text txtBarnLocation;
    
    /**
     * The superclass takes the stage before the parent control, so the arguments are passed in
     * that order rather than in this constructor's own order.
     */
    public BarnPane(WorkspaceController workspaceController, WorkspaceControl parentControl, Stage stage, boolean newControl) {
        super(workspaceController, stage, parentControl, newControl);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        
        // Initialize buttons
        buttonPane.initializeButtons(AsqButtonPane.BUTTON.CANCEL, AsqButtonPane.BUTTON.SAVE, AsqButtonPane.BUTTON.REMOVE);
        
        // The name stays blank until fillDetails supplies a barn.
        txtBarnName.setText("");
        
        // The edit pane follows read-only mode, and the Cancel/Save/Remove bar is hidden whenever
        // the pane is read-only.
        barnEditPane.readOnlyProperty().bind(readOnly);
        buttonPane.visibleProperty().bind(readOnly.not());
    }

    @Override
    public void fillDetails(Barn barn) {
        super.fillDetails(barn);
        // Runs after the superclass has taken the barn, copying its name and location into the
        // caption texts.
        txtBarnName.setText(barn.getBarnName());
        txtBarnLocation.setText(barn.getBarnLocation());
    }

    @Override
    protected void initContainerEditControl() {
        super.initContainerEditControl();
        // Hands the inherited field t to the edit pane so that it edits the same barn.
        getContainerEditControl().setObject(t);
    }

    @Override
    protected void loadAndProcessChildren() {
        super.loadAndProcessChildren();
                
        // Load quotation system groups
        LoadQuotationsSystemGroupsTask loadQuotationsSystemGroupsTask = new LoadQuotationsSystemGroupsTask();
        // Restricts the query to groups of this barn.
        loadQuotationsSystemGroupsTask.setBarnCriteria(getObject());
        
        // Each loaded group becomes a non-new QuotationSystemGroupPane with this pane as parent
        // and the same read-only binding. Layout runs once after all of them are added, and it
        // still runs when the list is empty.
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            List<QuotationSystemGroup> quotationSystemGroups = loadQuotationsSystemGroupsTask.getValue();
            quotationSystemGroups.stream().forEach(quotationSystemGroup -> {
                QuotationSystemGroupPane quotationSystemGroupPane = new QuotationSystemGroupPane(workspaceController, stage, this, false);
                quotationSystemGroupPane.readOnlyProperty().bind(readOnly);
                quotationSystemGroupPane.setObject(quotationSystemGroup);
                childControls.add(quotationSystemGroupPane);
            });
            workspaceController.placeControls();
        };
        DatabaseExecutor.getInstance().submitDbTask(loadQuotationsSystemGroupsTask, successEventHandler);
        // Each task is executed right after it is submitted, so groups are requested before
        // quotations.
        DatabaseExecutor.getInstance().executeSubmittedTasks();
        
        // Load quotations of the barn
        Barn barn = getObject();
                        
        LoadQuotationsTask loadQuotationsTask = new LoadQuotationsTask();
        loadQuotationsTask.setBarnCriteria(barn);

        // The handler variable is reused for the quotation task. After the quotations are added
        // and laid out, the remembered expanded farm, barn and group are expanded, so that state
        // is restored once the child panes exist.
        successEventHandler = (event) -> {
            List<Quotation> quotations = loadQuotationsTask.getValue();
            addChildQuotations(quotations);
            workspaceController.placeControls();
            expand(expandedFarm, expandedBarn, expandedQuotationSystemGroup);
        };

        DatabaseExecutor.getInstance().submitDbTask(loadQuotationsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }
    
    @Override
    public void refresh() {
        // Only the caption texts are re-read; child panes are left as they are.
        txtBarnName.setText(getObject().getBarnName());
        txtBarnLocation.setText(getObject().getBarnLocation());
    }

    public void addNewQuotation(String systemInstanceName) {
        try {
            // A failure is logged at debug level, and the user sees only the localized
            // insert-quotation error.
            workspaceController.addNewQuotation(this, systemInstanceName);
        } catch (ServiceException ex) {
            log.debug(ex.getMessage(), ex);
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            applicationService.showErrorDialog(resourceBundle.getString("QuotationService.error.insertQuotation"));
        }
    }

    @Override
    public int getControlType() {
        // Barn control type
        return 2;
    }

    @Override
    public double getWorkspaceHeight() {
        // Example: collapsed gives 30; expanded with children of height 30 and 50 gives 30 +
        // (30+20) + (50+20) = 150.
        if (isExpanded()) {
            return 30 + calculateHeight();
        }
        return 30;
    }
    
    private double calculateHeight() {
        double height = 0;
        // Each child adds its own height plus 20 of spacing, including nested expanded children
        // through their own getWorkspaceHeight.
        for (WorkspaceControl control: childControls) {
            height += (control.getWorkspaceHeight() + 20);
        }
        return height;
    }
    
    @Override
    protected String getSceneFile() {
        return "fxml/site/barnPane.fxml";
    }
    
    @Override
    protected ContainerEditControl getContainerEditControl() {
        return barnEditPane;
    }

    @Override
    protected void onSetSelected(boolean selected) {
        // Clearing every class first leaves each node with exactly one style class, chosen by the
        // selected and expanded states.
        captionPane.getStyleClass().clear();
        txtCaption.getStyleClass().clear();
        if (selected) {
            txtCaption.getStyleClass().add("selected-site-caption-pane-text");
            if (isExpanded()) {
                captionPane.getStyleClass().add("selected-caption-pane-expanded");
            } else {
                captionPane.getStyleClass().add("selected-caption-pane-closed");
            }
        } else {
            txtCaption.getStyleClass().add("site-caption-pane-text");
            if (isExpanded()) {
                captionPane.getStyleClass().add("caption-pane-expanded");
            } else {
                captionPane.getStyleClass().add("caption-pane-closed");
            }
        }
    }

    @Override
    protected void onEditPaneExpand(boolean expand) {
        if (expand) {
            // The active text class is added to or removed from both caption texts together when
            // the edit pane opens or closes.
            txtBarnName.getStyleClass().add("bralador-titled-pane-text-active");
            txtBarnLocation.getStyleClass().add("bralador-titled-pane-text-active");
        } else {
            txtBarnName.getStyleClass().remove("bralador-titled-pane-text-active");
            txtBarnLocation.getStyleClass().remove("bralador-titled-pane-text-active");
        }
    }

    @Override
    public void remove() {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Nothing is removed unless the user confirms the warning.
        if (applicationService.showConfirmDialog(resourceBundle.getString("barn.warning.deleteBarn"))) {
            // Quotations are loaded synchronously first if they have not been loaded yet, so the
            // child list is filled before the barn is removed.
            if (!childrenLoaded) {
                loadChildren();
            }
            SiteService siteService = ApplicationContext.getBean(SiteService.class);
            try {
                siteService.removeBarn(getObject());
                // The control leaves the workspace only after the service call succeeds; a
                // ServiceException keeps it in place and shows an error.
                workspaceController.removeControlFromWorkspace(this);
                
                // A synchronize progress window is opened with the value 20 and the removed barn's
                // id.
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 20, getObject().getId())
                        .withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                        .show();
            } catch (ServiceException ex) {
                log.debug(ex.getMessage(), ex);
                applicationService.showErrorDialog(resourceBundle.getString("SiteService.error.deleteBarn"));
            }
        }
    }
        
    @Override
    public void addChildSystemControl(WorkspaceControl control) {
        // Only control types 3, 4 and 5 are accepted as children
        if (control.getControlType() == 3 || control.getControlType() == 4 || control.getControlType() == 5) {
            control.setParentControl(this);
            childControls.add(control);
        }
    }

    @Override
    public void loadChildren() {
        log.debug("Loading children from database");
        
        // The flag is set first, so remove() does not reload the quotations. Unlike
        // loadAndProcessChildren, this path queries QuotationService directly on the calling
        // thread and loads no system groups.
        childrenLoaded = true;
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        List<Quotation> quotations = quotationService.getBarnQuotations(getObject());
        addChildQuotations(quotations);
    }

    @Override
    public int getQuotationLastPosition() {
        // A barn always reports position 0.
        return 0;
    }

    public void setExpandedQuotationSystemGroup(QuotationSystemGroup expandedQuotationSystemGroup) {
        // Read later by the quotation success handler in loadAndProcessChildren when the expanded
        // state is restored.
        this.expandedQuotationSystemGroup = expandedQuotationSystemGroup; 
    }
    
    @Override
    public String toString() {
        // Calls getWorkspaceHeight, so building the string walks all child controls.
        return "BarnPane{" + "barn=" + getObject() + ", expanded=" + isExpanded() + ", selected=" + isSelected() + ", containerEditControlLoaded=" + isContainerEditControlLoaded() + ", childrenLoaded=" + isChildrenLoaded() + ", readOnly=" + isReadOnly() + ", workspaceHeight=" + getWorkspaceHeight() + ", alignment=" + StackPane.getAlignment(this) + ", margin=" + StackPane.getMargin(this) + ", quotationsSize=" + quotationsSize + childControlsString() + '}';
    }
    
}
