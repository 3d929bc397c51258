package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.component.AsqFavoriteListViewControl;
import com.bralador.asq.client.web.service.ServiceException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Label with three favorite stars. Resting the mouse on the label for OPEN_DELAY (500 ms) opens a
 * popup with the image at imagePath. The popup stays up for VISIBLE_DURATION (5000 ms), or for
 * CLOSE_DELAY (200 ms) once the mouse has left.
 */
public class PopupImageControl extends StackPane implements Initializable {
    private static final Logger LOGGER = LoggerFactory.getLogger(PopupImageControl.class);

    // Timers for handling the display of the popup information
    private final Timeline activationTimer = new Timeline();
    private final Timeline hideTimer = new Timeline();
    private final Timeline leftTimer = new Timeline();

    private static final String ASSET_POPUP_IMAGE_CONTROL_PROP_KEY = "com.bralador.asq.client.ui.controller.AssetPopupImageControl";
    private static final Duration OPEN_DELAY =  new Duration(500);      // The delay from mouse over to show
    private static final Duration VISIBLE_DURATION =  new Duration(5000);
    private static final Duration CLOSE_DELAY = new Duration(200);     // The delay from mouse left to hide
    private static final double PICTURE_SIZE = 200.0;
    private static final double PICTURE_FRAME_SIZE = PICTURE_SIZE + 50.0;
    private static final boolean HIDE_ON_EXIT = false;

    // Remembers the last mouse position
    private double lastMouseX;
    private double lastMouseY;

    private final StringProperty imagePath = new SimpleStringProperty(this, "imagePath");
    private final StringProperty caption = new SimpleStringProperty(this, "caption");
    private final IntegerProperty favorite = new SimpleIntegerProperty(this, "favorite", 0);
    private final QuotationService quotationService;

    private final Popup popup;

    private final ImageView content;
	private final ListViewControl parent;

    private AssetItem assetItem;
    private ResourceBundle resourceBundle;
    
    @FXML
    private Label lblName;

    @FXML
    private ImageView star1;
    @FXML
    private ImageView star2;
    @FXML
    private ImageView star3;

    /**
     * This handler is installed on <code>lblName</code> for mouse move
     * events to process and control the popup display.
     */
    private final EventHandler<MouseEvent> moveHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // Skip events where the mouse position did not change -------
            final double newMouseX = event.getScreenX();
            final double newMouseY = event.getScreenY();

            // Exact bit equality drops events whose screen position is unchanged. Without this
            // check such events would keep restarting the activation timer.
            if ((Double.doubleToRawLongBits(newMouseX) == Double.doubleToRawLongBits(lastMouseX))
                    && (Double.doubleToRawLongBits(newMouseY) == Double.doubleToRawLongBits(lastMouseY))) {
                return;
            }

            lastMouseX = newMouseX;
            lastMouseY = newMouseY;

            // If the hide timer is running do nothing -------------------
            if (hideTimer.getStatus() == Animation.Status.RUNNING) {
                return;
            }

            // Find some components
            final Node sourceNode = (Node) event.getSource();
            // The key is put on lblName only by install(), and these handlers sit only on lblName.
            final PopupImageControl popupControl =
                    (PopupImageControl) sourceNode.getProperties().get(ASSET_POPUP_IMAGE_CONTROL_PROP_KEY);
            if (popupControl == null) {
                return;
            }

            final Window owner = getWindow(sourceNode);
            final boolean treeVisible = isWindowHierarchyVisible(sourceNode);

            if ((owner == null) || !treeVisible) {
                return;
            }

            // The left timer still running means the mouse came back within CLOSE_DELAY. The popup
            // then reopens at once at the new spot, without waiting OPEN_DELAY again.
            if (leftTimer.getStatus() == Animation.Status.RUNNING) {
                // Kill the popup if it is shown
                if (popup != null) {
                    popup.hide();
                }

                // Show the popup again at the mouse position
                showImage(owner, event.getScreenX(), event.getScreenY());

                // Stop the left timer and start the hide timer
                leftTimer.stop();
                hideTimer.playFromStart();
            } else {
                // Reset the activation timer to force it to run longer
                activationTimer.stop();
                activationTimer.playFromStart();
            }
        }
    };

    /**
     * This handler is installed on <code>lblName</code> for mouse exit
     * events and hides the popup after the closing delay.
     */
    private final EventHandler<MouseEvent> leavingHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // Skip events where the mouse position did not change -------
            final double newMouseX = event.getScreenX();
            final double newMouseY = event.getScreenY();
            if ((Double.doubleToRawLongBits(newMouseX) == Double.doubleToRawLongBits(lastMouseX))
                    && (Double.doubleToRawLongBits(newMouseY) == Double.doubleToRawLongBits(lastMouseY))) {
                return;
            }

            // Leaving before the popup opened cancels it. Leaving while it shows cuts the
            // remaining time down to CLOSE_DELAY.
            if (activationTimer.getStatus() == Animation.Status.RUNNING) {
                activationTimer.stop();
            } else if (hideTimer.getStatus() == Animation.Status.RUNNING) {
                // Checked only with assertions on. popup is assigned before install() adds this
                // handler.
                assert popup != null;

                /*
                 * Stop the hide timer and start the shorter left timer
                 * to hide the popup
                 */
                hideTimer.stop();
                leftTimer.playFromStart();
            }
        }
    };
    
    /**
     * This handler is installed on <code>lblName</code> for mouse presses
     * to hide the popup.
     */
    private final EventHandler<MouseEvent> killHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // Stop all timers ---------------------------------------------
            activationTimer.stop();
            hideTimer.stop();
            leftTimer.stop();

            // Hide the popup ---------------------------------------------
            if (popup != null) {
                popup.hide();
            }
        }
    };
    
    // CONSTRUCTOR //////////////////////////////////////////////////////////////

    public PopupImageControl(ListViewControl parent) {
        // content must exist before the FXML load, because initialize() sets the default image on
        // it. install() must run after the load, because it needs lblName.
        this.parent = parent;
        this.content = new ImageView();

        loadFxml();

        this.quotationService = ApplicationContext.getBean(QuotationService.class);
        
        activationTimer.getKeyFrames().add(new KeyFrame(OPEN_DELAY));
        activationTimer.setOnFinished(event -> {
            final Window owner = getWindow(lblName);
            final boolean treeVisible = isWindowHierarchyVisible(lblName);

            // The timer's wait lets the window close or the node get hidden in the meantime. The
            // popup opens at the last recorded mouse position.
            if (owner != null && owner.isShowing() && treeVisible) {
                showImage(owner, lastMouseX, lastMouseY);
                // This also starts when showImage showed nothing, for example when imagePath is
                // null.
                hideTimer.playFromStart();
            }
        });

        /*
         * The hide timer hides the popup after VISIBLE_DURATION
         */
        hideTimer.getKeyFrames().add(new KeyFrame(VISIBLE_DURATION));
        hideTimer.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                popup.hide();
            }
        });

        /*
         * The left timer hides the popup after CLOSE_DELAY once the mouse
         * left the label
         */
        leftTimer.getKeyFrames().add(new KeyFrame(CLOSE_DELAY));
        leftTimer.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                popup.hide();
            }
        });

        // Create the popup content --------------------------------------------
        final StackPane background = new StackPane();
        background.setEffect(new DropShadow());
        // Fixed frame of 250 px, which is PICTURE_SIZE of 200 plus 50 around the image.
        background.setPrefSize(PICTURE_FRAME_SIZE, PICTURE_FRAME_SIZE);
        background.setMinSize(PICTURE_FRAME_SIZE, PICTURE_FRAME_SIZE);
        background.setMaxSize(PICTURE_FRAME_SIZE, PICTURE_FRAME_SIZE);
        background.getStyleClass().add("asq-popup-image");

        Text txtCaption = new Text();
        txtCaption.textProperty().bind(caption);
        txtCaption.getStyleClass().add("asq-popup-image-text");
        StackPane.setAlignment(txtCaption, Pos.TOP_RIGHT);
        StackPane.setMargin(txtCaption, new Insets(7.0, 7.0, 0, 0));

        background.getChildren().add(content);
        background.getChildren().add(txtCaption);

        this.popup = new Popup();
        // A click outside hides the popup. With consuming on, that same click does not reach the
        // node under it. Escape also hides it.
        popup.setAutoHide(true);
        // Auto-fix stays off until showImage first shows the popup.
        popup.setAutoFix(false);
        popup.setConsumeAutoHidingEvents(true);
        popup.setHideOnEscape(true);
        popup.getContent().add(background);

        install();
    }

    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/popupImageControl.fxml");
    }

    // INITIALIZATION METHODS ///////////////////////////////////////////////////
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        LOGGER.debug("initialize AssetPopupImageControl");
        this.resourceBundle = rb;
        // Placeholder image until showImage loads one. It fits 200x200, keeps its ratio and is
        // smoothed.
        content.setImage(new Image("img/DEL_4Top.png", PICTURE_SIZE, PICTURE_SIZE, true, true));
    }

    public String getImagePath() {
        return imagePathProperty().get();
    }

    public void setImagePath(String value) {
        imagePathProperty().set(value);
    }

    public StringProperty imagePathProperty() {
        return imagePath;
    }

    public String getCaption() {
        return captionProperty().get();
    }

    public void setCaption(String value) {
        captionProperty().set(value);
    }

    public StringProperty captionProperty() {
        return caption;
    }

    /*
     * Assign this asset item to this popupImageControl
     * @param assetItem the asset item
     */
    public void setAssetItem(AssetItem assetItem) {
        this.assetItem = assetItem;
    }

    public String getName() {
        return nameProperty().get();
    }

    public void setName(String value) {
        nameProperty().set(value);
    }

    public StringProperty nameProperty() {
        return lblName.textProperty();
    }

    @FXML
    protected void handleMouseClicked(MouseEvent event) {
        LOGGER.debug("handle mouse click");
        // Passes whatever item was last given to setAssetItem, which may be null.
        parent.selectAndClose(assetItem);
    }

    public Integer getFavorite() {
        return favoriteProperty().get();
    }

    public void setFavorite(Integer value) {
        // Null is stored as 0. Values outside 1..3 keep their number but show three empty stars.
        Integer newValue = value == null ? 0 : value;
        favoriteProperty().set(newValue);
        setStars(newValue);
    }

    public IntegerProperty favoriteProperty() {
        return favorite;
    }

    private void setStars(Integer value) {
        // Change stars
        switch (value) {
        case 1:
            star1.setImage(AsqFavoriteListViewControl.getFullStar());
            star2.setImage(AsqFavoriteListViewControl.getEmptyStar());
            star3.setImage(AsqFavoriteListViewControl.getEmptyStar());
            break;
        case 2:
            star1.setImage(AsqFavoriteListViewControl.getFullStar());
            star2.setImage(AsqFavoriteListViewControl.getFullStar());
            star3.setImage(AsqFavoriteListViewControl.getEmptyStar());
            break;
        case 3:
            star1.setImage(AsqFavoriteListViewControl.getFullStar());
            star2.setImage(AsqFavoriteListViewControl.getFullStar());
            star3.setImage(AsqFavoriteListViewControl.getFullStar());
            break;
        default:
            star1.setImage(AsqFavoriteListViewControl.getEmptyStar());
            star2.setImage(AsqFavoriteListViewControl.getEmptyStar());
            star3.setImage(AsqFavoriteListViewControl.getEmptyStar());
            break;
        }
    }

    @FXML
    protected void handleStar1Clicked(MouseEvent event) {
        // Clicking an empty star sets the count to that star's index, and clicking a full one sets
        // it to index minus one. With 3 stars, clicking star2 gives 1.
        if (star1.getImage().equals(AsqFavoriteListViewControl.getEmptyStar())) {
            // Change to 1 asterisk
            changeFavorite(1);
        } else {
            // Just change 1 to 0 asterisks
            changeFavorite(0);
        }
        // Consumed so the star click doesn't also bubble up to handlers on parent nodes.
        event.consume();
    }

    @FXML
    protected void handleStar2Clicked(MouseEvent event) {
        if (star2.getImage().equals(AsqFavoriteListViewControl.getEmptyStar())) {
            // Change to 2 asterisks
            changeFavorite(2);
        } else {
            // Change 2 to 1 asterisks
            changeFavorite(1);
        }
        event.consume();
    }

    @FXML
    protected void handleStar3Clicked(MouseEvent event) {
        if (star3.getImage().equals(AsqFavoriteListViewControl.getEmptyStar())) {
            // Change to 3 asterisks
            changeFavorite(3);
        } else {
            // Change 3 to 2 asterisks
            changeFavorite(2);
        }
        event.consume();
    }

    /**
     * setAssetItem must have been called first. Display and item change before saving; a failed
     * save only logs and shows the error dialog, so the new count stays.
     */
    private void changeFavorite(Integer value) {
        setFavorite(value);
        assetItem.setFavorite(value);
        try {
            quotationService.saveFavorite(assetItem);
        } catch (ServiceException ex) {
            LOGGER.error("Exception while saving favorite mark: {}", ex);
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            applicationService.showErrorDialog(resourceBundle.getString("QuotationService.error.updateComponent"));
        }
    }

    // PRIVATE METHODS //////////////////////////////////////////////////////////
    /**
     * Returns the window to which the specified node is attached, or null if the
     * node is not currently attached to a window.
     *
     * @param node
     *            the node
     * @return the window or null if the node is not attached yet
     */
    private Window getWindow(Node node) {
        Scene scene = (node == null) ? null : node.getScene();
        return ((scene == null) ? null : scene.getWindow());
    }
    /**
     * Checks the specified node's parents up to the root for effective
     * visibility, returning true if this node is effectively visible on a
     * scene.
     *
     * @param node
     *            the node to be checked
     * @return true if the node's visibility to the root is effectively on
     */
    private boolean isWindowHierarchyVisible(Node node) {
        // A null node counts as not visible. Only the ancestors' visible flags are checked, not
        // the node's own.
        boolean treeVisible = node != null;
        Parent parentNode = ((node == null) ? null : node.getParent());

        while ((parentNode != null) && treeVisible) {
            treeVisible = parentNode.isVisible();
            parentNode = parentNode.getParent();
        }

        return treeVisible;
    }

    /**
     * Add the event listeners to the <code>lblName</code>.
     */
    private void install() {
        lblName.addEventHandler(MouseEvent.MOUSE_MOVED, moveHandler);
        lblName.addEventHandler(MouseEvent.MOUSE_EXITED, leavingHandler);
        lblName.addEventHandler(MouseEvent.MOUSE_PRESSED, killHandler);

        // Remember the owner in the label's properties
        lblName.getProperties().put(ASSET_POPUP_IMAGE_CONTROL_PROP_KEY, this);
    }

    /**
     * Remove the event listeners from the <code>lblName</code>.
     */
    @SuppressWarnings("unused")  // Never used
	private void uninstall() {
        lblName.removeEventHandler(MouseEvent.MOUSE_MOVED, moveHandler);
        lblName.removeEventHandler(MouseEvent.MOUSE_EXITED, leavingHandler);
        lblName.removeEventHandler(MouseEvent.MOUSE_PRESSED, killHandler);

        lblName.getProperties().remove(ASSET_POPUP_IMAGE_CONTROL_PROP_KEY);
    }

    /*
     * Set the styleClass of lblName to the specified styleClass
     * @param  styleName
     */
    public void setLabelStyleClass(String styleName) {
    	// Clearing drops the default "label" class too, so it is added back along with styleName.
    	lblName.getStyleClass().clear();
        lblName.getStyleClass().addAll("label", styleName);
    }

    /**
     * Marks this pane as showing the list's selected item. A cell updated again for the same item
     * keeps a single copy of the style class.
     */
    public void addSelectedStyleClass() {
        if (!getStyleClass().contains("asq-popup-image-pane-selected")) {
            getStyleClass().add("asq-popup-image-pane-selected");
        }
    }

    /**
     * Load the image and show it in the popup.
     *
     * @param owner
     *            the parent
     * @param coordX
     *            the horizontal position on the screen
     * @param coordY
     *            the vertical position on the screen
     */
    private void showImage(Window owner, double coordX, double coordY) {
        // A null path shows nothing, and the popup keeps its old image.
        if (imagePathProperty().get() == null) {
            return;
        }
        Path filePath = Paths.get(imagePathProperty().get());
        if (filePath != null) {
            // The file is read again on every show, and the popup opens only if the stream opened.
            try (InputStream inputStream = Files.newInputStream(filePath)) {
                content.setImage(new Image(inputStream, PICTURE_SIZE, PICTURE_SIZE, true, true));
                popup.show(owner, coordX, coordY);
                popup.setAutoFix(true);
            } catch (FileNotFoundException ex) {
                LOGGER.warn("Image file not found: {}", filePath, ex);
            } catch (IOException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }

    /*
     * Add a tooltip to the text of the controller
     * @param tooltip the text of the tooltip
     */
    public void setTooltip(String tooltip) {
        // Replaces any tooltip the label had before.
        lblName.setTooltip(new Tooltip(tooltip));
    }
}
