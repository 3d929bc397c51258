/*
 * Shows one quotation group of milking assets: its name, its total price, a group warning icon,
 * and a list of component and consumable rows drawn by the inner cell class. fillDetails resets
 * the header and flags mixed VMS support contracts. It then builds the row list from subsystems
 * and consumables and runs cached compatibility and service-interval checks on installed assets.
 * Checks whose asset flag is still 0 are sent as tasks to the shared DatabaseExecutor. Their
 * success handlers write flag 1 or 2 back on the asset and raise a warning icon through
 * PlatformHelper.run. The list is filled only when the executor reports its work complete, and
 * cells rerun the compatibility checks and push any row warning up to the group icon.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.mapping.ServiceLinkMapping;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.LinerService;
import com.bralador.asq.client.service.milking.TubeService;
import com.bralador.asq.client.ui.controller.AbstractGroupPane;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadSfcsTask;
import com.bralador.asq.database.concurrency.VerifyAssetCompatibilityTask;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingGroupPane extends AbstractGroupPane<AssetModel> {
    /**
     * This constant defines minimum number of vms instances in the selected
     * herd in order to have large herd milk transportation to be compatible
     */
    public static final int MIN_VMS_INSTANCES_FOR_LHTM = 2;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Cells are instances of the inner AssetModelCell, so drawing a row can reach the group
        // warning icon and the verification methods of this pane.
        this.listView.setCellFactory(list -> new AssetModelCell());
    }
    
    @Override
    public final String getSceneFile() {
        return "fxml/groupPane.fxml";
    }

    /**
     * Fills the details of the pane, like group name, total price and assets
     */
    @Override
    protected final void fillDetails() {
        // Rows are collected here and handed to the list view only by the work-completed listener
        // at the end, after the queued database checks have had their chance to run.
        final List<AssetModel> groupAssetModels = new ArrayList<>();
        // Header fields and the warning are cleared first, so a null group leaves an empty header
        // rather than the previous group's values.
        txtGroupName.setText("");
        txtTotal.setText("");
        imgGroupWarn.setVisible(false);

        // No rows and no listener are set up for a null group, so the list view keeps whatever
        // items it already has.
        if(group == null){
            return;
        }

        txtGroupName.setText(group.getName());  
        //for the VMS group, warn if the VMS instances have different support contract types
        if(Utils.isInstanceKeyFound("Grouping VMS", group.getId())){
            //hovedgruppe
            Long referenceSupportContractTypeId = null;
            // The first instance with a support contract type id becomes the reference, and
            // instances before it are skipped. Any later instance with a type whose id differs
            // raises the warning; for ids 3, 3, 5 the third one warns. Instances without a type
            // are ignored.
            for(VmsInstanceModel vmsInstance : group.getQuotation().getVmsInstances()) {
                VmsSupportContractType supportContractType = vmsInstance.getSupportContractType();
                if(referenceSupportContractTypeId == null) {
                    if(supportContractType != null && supportContractType.getId() != null) {
                        referenceSupportContractTypeId = supportContractType.getId();
                    }
                    // continue keeps the reference instance from being compared with itself.
                    continue;
                }
                if(supportContractType != null && !referenceSupportContractTypeId.equals(supportContractType.getId())){
                    imgGroupWarn.setVisible(true);
                }
            }
        }

        if(group.getTotalSum(true) != null) {
            log.debug("Quotation group sum {}", group.getTotalSum(true));
            // The VMS group total also includes the first group keyed as VMS options, whose sum is
            // taken with false instead of true. A total of 1000 plus an options sum of 250 shows
            // 1250. Because of the break, only that first matching group is added.
            if(Utils.isInstanceKeyFound("Grouping VMS", group.getId())) {
                BigDecimal totalSum = group.getTotalSum(true);
                for(GroupModel otherGroup : group.getQuotation().getGroups()) {
                    if(Utils.isInstanceKeyFound("Grouping VMS Options", otherGroup.getId())) {
                        BigDecimal otherGroupSum = otherGroup.getTotalSum(false);
                        totalSum = totalSum.add(otherGroupSum);
                        break;
                    }
                }
                txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(totalSum));
            } else {
                txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(true)));
            }
        }

        // Written by every claw or shell component below, so the last one processed decides
        // whether consumables are filtered for cartridge mode.
        boolean isCartridgeModeEnabled = false;

        //iterate over all subsystems
        for (SubsystemTreeSection section : group.getSubsystemTreeSections()) {
            final SubsystemModel subsystemModel = section.getRoot().getSubsystem();
            log.debug("found subsystem = {}", subsystemModel);
            // Starts from the subsystem's compatibility. Once an installed component with a
            // translation is found, it stays true for the rest of that subsystem's assets, so only
            // earlier assets of an incompatible subsystem are left out.
            boolean showSubsystem = isCompatibleSubsystem(subsystemModel);

            // iterate all assets
            for (AssetModel asset : subsystemModel.getAssets()) {
                log.debug("found asset = {}", asset);
                if(asset.isComponentInstalled()) {
                    final Component newComponent = asset.getComponent();
                    final Long assetSubsystemId = asset.getSubsystem().getId(); 
                    if (Utils.isInstanceKeyFound("Subsystem Claw", assetSubsystemId) 
                            || Utils.isInstanceKeyFound("Subsystem Shell", assetSubsystemId)) {                
                        final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
                        final List<ConsumableComponentCompatibility> cartridgeToClawOrShellCompatibilities = consumableService
                                .getCartridgeCompatibilitiesForComponent(newComponent.getId(), asset.getGroup().getId());
                        // A claw or shell uses cartridges only when at least one cartridge
                        // compatibility exists for its component in this group; the choice is
                        // stored on the component itself.
                        isCartridgeModeEnabled =  !CollectionUtils.isEmpty(cartridgeToClawOrShellCompatibilities);
                        newComponent.setUseCartridges(isCartridgeModeEnabled);            
                    }

                    // Only installed components with a translation count as chosen: they make the
                    // subsystem visible and are checked.
                    if (!Utils.isTranslationEmpty(newComponent)) {
                        showSubsystem = true;
                        // Once the group warning is showing, further per-asset checks are skipped,
                        // since they can only set the same icon.
                        if (!imgGroupWarn.isVisible()) {
                            checkComponent(subsystemModel, asset);
                        }
                    } 
                }
                if (showSubsystem) {
                    groupAssetModels.add(asset);
                }
            }
        }

        // walk the consumables
        for (AssetModel asset : group.getConsumables()) {
            log.debug("found asset = {}", asset);

            // The negated voluntary flag and the cartridge mode decide whether a consumable row is
            // listed. Installed consumables are checked even when their row is not listed.
            Boolean voluntary = group.getQuotation().isVoluntary();
            boolean showConsumableInDetails = Utils.isShowConsumableBasedOnSelectedClawOrShell(!voluntary, 
                    isCartridgeModeEnabled, asset);
            if (showConsumableInDetails) {
                groupAssetModels.add(asset);
            }
            if(asset.isConsumableInstalled()) {
                log.debug("Found installed asset for consumable = {}", asset);
                checkConsumable(asset);
            }
        }   
        // The listener from an earlier fill is removed, so only the newest row list is applied.
        if(dataLoadedListener != null){
            DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
        }
            dataLoadedListener = new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {                
                    if(newValue) {
                        // The listener removes itself on the first true value, so each fill
                        // applies its rows once. The list view update goes through
                        // PlatformHelper.run, the same path the task handlers use for UI changes.
                        DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
                        PlatformHelper.run( () -> {
                            listView.setItems( FXCollections.observableList( groupAssetModels ) );
                        });
                    }   
                }       
            };
        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
        
    }
    private boolean isCompatibleSubsystem(SubsystemModel subsystemModel) {
        // Only the large herd transport subsystem in a voluntary quotation has its compatibility
        // recomputed and stored on the model. With MIN_VMS_INSTANCES_FOR_LHTM at 2, one VMS
        // instance makes it incompatible and two or more make it compatible. Other subsystems keep
        // their stored flag.
        if(subsystemModel.getName().equals("Large Herd Milk Transport") && subsystemModel.getGroup().getQuotation().isVoluntary()) {
            subsystemModel.setCompatible(subsystemModel.getGroup().getQuotation().getVmsInstances().size() >= MIN_VMS_INSTANCES_FOR_LHTM);
        }
        return subsystemModel.isCompatible();
    }

    /**
     * Flags on the asset cache results: 0 means not yet checked, 1 passed and 2 failed, and any
     * other value throws IllegalStateException. The compatibility check runs first, and the
     * service-interval check runs only while no warning is showing.
     */
    private void checkComponent(SubsystemModel subsystemModel, AssetModel asset) {
        if(!subsystemModel.isCompatible()) {
            imgGroupWarn.setVisible(true);
        } 

        if (!imgGroupWarn.isVisible()) {      
            log.debug("assetModel.getCompatibleFlag() = {}", asset.getCompatibleFlag());
            switch(asset.getCompatibleFlag()) {
            case 0:
                // Only submits a database task; any warning appears later, so the interval check
                // below still runs in this pass.
                verifyComponentCompatibility(asset, imgGroupWarn);
                break;
            case 1:
                //no action
                break;
            case 2:
                imgGroupWarn.setVisible(true);
                break;
            default:
                throw new IllegalStateException();
            }    
        }

        if(!imgGroupWarn.isVisible()) {
            log.debug("assetModel.getAssetRequestIntervalFlag() = {}", asset.getRequestIntervalFlag());
            switch(asset.getRequestIntervalFlag()) {
            case 0:
                loadAndProcessServiceTasks(asset);
                break;
            case 1:
                //no action
                break;
            case 2:
                imgGroupWarn.setVisible(true);
                break;
            default:
                throw new IllegalStateException();           
            }
        }
    }
    /**
     * Runs VerifyAssetCompatibilityTask for the asset and, on success, caches the result in the
     * compatible flag. Later fills and cell redraws then take the 1 or 2 branch instead of
     * querying again. warnIndicator is the group icon or a row icon, depending on the caller.
     */
    private void verifyComponentCompatibility(AssetModel asset, ImageView warnIndicator) {
        final VerifyAssetCompatibilityTask verifyComponentCompatibilityTask = new VerifyAssetCompatibilityTask();
        verifyComponentCompatibilityTask.setAssetModelCriteria(asset);
        final EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                // The task value is true when the asset is incompatible.
                Boolean isIncompatible = verifyComponentCompatibilityTask.getValue();
                if(!isIncompatible){
                    asset.setCompatibleFlag(1);
                } else {
                    asset.setCompatibleFlag(2);              
                } 
                if(isIncompatible) {
                    log.debug("Component {} is incompatible", asset.getComponent());               
                    PlatformHelper.run( () -> {
                        warnIndicator.setVisible(true);
                    });
                }
            }   
        };
        DatabaseExecutor.getInstance().submitDbTask(verifyComponentCompatibilityTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    /**
     * Uses the same flag handling as checkComponent, then a wear check: the requested number of
     * milkings must not exceed the replacement interval of a liner or tube.
     */
    private void checkConsumable(AssetModel asset) {
        if (!imgGroupWarn.isVisible()) {
            log.debug("asset.getAssetCompatibleFlag() for consumable = {}", asset.getCompatibleFlag());
            switch(asset.getCompatibleFlag()) {
            case 0:
                verifyConsumableCompatibility(asset, imgGroupWarn);
                break;
            case 1:
                //no action
                break;
            case 2:
                imgGroupWarn.setVisible(true);
                break;
            default:
                throw new IllegalStateException();  
            } 
        }

        if (!imgGroupWarn.isVisible()) {
            final Consumable consumable = asset.getConsumable();
            if(consumable != null) {
                Integer recommendedMilkings = null;
                try{
                    // Only liner and tube consumables have a recommended interval; other types
                    // leave recommendedMilkings null and skip the comparison.
                    if("liner".equals(consumable.getConsumableEntityTypeName())) {
                        LinerService service = new LinerService();
                        Liner liner = service.getLiner(consumable.getId());
                        recommendedMilkings = liner.getLinerReplaceFrequency();
                    }
                    if("tube".equals(consumable.getConsumableEntityTypeName())) {
                        TubeService service = new TubeService();
                        Tube tube = service.getTube(consumable.getId());
                        recommendedMilkings = tube.getTubeMaxInterval();
                    }
                } catch (ServiceException e) {
                    // A service failure is logged and treated as no recommendation, so it raises
                    // no warning.
                    log.error(e.getMessage(), e);
                }

                // Warns only when both numbers exist and the request is larger. 3000 requested
                // against 2500 recommended warns, while 2500 against 2500 does not.
                if(! (recommendedMilkings == null || asset.getRequestedMilkingsNumber() == null) 
                        && asset.getRequestedMilkingsNumber().compareTo(recommendedMilkings) > 0) {
                    imgGroupWarn.setVisible(true);
                } 
            }
        }
    }
    private void verifyConsumableCompatibility(AssetModel asset, ImageView warnIndicator) {
        // The indicator is hidden until the task reports. From checkConsumable this happens only
        // while the group icon is already hidden, and a cell has just hidden its row icon before
        // calling.
        warnIndicator.setVisible(false);
        final VerifyAssetCompatibilityTask verifyConsumableCompatibilityTask = new VerifyAssetCompatibilityTask();
        verifyConsumableCompatibilityTask.setAssetModelCriteria(asset);
        final EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                Boolean isIncompatible = verifyConsumableCompatibilityTask.getValue();
                if(!isIncompatible){
                    asset.setCompatibleFlag(1);
                } else {
                    asset.setCompatibleFlag(2);              
                }
                if(isIncompatible) {
                    log.debug("Consumable {} is incompatible", asset.getConsumable());
                    PlatformHelper.run( () -> {
                        warnIndicator.setVisible(isIncompatible);
                    });
                } 
            }   
        };
        DatabaseExecutor.getInstance().submitDbTask(verifyConsumableCompatibilityTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();        
    }
    
    /**
     * Loads the service tasks for the asset and stores them on the model. The request interval
     * flag is set to 1, or to 2 at the first task with problems, which also shows the group
     * warning.
     */
    private void loadAndProcessServiceTasks(AssetModel asset) { 
        final LoadSfcsTask sfcsTask = new LoadSfcsTask();
        sfcsTask.setAssetModelCriteria(asset);   
        EventHandler<WorkerStateEvent> successEventHandler = new EventHandler<WorkerStateEvent>() { 
            @Override
            public void handle(WorkerStateEvent t) {
                List<Sfc> sfcs = sfcsTask.getValue();
                // The loaded Sfc list is stored on the asset, which hands it back as the SfcModel
                // objects read by the loop below.
                asset.setSfcModels(sfcs);

                asset.setRequestIntervalFlag(1);
                for(SfcModel sfc : asset.getSfcModels()) {
                    //setting incompatible, if there are tasks with issues
                    if(sfc.hasProblems()) {
                        log.debug("Component {} has issues with service tasks", asset.getComponent());
                        asset.setRequestIntervalFlag(2);
                        //display warn icon when there are issues
                        PlatformHelper.run(() -> {
                            imgGroupWarn.setVisible(true);
                        });
                        // One problem task is enough; the rest are not examined.
                        break;
                    }
                }
            }
        };
        DatabaseExecutor.getInstance().submitDbTask(sfcsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }
    
    /**
     * AssetModel ListCell displays the data in the layout:
     *
     * <pre>
     * +----------------------------------------
     * |         Subsystem or consumable type | 8 |
     * |         Component or consumable name | 1 |
     * |                       Qty| 2 |
     * +----------------------------------------
     *
     * 1 = Subsystem name(upper case), Component name(upper case), Consumable type (upper case), Consumable name(upper case), Consumable quantity
     * 2 = Component / consumable quantity
     * 8 = support contract type with color red/grey/blue
     * </pre>
     */
    class AssetModelCell extends ListCell<AssetModel> {
        /** The pane for non empty cells, which is exemplified at the top
         * of the cell declaration comment. */
        private final StackPane pane = new StackPane();
        /** The pane for empty cells */
        private final StackPane emptyPane = new StackPane();

        /** The Text for the subsystem or consumable type */
        private final Text txtSubSystemOrConsumableType = new Text();

        /** The Text for the component or consumable name */
        private final Text txtComponentOrConsumableName = new Text();

        /**
         * The Text for displaying the support contract type of the component or consumables
         */
        private final Label lblSupportContractType = new Label();

        /** The Text for displaying the quantity of the assets */
        private final Text txtQuantity = new Text();

        /**
         * The ImageView for the warning icon. It is placed if there
         * is an alert for the assetModel
         */
        private final ImageView imgWarn;

        /**
         * Creates a new AssetModelListCell
         */
        public AssetModelCell() {
            super();
            // All children sit in one StackPane. The two texts stack at the top left, 3 and 18
            // pixels down. Quantity, warning icon and support label share the right edge at
            // margins of 5, 30 and 40 pixels.
            StackPane.setAlignment(txtSubSystemOrConsumableType, Pos.TOP_LEFT);
            StackPane.setMargin(txtSubSystemOrConsumableType, new Insets(3, 0, 0, 5));

            StackPane.setAlignment(txtComponentOrConsumableName, Pos.TOP_LEFT);
            StackPane.setMargin(txtComponentOrConsumableName, new Insets(18, 0, 0, 5));

            StackPane.setAlignment(lblSupportContractType, Pos.CENTER_RIGHT);
            StackPane.setMargin(lblSupportContractType, new Insets(0, 40, 0, 0));

            StackPane.setAlignment(txtQuantity, Pos.CENTER_RIGHT);
            StackPane.setMargin(txtQuantity, new Insets(0, 5, 0, 0));

            pane.setPrefSize(300, 35);
            // The empty pane has the same 300 by 35 size, so blank rows keep the height of filled
            // ones.
            emptyPane.setPrefSize(300, 35);
            // The label is capped at 85 by 35. Longer contract names wrap and then end in an
            // ellipsis, with the full name in the tooltip set by updateLabelText.
            lblSupportContractType.setPrefSize(85, 35);
            lblSupportContractType.setMaxSize(85, 35);
            lblSupportContractType.setWrapText(true);
            lblSupportContractType.setTextOverrun(OverrunStyle.ELLIPSIS);

            txtSubSystemOrConsumableType.getStyleClass().add("group-pane-column-subsystem-text");
            txtComponentOrConsumableName.getStyleClass().add("group-pane-column-component-text");
            lblSupportContractType.getStyleClass().add("group-pane-column-support-type-text");
            txtQuantity.getStyleClass().add("group-pane-column-component-text");

            imgWarn = new ImageView();
            imgWarn.setImage(new Image("/img/alert-16.png", 16, 16, true, true));
            imgWarn.setVisible(false);

            StackPane.setAlignment(imgWarn, Pos.CENTER_RIGHT);
            StackPane.setMargin(imgWarn, new Insets(0, 30, 0, 0));

            pane.getChildren().addAll(txtSubSystemOrConsumableType, txtComponentOrConsumableName, 
                    lblSupportContractType, txtQuantity, imgWarn);
        }

        @Override
        public void updateItem(AssetModel item, boolean empty) {
            super.updateItem(item, empty);
            // Empty rows get the blank pane rather than no graphic, because a reused cell would
            // otherwise keep showing its previous row.
            if (empty) {
                clearContent();
            } else {
                addContent(item);
            }
        }

        /**
         * Clears any text or graphic from the {@code AssetModelCell}
         */
        private void clearContent() {
            setText(null);
            setGraphic(emptyPane);
        }

        /**
         * Adds the text and graphic for the AssetModel to the {@code AssetModelCell}
         *
         * @param asset the asset model to add to the cell
         */
        private void addContent(AssetModel asset) {
            setText(null);

            // reset css class
            lblSupportContractType.getStyleClass().removeAll("label-boxed-rectangle-red", "label-boxed-rectangle-grey", "label-boxed-rectangle-blue");


            // Cells are reused, so the colour classes were removed above before one is added
            // again. Type 1 rows show a component of a subsystem and type 2 rows a consumable; any
            // other type blanks every field.
            switch (asset.getAssetType()) {
            case 1:
                final GroupModel group = asset.getGroup();
                final SubsystemModel subsystem = asset.getSubsystem();

                txtSubSystemOrConsumableType.setText(subsystem.getName().toUpperCase()); //$NON-NLS-1$
                final Component newComponent = asset.getComponent();
                if (!Utils.isTranslationEmpty(newComponent)) {                    
                    txtComponentOrConsumableName.setText(newComponent.getName().toUpperCase());
                    imgWarn.setVisible(false);
                    // Flag 0 starts the same verification as fillDetails, but with this row's
                    // icon. Flag 1 and unknown values leave the icon hidden here, while
                    // checkComponent throws on unknown values.
                    switch(asset.getCompatibleFlag()) {
                    case 0:
                        verifyComponentCompatibility(asset, imgWarn);
                        break;
                    case 2:
                        imgWarn.setVisible(true);
                        break;
                    default:
                        break;
                    }

                    // A row warning is copied to the group icon, so a failed check seen while
                    // drawing also marks the whole group.
                    if(imgWarn.isVisible()) {
                        PlatformHelper.run(() -> {
                            imgGroupWarn.setVisible(true);
                        });
                    }

                    if(Utils.isInstanceKeyFound("Grouping VMS", group.getId()) 
                            && Utils.isInstanceKeyFound("Subsystem VMS", subsystem.getId())) {
                        //subsystem label in group pane is vms.
                        //get quotation group and search for support contract type in instances.
                        VmsInstanceModel vmsInstance = asset.getQuotation().findVmsInstance(asset.getAssetOrdnum());
                        if(vmsInstance != null && vmsInstance.isSupportContract()) {
                            if(vmsInstance.isPremiumContract()) {
                                lblSupportContractType.getStyleClass().add("label-boxed-rectangle-red");
                            } else if(VmsUtils.isVmsInstanceStandard(vmsInstance)) {
                                lblSupportContractType.getStyleClass().add("label-boxed-rectangle-grey");
                            } else if(VmsUtils.isVmsInstancePlus(vmsInstance)) {
                                lblSupportContractType.getStyleClass().add("label-boxed-rectangle-blue");
                            }
                            updateLabelText(lblSupportContractType, vmsInstance.getSupportContractType().getName(), true);
                        } else {
                            resetLabelText(lblSupportContractType);
                        }
                    } else if (ServiceLinkMapping.getInstance().isPremiumServiceLinkEnabledForSubsystem(group.getId(), subsystem.getId())){
                        List<VmsInstanceModel> vmsInstances = asset.getVmsInstances();
                        // Only a single linked instance can mark the row. With none or several
                        // linked instances, the label text is cleared.
                        if(!CollectionUtils.isEmpty(vmsInstances) && vmsInstances.size() == 1) {
                            VmsInstanceModel vmsInstance = vmsInstances.get(0);
                            if(vmsInstance != null && vmsInstance.isPremiumContract()) {
                                lblSupportContractType.getStyleClass().add("label-boxed-rectangle-red");
                                updateLabelText(lblSupportContractType, vmsInstance.getSupportContractType().getName(),  true);
                            } else {
                                resetLabelText(lblSupportContractType);
                            }
                        } else {
                            resetLabelText(lblSupportContractType);
                        }
                    } else {
                        resetLabelText(lblSupportContractType);
                    }
                } else {
                    txtComponentOrConsumableName.setText("");
                    imgWarn.setVisible(false);
                    resetLabelText(lblSupportContractType);
                }
                if (asset.getQuantity() != null) {
                    txtQuantity.setText(StringUtils.convertBigDecimal(asset.getQuantity(), 0));
                } else {
                    txtQuantity.setText("");
                }
                break;
            case 2:
                ConsumableType consumableType = asset.getConsumableType();

                txtSubSystemOrConsumableType.setText(consumableType.getName().toUpperCase() ); //$NON-NLS-1$

                Consumable newConsumable = asset.getConsumable();
                if (!Utils.isTranslationEmpty(newConsumable)) {
                    txtComponentOrConsumableName.setText(newConsumable.getName().toUpperCase());
                    imgWarn.setVisible(false);

                    switch(asset.getCompatibleFlag()) {
                    case 0:
                        verifyConsumableCompatibility(asset, imgWarn);
                        break;
                    case 2:
                        imgWarn.setVisible(true);
                        break;
                    default:
                        break;
                    }                  

                    if(imgWarn.isVisible()){
                        PlatformHelper.run(() -> {
                            imgGroupWarn.setVisible(true);
                        });                    
                    }

                } else {
                    txtComponentOrConsumableName.setText("");
                    imgWarn.setVisible(false);
                }

                if (asset.getConsumableQuantity() != null) {
                    txtQuantity.setText(StringUtils.convertBigDecimal(asset.getConsumableQuantity(), 0));
                } else {
                    txtQuantity.setText("");
                }
                // Consumable rows never show a support contract label.
                resetLabelText(lblSupportContractType);
                break;
            default:
                txtSubSystemOrConsumableType.setText("");
                txtComponentOrConsumableName.setText("");
                resetLabelText(lblSupportContractType);
                txtQuantity.setText("");
                imgWarn.setVisible(false);
                break;
            }
            setGraphic(pane);
        }

        /**
         * Also drops the tooltip, so a reused cell does not show the previous row's contract name
         * on hover.
         */
        private void resetLabelText(Label label) {
            label.setText("");
            label.setTooltip(null);
        }
        private void updateLabelText(Label label, String text, boolean convertToUpperCase) {
            // Null or empty text is set unchanged; otherwise it is upper-cased in the user's
            // locale. The tooltip keeps the original spelling, so 'Premium' shows as 'PREMIUM'
            // with a 'Premium' tooltip.
            String labelText = StringUtils.isEmpty(text) || !convertToUpperCase ? 
                    text : text.toUpperCase(AsqLocale.getUserLocale());
            label.setText(labelText);
            label.setTooltip(new Tooltip(text));
        }   
    }
    
}
