/*
 * Builds one asset section of a multi-asset editor as a grid of asset edit panes, where a subclass
 * places the panes for the root subsystem node taken from the owning MultiAssetSection. Most
 * section-wide queries (validity, persistence, prices, warnings, base-asset updates) walk the grid
 * children and combine the answers of each AssetEditPane found there. The assetEditPane map
 * records which panes belong to which tree node, and subclasses maintain it through the add, find
 * and remove helpers. Changing the asset ordnum walks the whole subsystem tree before the stored
 * ordnum is replaced, because the walk looks assets up by the old number.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeNode;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.ui.controller.milking.DualAssetEditPane;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.Constants;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractAssetSection extends AbstractComponent implements AssetSection {

    protected final MultiAssetSection multiSection;
    protected final boolean first;
    /**
     * Panes per subsystem tree node; a node can map to an empty list when it was registered with a
     * null pane.
     */
    protected final Map<SubsystemTreeNode, List<AssetEditPane>> assetEditPane = new HashMap<>();
    /**
     * Filled only by hasValidResult, which clears it first, so it holds the warnings of the latest
     * check.
     */
    protected final List<String> warnings = new ArrayList<>();
    protected Integer assetOrdnum;
    protected Double sectionHeight = 0d;
    protected Integer rowIndex = 0;
    protected AssetEditPane rootPane;
    @FXML
    protected GridPane gridPane;
    @FXML
    protected StackPane root;

    /**
     * fillDetails runs inside this constructor, so a subclass's placeRootAssetEditPane executes
     * before the subclass's own field initializers and constructor body.
     */
    public AbstractAssetSection(MultiAssetSection multiSection, Integer assetOrdnum, boolean first) {
        this.multiSection = multiSection;
        this.assetOrdnum = assetOrdnum;
        this.first = first;
        fillDetails();
    }

    /**
     * Places panes only when the multi section has a root node; otherwise sectionHeight stays at
     * its initial 0.
     */
    private void fillDetails() {
        SubsystemTreeNode rootNode = this.multiSection.getRootNode();
        if(rootNode != null)
            placeRootAssetEditPane();
        log.debug("section height = {}", sectionHeight);
    }

    @Override
    public final Double getSectionHeight() {
        return sectionHeight;
    }

    @Override
    public String getSceneFile() {
        return "fxml/assetSection.fxml";
    }

    protected abstract void placeRootAssetEditPane();

    /**
     * Default of 0 for subclasses that do not compute a height.
     */
    protected int getCurrentSectionHeight(boolean isRootHeight) {
        return 0;
    }

    @Override
    public final Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    @Override
    public final void setAssetOrdnum(Integer newAssetOrdnum) {
        SubsystemTreeNode rootNode = this.multiSection.getRootNode();
        // The recursion must run before the field is overwritten, since updateAssetOrdnum finds
        // each asset by the current this.assetOrdnum.
        updateAssetOrdnum(rootNode, newAssetOrdnum);
        assetOrdnum = newAssetOrdnum;
    }

    @Override
    public HBox buildHBoxSubsystemName(SubsystemModel subsystem, boolean isChild) {
        Text txtName = getSubSystemText(subsystem.getName());
        Optional<ImageView> imageView = this.buildImageView(subsystem.getAdditionalInformation());
        // With an info icon the name and icon are spaced 5 apart; without one the box holds only
        // the text.
        HBox hBox = imageView.map(view -> new HBox(5d, txtName, view)).orElseGet(() -> new HBox(txtName));
        hBox.setAlignment(Pos.CENTER_LEFT);
        this.initHBoxInsets(hBox, isChild);
        return hBox;
    }

    protected void initHBoxInsets(HBox hBox, boolean isChild) {
        // Only the left margin is set: 20 for child subsystems and 10 for top-level ones.
        GridPane.setMargin(hBox, new Insets(0,0,0, (isChild ? 20d : 10d)));
    }

    /**
     * Returns an icon only when the subsystem has non-empty additional information; the text is
     * shown as its tooltip.
     */
    private Optional<ImageView> buildImageView(String additionalInformation) {
        if (!StringUtils.isEmpty(additionalInformation)) {
            Image image = new Image("/img/info-32.png", 16, 16, true, true);
            ImageView imgInfo = new ImageView(image);
            imgInfo.setFitWidth(16);
            imgInfo.setFitHeight(16);
            imgInfo.setPreserveRatio(true);
            imgInfo.setPickOnBounds(true);
            AsqTooltipControl info = new AsqTooltipControl(additionalInformation, true);
            AsqTooltipControl.install(imgInfo, info);
            return Optional.of(imgInfo);
        }

        return Optional.empty();
    }

    private Text getSubSystemText(String subSystemName) {
        Text txtName = new Text();
        txtName.setStyle("-fx-fill: #000;");
        txtName.getStyleClass().add("bralador-edit-pane-caption");
        // The caption is shown in upper case, so a name like "Pump" appears as "PUMP".
        txtName.setText(subSystemName.toUpperCase());

        return txtName;
    }

    /**
     * Depth-first walk over this node and all descendants, moving every asset found under the old
     * ordnum to the new one. For subsystems flagged for multi-selection child sections, assets
     * whose parent ordnum is the old value are re-pointed as well, so they stay attached to their
     * renumbered parent.
     */
    private void updateAssetOrdnum(SubsystemTreeNode subsystemTreeNode, Integer newAssetOrdnum) {
        SubsystemModel subsystemModel = subsystemTreeNode.getSubsystem();
        AssetModel assetModel = subsystemModel.getAsset(this.assetOrdnum);
        assetModel.setAssetOrdnum(newAssetOrdnum);
        if (Utils.isChildAssetSectionForMultiSelection(subsystemModel.getId())) {
            List<AssetModel> assetModelsForMultiSelections = subsystemModel.getAssetsByParentAssetOrdnum(this.assetOrdnum);
            if (!assetModelsForMultiSelections.isEmpty()) {
                assetModelsForMultiSelections.forEach((assetModelsForMultiSelection) -> assetModelsForMultiSelection.setParentAssetOrdnum(newAssetOrdnum));
            }
        }

        for (SubsystemTreeNode childSubsystemTreeNode : subsystemTreeNode.getChildren()) {
            updateAssetOrdnum(childSubsystemTreeNode, newAssetOrdnum);
        }
    }

    protected void applyStyles() {
        // DualAssetEditPane is tested first, so those panes lose their style classes and never get
        // an even or odd stripe.
        for (Node node : this.gridPane.getChildren()) {
            if (node instanceof DualAssetEditPane) {
                node.getStyleClass().clear();
            } else if(node instanceof AssetEditPane) {
                node.getStyleClass().clear();
                // With a single row constraint, the first AssetEditPane gets the even style and
                // the loop stops, so later nodes keep their current classes.
                if (this.gridPane.getRowConstraints().size() == 1) {
                    node.getStyleClass().add("asq-asset-edit-pane-even");
                    break;
                } else {
                    // Stripes follow the grid row index: row 2 gets the even class and row 3 the
                    // odd one.
                    int index = GridPane.getRowIndex(node);
                    if (NumericUtils.isEven(index)) {
                        node.getStyleClass().add("asq-asset-edit-pane-even");
                    } else {
                        node.getStyleClass().add("asq-asset-edit-pane-odd");
                    }
                }
            }
        }
    }

    @Override
    public final void refreshMultiSection() {
        multiSection.refreshSection(this);
    }

    @Override
    public final boolean isInputValid() {
        boolean result = true;
        for (Node node : this.gridPane.getChildren()) {
            if (node instanceof AssetEditPane) {
                // The pane check runs before the && so every pane validates even after one has
                // already failed.
                boolean isAssetPaneValid = ((AssetEditPane) node).isInputValid();
                result = result && isAssetPaneValid;
            }
        }

        return result;
    }

    @Override
    public final boolean isPersisted() {
        // Stops at the first changed pane; non-pane nodes are ignored.
        for (Node node : this.gridPane.getChildren()) {
            if (node instanceof AssetEditPane && !((AssetEditPane) node).isPersisted()) {
                log.debug("Node {} has changed!", node);
                return false;
            }
        }

        return true;
    }

    @Override
    public final void updateBaseAssets() {
        for (Node node : this.gridPane.getChildren()) {
            if (node instanceof AssetEditPane) {
                ((AssetEditPane) node).updateBaseAsset();
            }
        }
    }

    @Override
    public final boolean hasPrices() {
        for (Node node : this.gridPane.getChildren()) {
            // One pane lacking prices makes the whole section report false; an empty grid reports
            // true.
            if (node instanceof AssetEditPane && !((AssetEditPane) node).hasPrices()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean hasValidResult() {
        boolean result = true;
        this.warnings.clear();
        // Each failing pane adds a warning formatted with its component name, and every pane is
        // checked, so all failures are listed.
        for (Node node : this.gridPane.getChildren()) {
            if (node instanceof AssetEditPane) {
                boolean hasValidResult = ((AssetEditPane) node).hasValidResult();
                if (!hasValidResult) {
                    AssetModel asset = ((AssetEditPane) node).getAssetModel();
                    this.warnings.add(String.format(resourceBundle.getString("GroupEditPane.dialog.warning.negativeResults"), asset.getComponent().getName()));
                }
                result = result && hasValidResult;
            }
        }

        return result;
    }

    @Override
    public void refreshDefaultCountsForDependencyChildren(AssetModel asset) {
        SubsystemModel subsystem = asset.getSubsystem();
        log.debug("refreshDefaultCountsForDependencyChildren({} - {})", subsystem.getId(), subsystem.getName());

        GroupModel group = subsystem.getGroup();

        // The group maps a subsystem id to the ids of subsystems whose default counts depend on
        // it. Each pane in this grid whose asset belongs to one of those dependents is told to
        // recalculate; panes outside this section are not reached.
        if (group.getSubsystemDefaultCountDependencies().containsKey(subsystem.getId())) {
            Set<Long> dependentSubsystems = group.getSubsystemDefaultCountDependencies().get(subsystem.getId());
            for (Long dependentSubsystem : dependentSubsystems) {
                for (Node node : this.gridPane.getChildren()) {
                    if (node instanceof AssetEditPane assetEditPane) {

                        if (dependentSubsystem.equals(assetEditPane.getAssetModel().getSubsystem().getId())) {
                            log.debug("Will issue re-calculate command to SubSystem: {}", dependentSubsystem);
                            assetEditPane.recalculateDefaultCounts();
                        }
                    }

                }
            }
        }
    }

    @Override
    public final Node getNode() {
        return this;
    }

    @Override
    public final MultiAssetSection getMultiSection() {
        return this.multiSection;
    }

    @Override
    public AssetEditPane getRootAssetEditPane() {
        return this.rootPane;
    }

    @Override
    public ObservableList<Node> getSectionChildren() {
        // Returns null while the FXML grid has not been injected.
        if (this.gridPane != null) {
            return this.gridPane.getChildren();
        }

        return null;
    }

    @Override
    public boolean isFirst() {
        return this.first;
    }

    @Override
    public final List<String> getWarnings() {
        return this.warnings;
    }

    @Override
    public final Set<PricedEntityModel> getItemsWithoutPrice() {
        // Union of the unpriced items of every pane that reports missing prices; the set removes
        // duplicates across panes.
        Set<PricedEntityModel> result = new HashSet<>();
        for (Node node : this.gridPane.getChildren()) {
            if (node instanceof AssetEditPane pane && !pane.hasPrices()) {
                result.addAll(pane.getItemsWithoutPrice());
            }
        }

        return result;
    }

    protected final void addToAssetEditPanes(SubsystemTreeNode subsystemTreeNode, AssetEditPane assetEditPane) {
        // Creates the node's list on first use even when assetEditPane is null, so the node
        // becomes known with no panes.
        List<AssetEditPane> assetEditPanes = this.assetEditPane.computeIfAbsent(subsystemTreeNode, value -> new ArrayList<>());
        if (assetEditPane != null) {
            assetEditPanes.add(assetEditPane);
        }
    }

    /**
     * Returns null both for an unknown node and when no pane of that node holds an equal asset
     * model.
     */
    protected final AssetEditPane getFromAssetEditPanes(SubsystemTreeNode subsystemTreeNode, AssetModel assetModel) {
        List<AssetEditPane> assetEditPanes = this.assetEditPane.get(subsystemTreeNode);
        if (assetEditPanes == null) {
            return null;
        }
        return assetEditPanes.stream().filter(assetEditPane -> assetEditPane.getAssetModel().equals(assetModel)).findAny().orElse(null);
    }

    protected final void removeFromAssetEditPanes(SubsystemTreeNode subsystemTreeNode, AssetEditPane editPane) {
        List<AssetEditPane> assetEditPanes = this.assetEditPane.get(subsystemTreeNode);
        assetEditPanes.remove(editPane);

        AssetModel assetModel = editPane.getAssetModel();
        // Assets above BASIC_ASSET_ORDNUM are also dropped from the subsystem's asset list; the
        // basic asset stays in the model and only its pane is unregistered.
        if (assetModel.getAssetOrdnum() > Constants.BASIC_ASSET_ORDNUM) {
            subsystemTreeNode.getSubsystem().getAssets().remove(assetModel);
        }
    }
}
