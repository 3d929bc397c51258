package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.Workspace;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.site.AddressService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.WorkspaceLayoutManager;
import com.bralador.asq.client.ui.controller.cooling.CoolingSystemPane;
import com.bralador.asq.client.ui.controller.feeding.FeedingSystemPane;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.ui.controller.site.BarnPane;
import com.bralador.asq.client.ui.controller.site.CustomerMainPane;
import com.bralador.asq.client.ui.controller.site.FarmPane;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Site;

import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class WorkspaceController extends AbstractController {

    /**
     * Built during construction, before initialize() runs, so it gets this controller while
     * workspace and the services are still null.
     */
    private final WorkspaceLayoutManager workspaceLayoutManager = new WorkspaceLayoutManager(this);
    /**
     * The control displayed in the workspace.
     */
    private final CustomerMainPane customerControl = new CustomerMainPane(this, getStage());

    /**
     * The workspace.
     */
    protected Workspace workspace;

    private SiteService siteService;

    private QuotationService quotationService;

    private ApplicationService applicationService;

    private boolean teamWorkspace;

    /**
     * The content of the workspace i.e. the dynamically created controls.
     */
    @FXML
    private AnchorPane anchorPane;

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);
        // Must come before setContents(), which reads the workspace. resolveWorkspace() is
        // protected, so subclasses can supply a different workspace here.
        workspace = resolveWorkspace();
        siteService = ApplicationContext.getBean(SiteService.class);
        quotationService = ApplicationContext.getBean(QuotationService.class);
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Runs last because it needs the services above and the FXML-injected anchorPane. JavaFX
        // injects @FXML fields before it calls initialize().
        setContents();
    }

    /**
     * By default this is the workspace of the current user session singleton.
     */
    protected Workspace resolveWorkspace() {
        return UserSession.getInstance().getWorkspace();
    }

    /**
     * Set the contents of the workspace afresh.
     */
    private void setContents() {
        // If present display the customer in the workspace.
        if (workspace.getActiveCustomer() != null) {
            // With no active customer, nothing is added to anchorPane and teamWorkspace stays
            // false.
            final Customer activeCustomer = workspace.getActiveCustomer();
            log.debug("opening customer with id=" + activeCustomer.getId() + " in workspace");
            // Set the ReadOnly state.
            teamWorkspace = workspace.isReadOnly();
            customerControl.setReadOnly(workspace.isReadOnly());
            customerControl.setObject(activeCustomer);
            // Anchoring all four sides at 1.0 stretches the stack pane to fill anchorPane with a
            // one-pixel margin.
            AnchorPane.setTopAnchor(customerControl.getStackPane(), 1.0);
            AnchorPane.setLeftAnchor(customerControl.getStackPane(), 1.0);
            AnchorPane.setRightAnchor(customerControl.getStackPane(), 1.0);
            AnchorPane.setBottomAnchor(customerControl.getStackPane(), 1.0);
            // Hand the pending notification over to the customer control.
            customerControl.setNotification(workspace.getNotification());
            // Cleared after the hand-over so the same notification is not passed on again when the
            // contents are set afresh.
            workspace.setNotification(null);

            // Attached only after read-only state, object, anchors and notification are set, so
            // the pane is configured before it enters the scene.
            anchorPane.getChildren().add(customerControl.getStackPane());
        }
    }

    public CustomerMainPane getParentControl() {
        return customerControl;
    }

    @Override
    public void afterShow() {
        applicationService.hideStatusMessage();
    }

    /**
     * Creates a new farm and adds the new farm pane to the customer pane.
     *
     * @return The newly created farm pane.
     */
    public final FarmPane addNewFarm(boolean expanded) throws ServiceException {

        // Get the parent customer for the new farm.
        final Customer customer = customerControl.getObject();

        // Create a new, empty Address for the farm.
        final AddressService addressService = ApplicationContext.getBean(AddressService.class);
        final Address address = addressService.createEmptyAddress();

        // Create a new farm entity
        final Farm farm = new Farm(address, customer);
        // The default name is a localized prefix followed by the current date and time.
        farm.setFarmName(resourceBundle.getString("CustomerMainPane.text.newFarm") + " "
                + ExtendedStringUtils.convertDateTime(new Date()));
        // Add a contact to the farm and set the default values
        final Contact contact = farm.addContact();
        contact.setContactFirstName(resourceBundle.getString("ContactEditPane.text.newContactFirstName"));
        contact.setContactLastName(resourceBundle.getString("ContactEditPane.text.newContactLastName"));

        // If this throws ServiceException, no progress window, pane or placement follows.
        siteService.addNewFarm(farm);

        // The progress window is keyed by farm.getId(), so it is opened only after
        // siteService.addNewFarm(farm). It uses the application's current stage, not this
        // controller's stage.
        AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 12,
                farm.getId()).withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                .show();

        // Create the farm control and add it to the workspace.
        final FarmPane farmPane = new FarmPane(this, customerControl, stage, expanded);
        farmPane.setObject(farm);

        // Add the new farm to the customer control and put it on the first position.
        customerControl.getChildControls().add(farmPane);
        // Index 0 puts the new farm first under the customer. It is registered in
        // getChildControls() before placement.
        workspaceLayoutManager.placeChild(customerControl, farmPane, 0);

        return farmPane;
    }


    /**
     * Creates a new barn and adds the new barn pane to the parent pane and place it correctly.
     *
     * @return The newly created barn pane.
     */
    public final BarnPane addNewBarn(WorkspaceControl parent, boolean expanded) throws ServiceException {

        // Get the parent farm for the new barn.
        final Farm farm = (Farm) parent.getObject();

        // Create a new, empty Address for the barn.
        final AddressService addressService = ApplicationContext.getBean(AddressService.class);
        final Address address = addressService.createEmptyAddress();

        // Create a new barn entity
        final Barn barn = new Barn(address, farm);
        barn.setBarnName(resourceBundle.getString("FarmPane.text.newBarn"));
        // Only the location carries the timestamp. Every new barn gets the same name.
        barn.setBarnLocation(resourceBundle.getString("FarmPane.text.newLocation") + " "
                + ExtendedStringUtils.convertDateTime(new Date()));
        // Add a contact to the barn and set the default values
        final Contact contact = barn.addContact();
        contact.setContactFirstName(resourceBundle.getString("ContactEditPane.text.newContactFirstName"));
        contact.setContactLastName(resourceBundle.getString("ContactEditPane.text.newContactLastName"));

        // Must precede the progress window, which reads barn.getId().
        siteService.addNewBarn(barn);

        AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 13,
                barn.getId()).withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                .show();

        // Create the barn control and add it to the workspace.
        final BarnPane barnPane = new BarnPane(this, parent, getStage(), expanded);
        barnPane.setObject(barn);

        // Add the new barn to the farm control and put it on the first position.
        parent.getChildControls().add(barnPane);
        // Index 0 puts the new barn first under its farm.
        workspaceLayoutManager.placeChild(parent, barnPane, 0);

        return barnPane;
    }


    /**
     * Creates a new barn and adds the new barn pane to the parent pane, loading and expanding the parent if needed.
     */
    public final void addNewBarn(WorkspaceControl parent) throws ServiceException {


        // Existing children are loaded before the new barn is added, so it joins the loaded list.
        // The parent is expanded only afterwards, so the new barn is visible once it opens.
        if (!parent.isChildrenLoaded()) {
            parent.loadChildren();
            addNewBarnToControl(parent);
            parent.setExpanded(Boolean.TRUE);
        } else {
            addNewBarnToControl(parent);
        }
    }

    /**
     * Same steps as addNewBarn(parent, expanded), but the pane is always created collapsed and
     * nothing is returned.
     */
    private void addNewBarnToControl(WorkspaceControl parent) throws ServiceException {
        // Get the parent farm for the new barn.
        final Farm farm = (Farm) parent.getObject();

        // Create a new, empty Address for the barn.
        final AddressService addressService = ApplicationContext.getBean(AddressService.class);
        final Address address = addressService.createEmptyAddress();

        // Create a new barn entity
        final Barn barn = new Barn(address, farm);
        barn.setBarnName(resourceBundle.getString("FarmPane.text.newBarn"));
        barn.setBarnLocation(resourceBundle.getString("FarmPane.text.newLocation") + " "
                + ExtendedStringUtils.convertDateTime(new Date()));
        // Add a contact to the barn and set the default values
        final Contact contact = barn.addContact();
        contact.setContactFirstName(resourceBundle.getString("ContactEditPane.text.newContactFirstName"));
        contact.setContactLastName(resourceBundle.getString("ContactEditPane.text.newContactLastName"));

        siteService.addNewBarn(barn);

        AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(), 13,
                barn.getId()).withTitle(applicationService.getResourceBundle().getString("SynchronizeProgressWindow.title"))
                .show();

        // Create the barn control and add it to the workspace.
        final BarnPane barnPane = new BarnPane(this, parent, getStage(), false);
        barnPane.setObject(barn);

        // Add the new barn to the farm control and put it on the first position.
        parent.getChildControls().add(barnPane);
        workspaceLayoutManager.placeChild(parent, barnPane, 0);
    }


    /**
     * Add new quotation to the parent control (Site).
     *
     * @param parent             Parent control.
     * @param systemInstanceName name of the system instance.
     * @throws ServiceException exception not catch.
     */
    private void addNewQuotationToControl(WorkspaceControl parent, String systemInstanceName) throws ServiceException {
        // The parent must hold a Site, otherwise the cast throws ClassCastException.
        Site site = (Site) parent.getObject();
        // The quotation is created through the service before the name is matched, so this call
        // runs for every name, including ones the switch rejects.
        final Quotation quotation = quotationService.addNew(systemInstanceName, site, resourceBundle);
        // Only the three exact literals below are accepted. A null name throws
        // NullPointerException here at the latest.
        switch (systemInstanceName) {
            case "System Milking":
                final MilkingQuotation milking =
                        QuotationBuilder.create().withSystemInstanceName(systemInstanceName).withQuotation(quotation)
                                .buildMilking();
                final MilkingSystemPane milkingSystemPane = new MilkingSystemPane(this, parent, getStage());
                milkingSystemPane.setObject(milking);
                parent.addChildSystemControl(milkingSystemPane);
                // Placed at the parent's quotation last position after the child is registered
                // with addChildSystemControl.
                workspaceLayoutManager.placeChild(parent, milkingSystemPane, parent.getQuotationLastPosition());
                break;
            case "System Feeding":
                final FeedingQuotation feeding =
                        QuotationBuilder.create().withSystemInstanceName(systemInstanceName).withQuotation(quotation)
                                .buildFeeding();
                final FeedingSystemPane feedingSystemPane = new FeedingSystemPane(this, parent, getStage());
                feedingSystemPane.setObject(feeding);
                parent.addChildSystemControl(feedingSystemPane);
                workspaceLayoutManager.placeChild(parent, feedingSystemPane, parent.getQuotationLastPosition());
                break;
            case "System Cooling":
                final CoolingQuotation cooling = QuotationBuilder.create().withSystemInstanceName(systemInstanceName)
                        .withQuotation(quotation).buildCooling();
                final CoolingSystemPane coolingSystemPane = new CoolingSystemPane(this, parent, getStage());
                coolingSystemPane.setObject(cooling);
                parent.addChildSystemControl(coolingSystemPane);
                workspaceLayoutManager.placeChild(parent, coolingSystemPane, parent.getQuotationLastPosition());
                break;
            default:
                throw new IllegalStateException("Invalid system!");
        }

    }


    /**
     * Add quotation in the parent control (Site).
     *
     * @param parent    Parent control where quotation will be add.
     * @param quotation Quotation to add.
     */
    public final void addNewQuotation(WorkspaceControl parent, QuotationModel quotation) {
        // Any other QuotationModel type, or null, falls through every instanceof check and is
        // silently ignored.
        if (quotation instanceof MilkingQuotation) {
            final MilkingSystemPane milkingSystemPane = new MilkingSystemPane(this, parent, getStage());
            milkingSystemPane.setObject((MilkingQuotation) quotation);
            parent.addChildSystemControl(milkingSystemPane);
            workspaceLayoutManager.placeChild(parent, milkingSystemPane, parent.getQuotationLastPosition());
        } else if (quotation instanceof FeedingQuotation) {
            final FeedingSystemPane feedingSystemPane = new FeedingSystemPane(this, parent, getStage());
            feedingSystemPane.setObject((FeedingQuotation) quotation);
            parent.addChildSystemControl(feedingSystemPane);
            workspaceLayoutManager.placeChild(parent, feedingSystemPane, parent.getQuotationLastPosition());
        } else if (quotation instanceof CoolingQuotation) {
            final CoolingSystemPane coolingSystemPane = new CoolingSystemPane(this, parent, getStage());
            coolingSystemPane.setObject((CoolingQuotation) quotation);
            parent.addChildSystemControl(coolingSystemPane);
            workspaceLayoutManager.placeChild(parent, coolingSystemPane, parent.getQuotationLastPosition());
        }
    }


    /**
     * Same load-then-expand order as addNewBarn(parent).
     */
    public final void addNewQuotation(WorkspaceControl parent, String systemInstanceName) throws ServiceException {
        if (!parent.isChildrenLoaded()) {
            parent.loadChildren();
            addNewQuotationToControl(parent, systemInstanceName);
            parent.setExpanded(Boolean.TRUE);
        } else {
            addNewQuotationToControl(parent, systemInstanceName);
        }
    }


    /**
     * parentPosition only sets where the pane goes in the parent's child list. Layout placement
     * still uses getQuotationLastPosition().
     */
    public final void addRenewalQuotation(WorkspaceControl parent, QuotationModel quotation, int parentPosition) {

        if (quotation instanceof MilkingQuotation) {
            final MilkingSystemPane milkingSystemPane = new MilkingSystemPane(this, parent, getStage());
            milkingSystemPane.setObject((MilkingQuotation) quotation);
            parent.addChildSystemControl(milkingSystemPane, parentPosition);
            workspaceLayoutManager.placeChild(parent, milkingSystemPane, parent.getQuotationLastPosition());
        } else if (quotation instanceof FeedingQuotation) {
            final FeedingSystemPane feedingSystemPane = new FeedingSystemPane(this, parent, getStage());
            feedingSystemPane.setObject((FeedingQuotation) quotation);
            parent.addChildSystemControl(feedingSystemPane, parentPosition);
            workspaceLayoutManager.placeChild(parent, feedingSystemPane, parent.getQuotationLastPosition());
        } else if (quotation instanceof CoolingQuotation) {
            final CoolingSystemPane coolingSystemPane = new CoolingSystemPane(this, parent, getStage());
            coolingSystemPane.setObject((CoolingQuotation) quotation);
            parent.addChildSystemControl(coolingSystemPane, parentPosition);
            workspaceLayoutManager.placeChild(parent, coolingSystemPane, parent.getQuotationLastPosition());
        }

    }

    public void updateRenewalExpandCache(Long originalContractQuotationId, final boolean expanded) {
        // The cache change alone is not shown until the full relayout that follows.
        workspaceLayoutManager.updateRenewalExpandCache(originalContractQuotationId, expanded);
        workspaceLayoutManager.layoutControls();
    }

    /**
     * Place the controls on the workspace.
     */
    public final void placeControls() {
        log.debug("calling placeControls()...");
        // Delegates entirely to the layout manager. No layout pass is requested here.
        workspaceLayoutManager.placeControls();
    }

    /**
     * @param parent parent control.
     */
    public final void placeChildren(WorkspaceControl parent) {
        log.debug("calling placeChildren({})", parent);
        workspaceLayoutManager.placeChildren(parent);
    }

    /**
     * Lay out the controls of the workspace.
     */
    public final void layoutControls() {
        log.debug("calling layoutControls()...");
        workspaceLayoutManager.layoutControls();
    }

    /**
     * Call this method to indicate that you changed the prefHeight of a control after the last run of
     * controller.layoutControls().
     */
    public final void requestLayoutControls() {
        log.debug("calling requestLayoutControls() ...");
        // Lays out the whole main tab pane, not just this workspace.
        applicationService.getMainSceneController().getMainTabPane().layout();
    }

    /**
     * Remove the control from the workspace.
     *
     * @param control WorkspaceControl to remove.
     */
    public final void removeControlFromWorkspace(WorkspaceControl control) {
        // Selection is cleared before removal so the workspace never keeps the removed control
        // selected.
        workspace.setSelectedControl(null); // Reset the selected control.
        workspaceLayoutManager.removeControl(control);
        // Relayout after removal so the remaining controls move into the freed space.
        layoutControls();
    }

    /**
     * Clear the workspace.
     */
    public final void clearControls() {
        // Unlike removeControlFromWorkspace(), this neither resets the selection nor lays out
        // again.
        workspaceLayoutManager.clearControls();
    }

    public final boolean isTeamWorkspace() {
        return teamWorkspace;
    }

    public final void setAutoScrollDisable(boolean disable) {
        // Acts on the customer pane's scroll pane, which exists even when no customer was shown.
        customerControl.getScrollPane().setAutoScrollDisable(disable);
    }
}
