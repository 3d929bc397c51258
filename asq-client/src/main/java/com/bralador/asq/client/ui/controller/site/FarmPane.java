/*
 * Displays one farm as a collapsible workspace tile. The tile shows the farm's name and formatted
 * address, and it holds an edit pane and a button pane that follow the inherited readOnly flag. It
 * fills its child list in one of two ways. In loadAndProcessChildren, database tasks are submitted
 * through DatabaseExecutor: quotation system groups first, then quotations, and the quotations'
 * success handler goes on to load barns and finally calls expand. loadChildren instead fetches
 * quotations and barns directly through the services. remove calls it before deleting so that it
 * can check every child. The height reported to the workspace is built from the children's
 * heights.
 */
package com.bralador.asq.client.ui.controller.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.site.AddressService;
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
import com.bralador.asq.database.concurrency.LoadBarnsTask;
import com.bralador.asq.database.concurrency.LoadQuotationsSystemGroupsTask;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Farm;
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
public class FarmPane extends AbstractContainerPane<Farm> {

    /**
     * Looked up in initialize rather than in the constructor, so remove and loadChildren depend on
     * initialize having run first.
     */
    private SiteService siteService;
    private ApplicationService applicationService;

    @FXML
    private Text txtCaption;
    @FXML
    private FarmEditPane farmEditPane;
    @FXML
    private Text txtFarmName;
    @FXML
    private Text txtFarmAddress;

    /**
     * Forwards its arguments in the order the superclass expects, with stage before the parent
     * control; createNew is passed on unchanged.
     */
    public FarmPane(WorkspaceController workspaceController, WorkspaceControl parentControl, Stage stage,
            boolean createNew) {
        super(workspaceController, stage, parentControl, createNew);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // The tile offers exactly these three actions; remove is the override further down.
        buttonPane.initializeButtons(AsqButtonPane.BUTTON.CANCEL, AsqButtonPane.BUTTON.SAVE, AsqButtonPane.BUTTON.REMOVE);

        // Beans are fetched after super.initialize, so every later handler can use them without
        // looking them up again.
        siteService = ApplicationContext.getBean(SiteService.class);
        applicationService = ApplicationContext.getBean(ApplicationService.class);

        // Both texts start empty and are filled by fillDetails or refresh once a farm is set.
        txtFarmName.setText("");
        txtFarmAddress.setText("");

        // Binding keeps the edit pane and the buttons in step with readOnly: the edit pane becomes
        // read-only and the buttons are hidden whenever readOnly is true.
        farmEditPane.readOnlyProperty().bind(readOnly);
        buttonPane.visibleProperty().bind(readOnly.not());
    }

    @Override
    protected void fillDetails(Farm farm) {
        super.fillDetails(farm);

        txtFarmName.setText(farm.getFarmName());

        // The service is fetched on each call; getFormattedAddress turns the farm's address into
        // the single line shown under the name.
        AddressService addressService = ApplicationContext.getBean(AddressService.class);
        txtFarmAddress.setText(addressService.getFormattedAddress(farm.getAddress()));
    }

    @Override
    protected void initContainerEditControl() {
        super.initContainerEditControl();
        getContainerEditControl().setObject(t);
    }

    @Override
    protected void loadAndProcessChildren() {
        super.loadAndProcessChildren();

        // First of the background loads: the system groups that belong to this farm.
        LoadQuotationsSystemGroupsTask loadQuotationsSystemGroupsTask = new LoadQuotationsSystemGroupsTask();
        loadQuotationsSystemGroupsTask.setFarmCriteria(getObject());
        // Runs once the task succeeds. It creates one QuotationSystemGroupPane per group, binds
        // each pane to this tile's readOnly, and appends it to childControls.
        EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent event) -> {
            List<QuotationSystemGroup> quotationSystemGroups = loadQuotationsSystemGroupsTask.getValue();
            quotationSystemGroups.stream().forEach(quotationSystemGroup -> {

                QuotationSystemGroupPane quotationSystemGroupPane = new QuotationSystemGroupPane(workspaceController, stage, 
                        this, false);
                quotationSystemGroupPane.readOnlyProperty().bind(readOnly);
                
                // set object
                quotationSystemGroupPane.setObject(quotationSystemGroup);
                childControls.add(quotationSystemGroupPane);
            });
            // Layout runs once after every group pane has been added, not once per pane.
            workspaceController.placeControls();
        };
        // Submitting only queues the task; executeSubmittedTasks starts the queue.
        DatabaseExecutor.getInstance().submitDbTask(loadQuotationsSystemGroupsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();

        // Captured in a local so the lambda below can pass the same farm to loadAndProcessBarns.
        Farm farm = getObject(); // we need it later in loadAndProcessBarns()
        LoadQuotationsTask loadQuotationsTask = new LoadQuotationsTask();
        loadQuotationsTask.setFarmCriteria(farm);
        // Reassigning the variable does not affect the first task, which already received its own
        // handler instance when it was submitted.
        successEventHandler = (WorkerStateEvent event) -> {
            List<Quotation> quotations = loadQuotationsTask.getValue();
            addChildQuotations(quotations);
            // Barns are queried only after the quotations have been added, so barn panes always
            // follow this load's quotation panes in childControls.
            loadAndProcessBarns(farm);
        };
        DatabaseExecutor.getInstance().submitDbTask(loadQuotationsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void loadAndProcessBarns(Farm farm) {
        LoadBarnsTask loadBarnsTask = new LoadBarnsTask();
        loadBarnsTask.setFarmCriteria(farm);
        EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent event) -> {
            List<Barn> barns = loadBarnsTask.getValue();
            addChildBarns(farm, barns);
            workspaceController.placeControls();

            // The last step of the chain: expansion uses the stored expandedFarm, expandedBarn and
            // expandedQuotationSystemGroup only after every barn pane exists and has been placed.
            expand(expandedFarm, expandedBarn, expandedQuotationSystemGroup);
        };
        DatabaseExecutor.getInstance().submitDbTask(loadBarnsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private void addChildBarns(Farm farm, List<Barn> barns) {
        // Both loading paths call this, so every barn load is logged with its count; an empty list
        // just adds nothing.
        log.debug("Getting barn list of farm {}. {} barns(s) found", farm.getFarmName(), barns.size());
        barns.stream().forEach(barn -> {

            BarnPane barnPane = new BarnPane(workspaceController, this, stage, false);
            barnPane.readOnlyProperty().bind(readOnly);

            // set barn
            barnPane.setObject(barn);
            // Passes the stored group on so that the barn pane can expand the matching group
            // inside itself.
            barnPane.setExpandedQuotationSystemGroup(expandedQuotationSystemGroup);
            childControls.add(barnPane);
        });
    }

    /**
     * Re-reads the name and address from the current farm without touching the child panes.
     */
    @Override
    public void refresh() {
        txtFarmName.setText(getObject().getFarmName());

        AddressService addressService = ApplicationContext.getBean(AddressService.class);
        txtFarmAddress.setText(addressService.getFormattedAddress(getObject().getAddress()));
    }

    /**
     * A ServiceException is caught here: it is logged at debug level and shown to the user as a
     * localized error instead of being passed up.
     */
    public void addNewBarn() {
        try {
            workspaceController.addNewBarn(this);
        } catch (ServiceException ex) {
            log.debug(ex.getMessage(), ex);
            applicationService.showErrorDialog(resourceBundle.getString("SiteService.error.insertBarn"));
        }
    }

    /**
     * Works like addNewBarn, with the system instance name forwarded to the workspace controller.
     */
    public void addNewQuotation(String systemInstanceName) {
        try {
            workspaceController.addNewQuotation(this, systemInstanceName);
        } catch (ServiceException ex) {
            log.debug(ex.getMessage(), ex);
            applicationService.showErrorDialog(resourceBundle.getString("QuotationService.error.insertQuotation"));
        }
    }

    @Override
    public int getControlType() {
        // remove checks this kind of code on its children: any child that reports 2 blocks the
        // farm's deletion.
        return 1;
    }

    @Override
    public double getWorkspaceHeight() {
        // The 40.0 is the caption row and is always counted. Example: an expanded farm with
        // children of heights 100 and 60 gives 40 + (100 + 20) + (60 + 20) = 240, and the same
        // farm collapsed gives 40.
        if (isExpanded()) {
            return 40.0 + calculateHeight();
        }
        return 40.0;
    }

    /**
     * Returns the sum of all the heights of the child controls plus the box spacing between all the child controls.
     * 
     * @return the sum of all the heights of the child controls  plus the vSpace
     */
    private double calculateHeight() {
        // Each child adds its own height plus 20, including the last one, so n children add 20 × n
        // of spacing.
        double height = 0;
        for (WorkspaceControl control : childControls) {
            height += control.getWorkspaceHeight() + 20.0;
        }

        return height;
    }

    @Override
    protected String getSceneFile() {
        return "fxml/site/farmPane.fxml";
    }

    @Override
    protected ContainerEditControl getContainerEditControl() {
        return farmEditPane;
    }

    @Override
    protected void onSetSelected(boolean selected) {
        // Clearing first leaves exactly one state class on each node. The caption pane gets one of
        // four classes, chosen by whether the tile is selected and whether it is expanded.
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
    protected void onEditPaneExpand(boolean expanded) {
        // Adds the active text class to the name and address while the edit pane is open, and
        // removes it when it closes.
        if (expanded) {
            txtFarmName.getStyleClass().add("bralador-titled-pane-text-active");
            txtFarmAddress.getStyleClass().add("bralador-titled-pane-text-active");
        } else {
            txtFarmName.getStyleClass().remove("bralador-titled-pane-text-active");
            txtFarmAddress.getStyleClass().remove("bralador-titled-pane-text-active");
        }
    }

    @Override
    public void disposeReferences() {
        weak.dispose();
    }

    @Override
    public void remove() {
        // Nothing changes unless the user confirms the delete warning.
        if (applicationService.showConfirmDialog(resourceBundle.getString("farm.warning.deleteFarm"))) {
        	// Children may not have been loaded yet, so they are fetched synchronously here to
        	// make sure the type check below sees all of them.
        	if(!childrenLoaded)
        		loadChildren();
        	
            for (WorkspaceControl control : childControls) {
            	// A single child of type 2 stops the deletion with an error, and the farm is left
            	// as it was.
            	if(control.getControlType()==2){
            		applicationService.showErrorDialog(resourceBundle.getString("farm.error.cannotDeleteFarm"));
            		return;
            	}
			}
            try {
                // The service call comes first. If it throws a ServiceException, the tile stays in
                // the workspace and only the error dialog appears.
                siteService.removeFarm(getObject());
                workspaceController.removeControlFromWorkspace(this);
                // The farm object is still available after removal and supplies its id to the
                // synchronize progress window, together with the fixed code 19.
                AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 19, getObject().getId())
                        .withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                        .show();
            } catch (ServiceException ex) {
                log.debug(ex.getMessage(), ex);
                applicationService.showErrorDialog(resourceBundle.getString("SiteService.error.deleteFarm"));
            }
        }
    }
    
    @Override
    public void loadChildren() {
    	log.debug("Loading children from database");
    	
    	// The flag is set before the queries, so a later remove does not load the children a
    	// second time.
    	childrenLoaded = true;
    	
    	QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
    	// Unlike loadAndProcessChildren, these service calls run synchronously on the calling
    	// thread, and no system group panes are created.
    	List<Quotation> quotations = quotationService.getFarmQuotations(getObject());
    	addChildQuotations(quotations);

    	List<Barn> barns = siteService.getBarns(getObject());
    	addChildBarns(getObject(), barns);
    	workspaceController.placeChildren(this);
    }
    
    @Override
    public int getQuotationLastPosition() {
    	// The result is the child count minus the inherited quotationsSize. For example, 5
    	// children with quotationsSize 2 give 3.
    	return childControls.size() - quotationsSize;
    }
    
    public void setExpandedBarn(Barn expandedBarn) {
    	// Stored for the expand call that runs after barns have loaded.
    	this.expandedBarn = expandedBarn;
    }
    
    public void setExpandedQuotationSystemGroup(QuotationSystemGroup expandedQuotationSystemGroup) {
        // Used both by the final expand and by every BarnPane created in addChildBarns.
        this.expandedQuotationSystemGroup = expandedQuotationSystemGroup;
    }

    @Override
    public String toString() {
        // Calls getWorkspaceHeight, so the text includes the children's heights whenever the tile
        // is expanded.
        return "FarmPane{" +
                "farm=" + getObject() +
                ", expanded=" + isExpanded() +
                ", selected=" + isSelected() +
                ", containerEditControlLoaded=" + isContainerEditControlLoaded() +
                ", childrenLoaded=" + isChildrenLoaded() +
                ", readOnly=" + isReadOnly() +
                ", workspaceHeight=" + getWorkspaceHeight() +
                ", alignment=" + StackPane.getAlignment(this) +
                ", margin=" + StackPane.getMargin(this) + 
                ", quotationsSize=" + quotationsSize + 
                childControlsString() +
                '}';
    }
}
