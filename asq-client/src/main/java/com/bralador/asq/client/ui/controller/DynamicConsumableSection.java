package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.controller.milking.MilkingAssetEditPane;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.utils.NumericUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Section of a group edit tab listing the consumable asset edit panes of one
 * consumable entity type.
 */
@Slf4j
public class DynamicConsumableSection extends AbstractForm
        implements ConsumableSection {

    @FXML
    private VBox consumableAssetContainer;

    @FXML
    private VBox consumableTypeCaptionContainer;

    @FXML
    private Text txtArticleNumber;

    @FXML
    private Text txtConsumption;

    @FXML
    private Text txtHeading;

    @FXML
    private Text txtUom;

    private ConsumableEntityType consumableEntityType;

    private final GroupEditTabControl parentSubsystemsTab;

    /**
     * Holds one pane per consumable type. A second asset with the same type replaces the entry
     * here, while its pane is still appended to the container.
     */
    private final Map<ConsumableType, AssetEditPane> assetEditPanes = new HashMap<>();

    /**
     * Holds every pane appended to the container, in insertion order.
     */
    private final List<AssetEditPane> allAssetEditPanes = new ArrayList<>();

    /**
     * Sum of the asset row heights, 40 per row added in addAssetEditPane. getSectionHeight adds a
     * fixed 75 on top.
     */
    private Double sectionHeight = 0D;

    public DynamicConsumableSection(GroupEditTabControl parentSubsystemsTab) {
        super("fxml/dynamicConsumableSection.fxml");
        this.parentSubsystemsTab = parentSubsystemsTab;
        loadFxml();
    }

    public ConsumableEntityType getConsumableEntityType() {
        return consumableEntityType;
    }

    public void setConsumableEntityType(ConsumableEntityType consumableEntityType) {
        this.consumableEntityType = consumableEntityType;
        // The header texts are filled again each time the entity type is set.
        fillDetails();
        log.debug("section height = {}", sectionHeight);
    }

    /**
     * Only the texts named in a case are changed. Every other text keeps its previous value, and a
     * null entity type or an unlisted type name leaves all texts untouched. The filter column span
     * and wrapping width are never undone.
     */
    private void fillDetails() {
        if (null != consumableEntityType) {
            switch (consumableEntityType.getTypeName()) {
                case "liner":
                    txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.liners"));
                    txtConsumption.setText("");
                    txtUom.setText("");
                    txtArticleNumber.setText("");
                    break;
                case "cartridge":
                    txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.cartridges"));
                    txtConsumption.setText("");
                    txtUom.setText("");
                    txtArticleNumber.setText("");
                    break;
                case "tube":
                    txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.tubes"));
                    txtConsumption.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.countOrLengthPerMilkingUnit"));
                    break;
                case "filter":
                    txtHeading.setText(resourceBundle.getString("SubsystemsConsumableSubsection.label.heading.milkFilters"));
                    txtConsumption.setText(resourceBundle.getString("SubsystemsConsumableSubsection.column.count.socksPerSession"));
                    // Lets the socks-per-session caption span two grid columns and wrap at 170
                    // rather than stay on one line.
                    GridPane.setColumnSpan(txtConsumption, 2);
                    txtConsumption.setWrappingWidth(170);
                    txtUom.setText("");
                    break;
                case "oil":
                    txtHeading.setText(resourceBundle.getString("subsystemsEditPane.label.subsystemConsumables"));
                    txtConsumption.setText(resourceBundle.getString("subsystemsEditPane.label.consumption"));
                    break;
            }
        }
    }

    /**
     * Retrieves the asset component editing rows and builds the edit pane.
     *
     * @param asset asset to be edited
     */
    public void addAssetEditPane(AssetModel asset) {
        // Captions and panes go into two separate containers in the same order, so the nth caption
        // sits beside the nth asset row.
        addConsumableTypeCaption(asset.getConsumableType());
        AssetEditPane assetEditPane = AssetEditPaneBuilder.create()
                .withAsset(asset)
                .withDynamicConsumable(true)
                .withParentTab(parentSubsystemsTab)
                .build();
        assetEditPane.load();
        assetEditPanes.put(asset.getConsumableType(), assetEditPane);
        allAssetEditPanes.add(assetEditPane);
        if (assetEditPane.hasProblems()) {
            log.debug("Group has problem asset");
        }
        // 40 matches the fixed 40 caption height, which keeps the two columns aligned.
        // sectionHeight grows by the same amount.
        assetEditPane.getPane().setPrefHeight(40);
        consumableAssetContainer.getChildren().add(assetEditPane.getPane());
        sectionHeight += 40;
    }

    /**
     * Applies the zebra row striping to the asset edit panes.
     */
    public void applyStyles() {
        for (Node node : consumableAssetContainer.getChildren()) {
            if (!(node instanceof AssetEditPane)) {
                continue;
            }
            // Clears every style class on the node, not only the stripe classes.
            node.getStyleClass().clear();
            if (consumableAssetContainer.getChildren().size() == 1) {
                node.getStyleClass().add("asq-asset-edit-pane-even");
                break;
            }
            // The position counts all children of the container and starts at zero. The first row
            // (index 0) is even, index 1 is odd, index 2 is even.
            int index = consumableAssetContainer.getChildren().indexOf(node);
            if (NumericUtils.isEven(index)) {
                node.getStyleClass().add("asq-asset-edit-pane-even");
                continue;
            }
            node.getStyleClass().add("asq-asset-edit-pane-odd");
        }
    }

    /**
     * Adds a consumable type caption to the second column above the consumable
     * asset lines. The consumable type name will be in upper case.
     *
     * @param consumableType consumable type represented as a caption
     */
    private void addConsumableTypeCaption(ConsumableType consumableType) {
        Text txtName = new Text();
        // toUpperCase() without an argument uses the default locale.
        txtName.setText(consumableType.getName().toUpperCase());
        txtName.setStyle("-fx-fill: #000;");
        txtName.getStyleClass().add("bralador-edit-pane-caption");
        StackPane.setAlignment(txtName, Pos.CENTER_LEFT);
        StackPane paneCaption = new StackPane();
        // Min, pref and max sizes are all fixed at 270 x 40, so the caption cannot grow beyond the
        // 40 height of an asset row.
        paneCaption.setPrefSize(270, 40);
        paneCaption.setMaxSize(270, 40);
        paneCaption.setMinSize(270, 40);
        paneCaption.getChildren().add(txtName);
        VBox.setMargin(paneCaption, new Insets(0D, 0D, 0D, 10D));
        consumableTypeCaptionContainer.getChildren().add(paneCaption);
    }

    public void updateBaseAssets() {
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            assetEditPane.updateBaseAsset();
        }
    }

    @Override
    public boolean isPersisted() {
        // With no panes this returns true.
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            if (!assetEditPane.isPersisted()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasProblems() {
        // With no panes this returns false.
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            if (assetEditPane.hasProblems()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPrices() {
        // Every pane must have prices. With no panes this returns true.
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
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            // Every pane is validated, even after an earlier one fails, because the check runs
            // before the results are combined. With no panes the section is valid.
            boolean isAssetValid = assetEditPane.isInputValid();
            isValid = isValid && isAssetValid;
        }
        // update the section validity
        formValid.set(isValid);    // return the updated section validity
        return formValid.get();
    }

    /**
     * Refreshes the compatibility list of the subassemblies that this
     * subassembly can be combined with. Note that the list shall be refreshed
     * each time a new subassembly becomes part of the group's scope.
     */
    public void refreshComponentCompatibilityLists() {
        for (AssetEditPane assetEditPane : allAssetEditPanes) {
            assetEditPane.refreshCompatibilityList();
        }
    }

    /**
     * Returns the map of asset edit panes belonging to this section.
     *
     * @return map of asset edit panes
     */
    public Map<ConsumableType, AssetEditPane> getAssetEditPanes() {
        // Returns the live map, so changes made by a caller also change this section's state.
        return this.assetEditPanes;
    }

    /**
     * Returns every asset edit pane of this section, also those sharing a consumable type.
     *
     * @return list of asset edit panes
     */
    public List<AssetEditPane> getAllAssetEditPanes() {
        return this.allAssetEditPanes;
    }

    /**
     * Returns the milking asset edit pane belonging to the specified
     * consumableType instance.
     *
     * @param consumableType object holding the predefined consumable type
     * @return the relative 'MilkingAssetEditPane' object or null if not present
     * in the group
     */
    public MilkingAssetEditPane getAssetEditPane(ConsumableType consumableType) {
        // Returns null when the type is absent. Throws ClassCastException if the stored pane is
        // not a MilkingAssetEditPane.
        return (MilkingAssetEditPane) assetEditPanes.get(consumableType);
    }

    public final Double getSectionHeight() {
        // Adds a fixed 75 to the rows. With three rows the result is 3 × 40 + 75 = 195.
        return sectionHeight + 75;
    }

    @Override
    public void add(ConsumableType consumableType) {
        // Panes are added only through addAssetEditPane. Calling this always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void remove(AssetEditPane assetEditPane) {
        // Always throws. Panes cannot be removed once added.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
