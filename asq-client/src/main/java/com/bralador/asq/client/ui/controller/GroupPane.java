/*
 * Shows one quotation group as a header with name, total and a warning icon, above a list of the
 * asset models in its subsystems. fillDetails resets the header and walks every subsystem tree
 * section of the group to pick the assets to list. It also checks assets for problems until the
 * first warning appears. A check reads each asset's compatibility and request interval flags; when
 * the interval flag is 0 it loads the asset's service tasks through the shared DatabaseExecutor,
 * whose success handler can raise the warning later. The list is set only once the executor
 * reports all work completed, and each row is drawn by AssetModelCell, which can also raise the
 * group warning.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.SubsystemTreeSection;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadSfcsTask;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.utils.StringUtils;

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
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GroupPane extends AbstractGroupPane<AssetModel> {
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Every row of the inherited listView is rendered by an AssetModelCell.
        listView.setCellFactory(list -> new AssetModelCell());
    }

    @Override
    public final String getSceneFile() {
        return "fxml/groupPane.fxml";
    }

    @Override
    protected final void fillDetails() {

        // Built fresh on each call and captured by the listener below, so the list shown is the
        // one from the latest fill.
        final List<AssetModel> groupAssetModels = new ArrayList<>();

        // The header and warning are reset first, so a null group leaves the pane blank and a
        // warning from the previous group does not carry over.
        txtGroupName.setText("");
        txtTotal.setText("");
        imgGroupWarn.setVisible(false);

        if (group != null) {

            txtGroupName.setText(group.getName());

            // A null total leaves txtTotal empty.
            if (group.getTotalSum(true) != null) {
                log.debug("Quotation group sum {}", group.getTotalSum(true));
                txtTotal.setText(ExtendedStringUtils.formatActiveCurrencySum(group.getTotalSum(true)));
            }

            for (SubsystemTreeSection section : group.getSubsystemTreeSections()) {
                final SubsystemModel subsystemModel = section.getRoot().getSubsystem();

                // Visibility is tracked per subsystem: a compatible subsystem lists all its
                // assets, otherwise listing starts at its first installed asset with a non-empty
                // translation. Example: an incompatible subsystem with assets A (not installed), B
                // (installed, translated) and C gives B and C, but not A.
                boolean showSubsystem = subsystemModel.isCompatible();
                for (AssetModel assetModel : subsystemModel.getAssets()) {
                    if (assetModel.isComponentInstalled()) {
                        Component newComponent = assetModel.getComponent();
                        if (!Utils.isTranslationEmpty(newComponent)) {
                            showSubsystem = true;

                            // its enough if one of the entries has a warn flag
                            if (!imgGroupWarn.isVisible()) {
                                // Once the warning is visible, later assets are not checked, so
                                // their service tasks are not loaded either.
                                checkAsset(subsystemModel, assetModel);
                            }
                        }
                    }

                    if (showSubsystem) {
                        groupAssetModels.add(assetModel);
                    }
                }
            }
        }

        // The listener is built and registered on every call, replacing the one from an earlier
        // call. It unregisters itself on the first true value, so each registration fills the
        // list at most once.
        if (dataLoadedListener != null) {
            DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
        }
        // An anonymous class rather than a lambda, so it can pass itself as this when
        // unregistering.
        dataLoadedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // Remove the listener to avoid multiple calls to this one
                    DatabaseExecutor.getInstance().unregisterWorkCompletedListener(this);
                    // Fill the list only after all workers have been completed
                    PlatformHelper.run(() -> listView.setItems(FXCollections.observableList(groupAssetModels)));
                }

            }
        };

        // Register the listener, it is called once all database actions have been executed
        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);

    }

    /**
     * Flags take 0, 1 or 2, where 2 raises the group warning and any other value throws
     * IllegalStateException. An incompatible subsystem warns at once. The request interval flag is
     * read only when compatibility raised no warning.
     */
    private void checkAsset(SubsystemModel subsystemModel, AssetModel assetModel) {
        if (!subsystemModel.isCompatible()) {
            this.imgGroupWarn.setVisible(true);
        } else {
            log.debug("assetModel.getCompatibleFlag() = {}", assetModel.getCompatibleFlag());
            switch (assetModel.getCompatibleFlag()) {
                case 0:
                case 1:
                    break;
                case 2:
                    this.imgGroupWarn.setVisible(true);
                    break;
                default:
                    throw new IllegalStateException();
            }

            // Skips the interval check when the compatibility flag was 2.
            if (!imgGroupWarn.isVisible()) {
                log.debug("assetModel.getAssetRequestIntervalFlag() = {}",
                    assetModel.getRequestIntervalFlag());
                switch (assetModel.getRequestIntervalFlag()) {
                    case 0:
                        // Leaves the outcome to the asynchronous load, which sets the flag to 1 or
                        // 2 when it succeeds.
                        loadAndProcessServiceTasks(assetModel);
                        break;
                    case 1:
                        break;
                    case 2:
                        this.imgGroupWarn.setVisible(true);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }
        }
    }

    /**
     * ListView reuses cells across items, so the nodes are built once here and each updateItem
     * only changes their text and visibility.
     */
    class AssetModelCell extends ListCell<AssetModel> {

        private final StackPane pane = new StackPane();
        /**
         * Shown for empty rows, so they keep the same 300 by 35 preferred size as filled ones.
         */
        private final StackPane emptyPane = new StackPane();

        private final Text txtSubSystem = new Text();
        private final Text txtComponentName = new Text();
        private final Text txtQuantity = new Text();

        private final ImageView imgWarn;

        public AssetModelCell() {

            StackPane.setAlignment(txtSubSystem, Pos.TOP_LEFT);
            StackPane.setMargin(txtSubSystem, new Insets(3.0, 0, 0, 5.0));

            StackPane.setAlignment(txtComponentName, Pos.TOP_LEFT);
            // The top margins of 3 and 18 stack the subsystem and component names on two lines at
            // the left.
            StackPane.setMargin(txtComponentName, new Insets(18.0, 0, 0, 5.0));

            StackPane.setAlignment(txtQuantity, Pos.CENTER_RIGHT);
            StackPane.setMargin(txtQuantity, new Insets(0.0, 5.0, 0, 0));

            pane.setPrefSize(300.0, 35.0);
            emptyPane.setPrefSize(300.0, 35.0);

            txtSubSystem.getStyleClass().add("group-pane-column-subsystem-text");
            txtComponentName.getStyleClass().add("group-pane-column-component-text");
            txtQuantity.getStyleClass().add("group-pane-column-component-text");
            imgWarn = new ImageView();
            imgWarn.setImage(new Image("/img/alert-16.png", 16.0, 16.0, true, true));
            imgWarn.setVisible(false);
            StackPane.setAlignment(imgWarn, Pos.CENTER_RIGHT);
            // The 30 px right margin places the icon to the left of the quantity, which shares the
            // right edge.
            StackPane.setMargin(imgWarn, new Insets(0.0, 30.0,0,0));

            pane.getChildren().addAll(txtSubSystem, txtComponentName, txtQuantity, imgWarn);
        }

        @Override
        public void updateItem(AssetModel item, boolean empty) {
            super.updateItem(item, empty);

            if (empty) {
                clearContent();
            } else {
                addContent(item);
            }
        }

        private void clearContent() {
            setText(null);
            setGraphic(emptyPane);
        }

        /**
         * The subsystem name is always shown in upper case. The component name, quantity and
         * warning are shown only for an installed component.
         */
        private void addContent(AssetModel cell) {
            setText(null);
            txtSubSystem.setText(cell.getSubsystem().getName().toUpperCase());

            if (cell.isComponentInstalled()) {

                Component newComponent = cell.getComponent();
                if (!Utils.isTranslationEmpty(newComponent)) {
                    txtComponentName.setText(newComponent.getName().toUpperCase());

                    // Reset before the switch because the cell may still show the state of a
                    // previous item.
                    imgWarn.setVisible(false);

                    switch (cell.getCompatibleFlag()) {
                        case 0:
                        case 1:
                            break;
                        case 2:
                            imgWarn.setVisible(true);
                            break;
                        default:
                            throw new IllegalStateException();
                    }

                    if (imgWarn.isVisible()) {
                        // A cell can raise the group warning but never clears it; only fillDetails
                        // resets it.
                        PlatformHelper.run(() -> imgGroupWarn.setVisible(true));
                    }
                } else {
                    txtComponentName.setText("");
                }
                // A null quantity shows as blank text.
                if (cell.getQuantity() != null) {
                    txtQuantity.setText(StringUtils.convertBigDecimal(cell.getQuantity(), 0));
                } else {
                    txtQuantity.setText("");
                }
            } else {
                txtComponentName.setText("");
                txtQuantity.setText("");
                imgWarn.setVisible(false);
            }

            setGraphic(pane);
        }
    }

    /**
     * Submits a LoadSfcsTask filtered by this asset and starts the executor's queue at once. On
     * success it stores the loaded Sfcs on the asset and rates it.
     */
    private void loadAndProcessServiceTasks(AssetModel asset) {
        LoadSfcsTask sfcsTask = new LoadSfcsTask();
        sfcsTask.setAssetModelCriteria(asset);

        EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent event) -> {
            List<Sfc> sfcs = sfcsTask.getValue();
            asset.setSfcModels(sfcs);
            // Set to 1 before the scan. The first SfcModel with problems sets 2, raises the
            // warning and ends the loop.
            asset.setRequestIntervalFlag(1); // assume okay
            for (SfcModel sfc : asset.getSfcModels()) {
                if (sfc.hasProblems()) {
                    log.debug("Component {} has issues with service tasks", asset.getComponent());
                    asset.setRequestIntervalFlag(2);
                    PlatformHelper.run(() -> imgGroupWarn.setVisible(true));
                    break;
                }
            }
        };
        DatabaseExecutor.getInstance().submitDbTask(sfcsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }
}
