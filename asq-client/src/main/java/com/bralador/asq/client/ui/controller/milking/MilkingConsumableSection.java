/*
 * Builds one consumable section of the milking subsystems tab. Each section holds a caption column
 * and a column of asset edit rows for one consumable entity type, with headings chosen from the
 * type name and the additional and replacement-kit flags. setConsumableEntityType fills the
 * headings, then addAssetEditPane or add appends a caption and a row together and grows
 * sectionHeight by 40 per row. remove takes both off and queues the row, and updateBaseAssets
 * later drops its asset from the parent group before pushing every remaining row's edits.
 * Validation, persistence, price and problem checks fold over every row in allAssetEditPanes.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.enumeration.InstallationTypeEnum;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.DimensionValues;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.controller.AssetEditPane;
import com.bralador.asq.client.ui.controller.AssetEditPaneBuilder;
import com.bralador.asq.client.ui.controller.ConsumableSection;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.NumericUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingConsumableSection extends AbstractForm implements ConsumableSection {

    /**
     * Fixed width and full height of each caption box; hiding a caption drops its height to zero
     * but keeps the width.
     */
    private static final double CAPTION_PANE_WIDTH = 270;
    private static final double CAPTION_PANE_HEIGHT = 40;

    private final MilkingSubsystemsTab parentSubsystemsTab;

    /**
     * Both flags are fixed at construction: they select headings in fillDetails and are passed to
     * the group when add creates a new consumable.
     */
    private final Boolean additional;

    private final Boolean replacementKit;

    /**
     * One entry per consumable type, holding the latest row added for it; remove deletes the entry
     * only while it still maps to the removed row.
     */
    private final Map<ConsumableType, AssetEditPane> assetEditPanes = new HashMap<>();

    /**
     * Holds every pane appended to the container, in insertion order.
     */
    private final List<AssetEditPane> allAssetEditPanes = new ArrayList<>();

    /**
     * Every caption created for a type, so toggleConsumablTypeCaption can hide or show all of them
     * at once.
     */
    private final Map<ConsumableType, List<StackPane>> assetEditPaneCaptions = new HashMap<>();

    /**
     * Rows taken off the screen whose assets are still in the group; updateBaseAssets removes
     * those assets and empties this list.
     */
    private final List<AssetEditPane> removedAssetEditPanes = new ArrayList<>();

    /**
     * Total row height: 40 is added per row and subtracted per removed row, and getSectionHeight
     * adds a fixed 75 on top.
     */
    private Double sectionHeight = 0d;

    @FXML
    private VBox consumableAssetContainer;

    @FXML
    private VBox consumableTypeCaptionContainer;

    @FXML
    private Text txtArticleNumber;

    @FXML
    private Text txtFirstDeliveryDate;

    @FXML
    private Text txtCount;

    @FXML
    private Text txtHeading;

    @FXML
    private Text txtUom;

    /**
     * Stays in the layout only for cartridge sections on a CMS system that are not replacement
     * kits; fillDetails removes it otherwise.
     */
    @FXML
    private AsqCheckBoxControl chkUseCartridgeSmtKit;

    private ConsumableEntityType consumableEntityType;

    /**
     * Heights captured in initialize and used to restore the section when it is unhidden.
     */
    private DimensionValues originalHeightValues;

    public MilkingConsumableSection(MilkingSubsystemsTab parentSubsystemsTab, boolean additional, boolean replacementKit) {
        super("fxml/milking/consumableSection.fxml");
        this.parentSubsystemsTab = parentSubsystemsTab;
        this.additional = additional;
        this.replacementKit = replacementKit;
        // The parent tab and flags are stored before the layout is loaded.
        loadFxml();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Captured after the base initialization, so these are the heights set by the loaded
        // layout.
        originalHeightValues = new DimensionValues(getMinHeight(), getPrefHeight(), getMaxHeight());
        // Hiding zeroes all three heights as well as visibility, so the hidden section takes no
        // space in its parent; unhiding restores the captured heights.
        weak.addChangeListener(hiddenProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                setVisible(false);
                setMinHeight(0);
                setPrefHeight(0);
                setMaxHeight(0);
            } else {
                setVisible(true);
                setMinHeight(originalHeightValues.getMinumumValue());
                setPrefHeight(originalHeightValues.getPreferredValue());
                setMaxHeight(originalHeightValues.getMaximumValue());
            }
        });
    }

    public ConsumableEntityType getConsumableEntityType() {
        return consumableEntityType;
    }

    public void setConsumableEntityType(ConsumableEntityType consumableEntityType) {
        this.consumableEntityType = consumableEntityType;
        // Headings depend on the type name, so they are refreshed each time the type is set; a
        // null type skips the headings but still removes the checkbox.
        fillDetails();
        log.debug("section height = {}", sectionHeight);
    }

    private void fillDetails() {
        // Stays false in every case except a cartridge section that is not a replacement kit on a
        // CMS system, which alone keeps the checkbox.
        var isEntityCmsCartridges = false;
        if (null != consumableEntityType) {
            // Type names other than these five leave the labels as loaded.
            switch (consumableEntityType.getTypeName()) {
                case "liner" -> {
                    txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.liners"));
                    txtCount.setText("");
                    txtUom.setText("");
                    setTextFirstDeliveryDateLabelAndListener();
                }
                case "cartridge" -> {
                    // For example, replacementKit false on a CMS system gives true and keeps the
                    // checkbox, while the replacement kit section on the same system gives false
                    // even though the checkbox listener below is still set up.
                    isEntityCmsCartridges = !replacementKit && parentSubsystemsTab.isCmsMilkingSystem();
                    String headingKey = replacementKit
                            ? "SubsystemsConsumableSubsection.label.heading.cartridgeAndTube"
                            : "SubsystemsConsumableSubsection.label.heading.cartridges";
                    txtHeading.setText(resourceBundle.getString(headingKey));
                    txtUom.setText("");
                    txtCount.setText(resourceBundle.getString("subsystemsEditPane.label.deliverFirst"));
                    setTextFirstDeliveryDateLabelAndListener();
                    if (parentSubsystemsTab.isCmsMilkingSystem()) {
                        initUseCartridgeSmtKitChangeListener();
                    }
                }
                case "tube" -> {
                    if (additional) {
                        txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.additionalTubes"));
                        txtCount.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.countOrLength"));
                    } else {
                        txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.tubes"));
                        txtCount.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.countOrLengthPerMilkingUnit"));
                    }
                    setTextFirstDeliveryDateLabelAndListener();
                }
                case "filter" -> {
                    txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.milkFilters"));
                    txtCount.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.socksPerSession"));
                    // The filter count caption spans two grid columns and wraps at 170.
                    GridPane.setColumnSpan(txtCount, 2);
                    txtCount.setWrappingWidth(170);
                    txtUom.setText("");
                }
                // The oil case leaves the unit and first-delivery-date labels as loaded.
                case "oil" -> {
                    txtHeading.setText(resourceBundle.getString("subsystemsEditPane.label.subsystemConsumables"));
                    txtCount.setText(resourceBundle.getString("subsystemsEditPane.label.consumption"));
                }
            }
        }

        if (!isEntityCmsCartridges) {
            getChildren().remove(chkUseCartridgeSmtKit);
        }

    }

    /**
     * Each asset gets its own caption and row, appended together, so captions and rows share
     * positions, which remove relies on. The row's ordinal is the number of rows already present,
     * so the first asset gets 0 and is also flagged as first.
     */
    public void addAssetEditPane(AssetModel asset) {
        // add consumable caption
        addConsumableTypeCaption(asset.getConsumableType());

        // add asset edit pane
        AssetEditPane assetEditPane = AssetEditPaneBuilder.create()
                .withParentTab(parentSubsystemsTab)
                .withConsumableSection(this)
                .withAssetOrdnum(consumableAssetContainer.getChildren().size())
                .setFirst(consumableAssetContainer.getChildren().isEmpty())
                .withAsset(asset)
                .build();
        assetEditPane.load();
        // Keyed by consumable type, so adding a second asset of the same type replaces the earlier
        // map entry, and lookups by type find the latest pane. The checks below go through every
        // pane, as the container keeps every row.
        assetEditPanes.put(asset.getConsumableType(), assetEditPane);
        allAssetEditPanes.add(assetEditPane);
        if (assetEditPane.hasProblems()) {
            log.debug("Group has problem asset");
        }
        // Fixed row height, matching the 40 added to sectionHeight below.
        assetEditPane.getPane().setPrefHeight(40);
        consumableAssetContainer.getChildren().add(assetEditPane.getPane());

        sectionHeight += 40;
    }

    /**
     * Restripes the rows, and is called after add and remove.
     */
    public void applyStyles() {
        // create a new list of visible panes
        List<Node> visibleNodes = new ArrayList<>();
        // Only children that are AssetEditPane instances are considered. Each has all its style
        // classes cleared, hidden ones included, and only unhidden ones get a stripe class back.
        for (Node node : consumableAssetContainer.getChildren()) {
            if (node instanceof AssetEditPane assetEditPane) {
                if (!assetEditPane.isHidden()) {
                    visibleNodes.add(node);
                }
                node.getStyleClass().clear();
            }
        }
        // apply the styles to the panes in the new list
        for (int i = 0; i < visibleNodes.size(); i++) {
            Node node = visibleNodes.get(i);
            // Visible rows alternate by their position among visible rows, starting with even:
            // rows 0, 1, 2 get even, odd, even, and a lone visible row gets even.
            if (visibleNodes.size() == 1) {
                node.getStyleClass().add("asq-asset-edit-pane-even");
                break;
            }
            if (NumericUtils.isEven(i)) {
                node.getStyleClass().add("asq-asset-edit-pane-even");
            } else {
                node.getStyleClass().add("asq-asset-edit-pane-odd");
            }
        }
    }

    private void addConsumableTypeCaption(ConsumableType consumableType) {
        Text txtName = new Text();
        txtName.setText(consumableType.getName().toUpperCase());
        txtName.setStyle("-fx-fill: #000;");
        txtName.getStyleClass().add("bralador-edit-pane-caption");
        StackPane.setAlignment(txtName, Pos.CENTER_LEFT);

        StackPane paneCaption = new StackPane();
        paneCaption.setPrefSize(CAPTION_PANE_WIDTH, CAPTION_PANE_HEIGHT);
        paneCaption.setMaxSize(CAPTION_PANE_WIDTH, CAPTION_PANE_HEIGHT);
        paneCaption.setMinSize(CAPTION_PANE_WIDTH, CAPTION_PANE_HEIGHT);
        paneCaption.getChildren().add(txtName);
        VBox.setMargin(paneCaption, new Insets(0, 0, 0, 10));
        consumableTypeCaptionContainer.getChildren().add(paneCaption);

        List<StackPane> paneCaptionList;
        // Captions accumulate per type, as a type can appear in several rows.
        if (assetEditPaneCaptions.containsKey(consumableType)) {
            paneCaptionList = assetEditPaneCaptions.get(consumableType);
        } else {
            paneCaptionList = new ArrayList<>();
            assetEditPaneCaptions.put(consumableType, paneCaptionList);
        }
        paneCaptionList.add(paneCaption);
    }

    /**
     * Pending removals come first: the assets of rows removed since the last call are taken out of
     * the parent group, then each remaining row writes its edits into its base asset.
     */
    public void updateBaseAssets() {
        for (AssetEditPane removedAssetEditPane : removedAssetEditPanes) {
            AssetModel assetModel = removedAssetEditPane.getAssetModel();
            parentSubsystemsTab.getGroup().removeConsumable(assetModel);
        }
        removedAssetEditPanes.clear();

        // update all existing base assets
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            assetEditPane.updateBaseAsset();
        }
    }

    /**
     * True for an empty section, and false as soon as one row is not persisted.
     */
    @Override
    public boolean isPersisted() {
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            if (!assetEditPane.isPersisted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * False for an empty section, and true as soon as one row has problems.
     */
    public boolean hasProblems() {
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            if (assetEditPane.hasProblems()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for an empty section, and false as soon as one row lacks prices.
     */
    public boolean hasPrices() {
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            if (!assetEditPane.hasPrices()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isInputValid() {
        boolean isValid = true;
        // Each row's validation runs before the results are combined, so every row is checked even
        // after one fails, and the combined result is stored in formValid.
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            boolean isAssetValid = assetEditPane.isInputValid();
            isValid = isValid && isAssetValid;
        }
        formValid.set(isValid);
        return formValid.get();
    }

    public Boolean isAdditional() {
        return additional;
    }

    public Boolean getReplacementKit() {
        return replacementKit;
    }

    /**
     * Null entries are skipped.
     */
    public void refreshComponentCompatibilityLists() {
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            if (assetEditPane != null) {
                assetEditPane.refreshCompatibilityList();
            }
        }
    }

    public Map<ConsumableType, AssetEditPane> getAssetEditPanes() {
        return assetEditPanes;
    }

    public List<AssetEditPane> getAllAssetEditPanes() {
        return allAssetEditPanes;
    }

    /**
     * Returns the latest row added for the type, cast to the milking row class, or null when no
     * row is mapped.
     */
    public MilkingAssetEditPane getAssetEditPane(ConsumableType consumableType) {
        return (MilkingAssetEditPane) assetEditPanes.get(consumableType);
    }

    /**
     * Row heights plus a fixed 75; for example, three rows give 120 + 75 = 195.
     */
    public final Double getSectionHeight() {
        return sectionHeight + 75;
    }

    /**
     * Creates the consumable in the parent group with this section's additional and
     * replacement-kit flags, then adds its caption and row, resizes the parent workspace and
     * restripes.
     */
    @Override
    public void add(ConsumableType consumableType) {
        AssetModel assetModel = parentSubsystemsTab.getGroup().addConsumable(null, consumableType, additional, false, replacementKit);
        addAssetEditPane(assetModel);
        parentSubsystemsTab.adjustWorkspaceHeight();
        applyStyles();
    }

    @Override
    public void remove(AssetEditPane assetEditPane) {
        AssetModel assetModel = assetEditPane.getAssetModel();
        // The two-argument remove leaves the entry alone when it already points to a later row of
        // the same type.
        assetEditPanes.remove(assetModel.getConsumableType(), assetEditPane);
        allAssetEditPanes.remove(assetEditPane);
        // The index is read before the row is removed, so it names the caption at the same
        // position; if the row is not found, the first caption is removed instead.
        int paneIndex = consumableAssetContainer.getChildren().indexOf(assetEditPane.getPane());
        consumableAssetContainer.getChildren().remove(assetEditPane.getPane());
        // The caption at the removed pane's position is taken off, so captions and rows shrink
        // together by one entry.
        consumableTypeCaptionContainer.getChildren().remove(paneIndex >= 0 ? paneIndex : 0);
        // The asset stays in the group until updateBaseAssets runs.
        removedAssetEditPanes.add(assetEditPane);

        sectionHeight -= 40;

        parentSubsystemsTab.adjustWorkspaceHeight();
        applyStyles();
    }

    /**
     * Applies to every caption created for the type; hiding keeps the width and zeroes the height,
     * so the remaining captions close up.
     */
    public void toggleConsumablTypeCaption(ConsumableType consumableType, boolean hidden) {
        List<StackPane> captionPaneList = assetEditPaneCaptions.get(consumableType);
        for (StackPane captionPane : captionPaneList) {
            if (hidden) {
                captionPane.setVisible(false);
                captionPane.setMinSize(CAPTION_PANE_WIDTH, 0);
                captionPane.setPrefSize(CAPTION_PANE_WIDTH, 0);
                captionPane.setMaxSize(CAPTION_PANE_WIDTH, 0);
            } else {
                captionPane.setVisible(true);
                captionPane.setMinSize(CAPTION_PANE_WIDTH, CAPTION_PANE_HEIGHT);
                captionPane.setPrefSize(CAPTION_PANE_WIDTH, CAPTION_PANE_HEIGHT);
                captionPane.setMaxSize(CAPTION_PANE_WIDTH, CAPTION_PANE_HEIGHT);
            }
        }
    }

    /**
     * Merges every row's unpriced items into one set, so an item missing a price in several rows
     * appears once.
     */
    public Set<PricedEntityModel> getItemsWithoutPrice() {
        Set<PricedEntityModel> result = new HashSet<>();
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            result.addAll(assetEditPane.getItemsWithoutPrice());
        }
        return result;
    }

    /**
     * Sets the date column heading from the parent's current installation type, then keeps it in
     * step with the installation type combo box.
     */
    private void setTextFirstDeliveryDateLabelAndListener() {
        setTextFirstDeliveryDateLabel(parentSubsystemsTab.getInstallationType());
        addInstallationTypeListener();
    }

    private void addInstallationTypeListener() {
        weak.addChangeListener(parentSubsystemsTab.getComboInstallationType().selectedItemProperty(), (observable, oldValue, newValue) ->
                setTextFirstDeliveryDateLabel(newValue.getType()));
    }

    /**
     * The existing installation type shows the last-replacement-date heading; any other type, or
     * null, shows the first-delivery-date heading.
     */
    private void setTextFirstDeliveryDateLabel(Integer installationType) {
        if (installationType != null && installationType.equals(InstallationTypeEnum.EXISTING.getType())) {
            txtFirstDeliveryDate.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.lastReplacementDate"));
        } else {
            txtFirstDeliveryDate.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.firstDeliveryDate"));
        }
    }

    /**
     * Does nothing when the parent tab has no kit setting; otherwise the checkbox and the count
     * column start from that value.
     */
    private void initUseCartridgeSmtKitChangeListener() {
        Boolean useCartridgeSmtKit = parentSubsystemsTab.getUseCartridgeSmtKit();
        if (useCartridgeSmtKit != null) {
            // set initial value
            chkUseCartridgeSmtKit.setSelected(useCartridgeSmtKit);
            chkUseCartridgeSmtKit.setVisible(true);
            // hide count column
            txtCount.setVisible(useCartridgeSmtKit);

            weak.addChangeListener(chkUseCartridgeSmtKit.selectedProperty(), (observable, oldValue, newValue) -> {
                // Only true-to-false and false-to-true flips are acted on; changes from or to null
                // are ignored.
                if (Boolean.TRUE.equals(oldValue) && Boolean.FALSE.equals(newValue)) {
                    toggleConsumableCartridgeAndTubeHidden(true);
                } else if (Boolean.FALSE.equals(oldValue) && Boolean.TRUE.equals(newValue)) {
                    toggleConsumableCartridgeAndTubeHidden(false);
                }
            });
        }
    }

    /**
     * hidden is true when the kit is unchecked: the count column is hidden, the parent's kit
     * setting becomes false, and hidden is passed to the parent's row toggle.
     */
    private void toggleConsumableCartridgeAndTubeHidden(boolean hidden) {
        // hide or unhide count column
        txtCount.setVisible(!hidden);
        // set field useCartridgeSmtKit including in Cartridge&Tube section, Cartridge and Tube section
        parentSubsystemsTab.setUseCartridgeSmtKit(!hidden);
        // set field useCartridgeSmtKit in the asset edit pane
        parentSubsystemsTab.toggleAssetEditPaneConsumableCartridgeAndTubeHidden(hidden);
        // Unchecking calls the parent's cartridge first-delivery-date update. Checking turns the
        // parent's deliver-first setting on and applies it through two calls with different flag
        // combinations.
        if (hidden) {
            parentSubsystemsTab.updateAssetEditPaneCartridgeFirstDeliveryDate();
        } else {
            parentSubsystemsTab.setUseCartridgeDeliveryFirst(true);
            parentSubsystemsTab.toggleAssetEditPaneCartridgeDeliveryFirst(true, false, true);
            parentSubsystemsTab.toggleAssetEditPaneCartridgeDeliveryFirst(false, true, true);
        }
    }
}
