/*
 * Implements one row of a favorites popup list: a StackPane loaded from FXML that shows an
 * entity's name and three star images for a favorite level from 0 to 3. The owning
 * AsqFavoriteListViewControl creates one row per cell, passes the entity in through setObject,
 * then sets the name, tooltip and level. Clicking the row hands the entity back to the parent
 * through selectAndClose. Clicking a star changes the level on screen and saves it through the
 * entity. The star images are the static ones shared by the list view, and the star handlers
 * compare against them to pick the new level.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.database.entities.FavoritableEntity;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsqFavoriteListItemControl<T extends FavoritableEntity> extends StackPane implements Initializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsqFavoriteListItemControl.class);

    /**
     * Favorite level shown by the stars; setFavorite stores null as 0, and any value other than 1,
     * 2 or 3 shows all stars empty.
     */
    private final IntegerProperty favorite = new SimpleIntegerProperty(this, "favorite", 0);

    private final AsqFavoriteListViewControl<T> parent;

    /**
     * Entity shown by this row, set by setObject; handleMouseClicked and changeFavorite both use
     * it.
     */
    private T t;

    @FXML
    private Label lblName;
    @FXML
    private ImageView star1;
    @FXML
    private ImageView star2;
    @FXML
    private ImageView star3;

    public AsqFavoriteListItemControl(AsqFavoriteListViewControl<T> parent) {
        this.parent = parent;
        // Loading the FXML in the constructor fills the @FXML fields, so nameProperty, setStars
        // and the star handlers can use them as soon as construction ends.
        loadFxml();
    }

    /**
     * Load the FXML components.
     */
    private void loadFxml() {
        UiInitializer.loadFxmlResource(this, "fxml/component/favoriteListItemControl.fxml");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // nothing to do
    }

    /**
     * Sets the list Object
     *
     * @param t Object
     */
    public void setObject(T t) {
        this.t = t;
    }

    public String getName() {
        return nameProperty().get();
    }

    public void setName(String value) {
        nameProperty().set(value);
    }

    public StringProperty nameProperty() {
        // The name is the label's own text property, so setting or binding the name changes the
        // label directly.
        return lblName.textProperty();
    }

    @FXML
    protected void handleMouseClicked(MouseEvent event) {
        LOGGER.debug("fire image click");
        // Hands the row's entity to the parent, which selects it in its list and then runs its own
        // click handling.
        parent.selectAndClose(t);
    }

    public Integer getFavorite() {
        return favoriteProperty().get();
    }

    public void setFavorite(Integer value) {
        // The same null-to-0 value goes to both the property and the star images, so they stay in
        // step.
        favoriteProperty().set(null == value ? 0 : value);
        setStars(null == value ? 0 : value);
    }

    public IntegerProperty favoriteProperty() {
        return favorite;
    }

    private void setStars(Integer value) {
        // Example: 2 gives full, full, empty; 0, a negative value or 5 falls to default and gives
        // three empty stars.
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
        // Compares with the shared empty-star Image, so an empty first star sets level 1 and a
        // full one clears the level to 0.
        if (star1.getImage().equals(AsqFavoriteListViewControl.getEmptyStar())) {
            changeFavorite(1);
        } else {
            changeFavorite(0);
        }
        // disable listeners from Parent
        event.consume();
    }

    @FXML
    protected void handleStar2Clicked(MouseEvent event) {
        // Empty second star sets level 2; a full one drops to 1, so clicking star 2 at level 3
        // gives level 1.
        if (star2.getImage().equals(AsqFavoriteListViewControl.getEmptyStar())) {
            changeFavorite(2);
        } else {
            changeFavorite(1);
        }
        // Consuming the click stops it from bubbling to the parent nodes' mouse handlers.
        event.consume();
    }

    @FXML
    protected void handleStar3Clicked(MouseEvent event) {
        // Empty third star sets level 3; a full one drops the level back to 2.
        if (star3.getImage().equals(AsqFavoriteListViewControl.getEmptyStar())) {
            changeFavorite(3);
        } else {
            changeFavorite(2);
        }
        event.consume();
    }

    private void changeFavorite(Integer value) {
        // The display is updated first, then the same value is saved through the entity.
        setFavorite(value);
        t.setAndSaveFavorite(value);
    }

    public void setLabelStyleClass(String styleName) {
        // Clearing removes every class, including the default "label" class, so it is added back
        // with the new one; repeated calls replace the style instead of piling up classes.
        lblName.getStyleClass().clear();
        lblName.getStyleClass().addAll("label", styleName);
    }

    public void setTooltip(String tooltip) {
        // A new Tooltip replaces the label's previous one on each call.
        lblName.setTooltip(new Tooltip(tooltip));
    }

}
