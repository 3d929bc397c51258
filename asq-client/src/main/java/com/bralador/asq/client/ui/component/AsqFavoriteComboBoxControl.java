/*
 * Shows a selected favoritable entity as a caption plus value label, with an
 * AsqFavoriteListViewControl as the drop-down content and a trash button that clears the
 * selection. Trash visibility follows showTrash directly and is recomputed on each select call.
 * Validation keeps one message per source class, adds error styling per option, and keeps a
 * warning icon at the front of the value container that is removed only when the last source turns
 * valid.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.database.entities.FavoritableEntity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AsqFavoriteComboBoxControl<T extends FavoritableEntity> extends AbstractComboBoxControl<T> {


	/**
	 * One message per validation source class; normal styling returns only once this map is empty.
	 */
	private final Map<Class, String> activeValidationMessages = new HashMap<>();
	@FXML
	protected StackPane fxAssetItemTrash;
	/**
	 * Created lazily by comboAlignmentProperty; until then getComboAlignment reports CENTER.
	 */
	private ObjectProperty<Pos> comboAlignment;
	private BooleanProperty showTrash;
	@FXML
	private Text caption;
	@FXML
	private Label value;
	@FXML
	private HBox valueContainer;

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		super.initialize(url, resourceBundle);
		// The favorites list view serves as the drop-down content.
		final AsqFavoriteListViewControl<T> content = new AsqFavoriteListViewControl<>();
		setContent(content);
		// Trash starts hidden; the listener shows or hides it whenever showTrash changes, whether
		// or not anything is selected.
		showTrash = new SimpleBooleanProperty(this, "showTrash", false); //$NON-NLS-1$
		weak = new WeakAdapter();
		weak.addChangeListener(showTrashProperty(), (ov, oldValue, newValue) ->
				fxAssetItemTrash.setVisible(newValue));
	}

	@Override
	public String getSceneFile() {
		return "fxml/component/favoriteComboBoxControl.fxml"; //$NON-NLS-1$
	}

	@Override
	public StringProperty textProperty() {
		return value.textProperty();
	}

	public String getCaption() {
		return captionProperty().get();
	}

	public void setCaption(String value) {
		captionProperty().set(value);
	}

	public StringProperty captionProperty() {
		return caption.textProperty();
	}

	/**
	 * Style lists allow duplicates and inputValid removes one occurrence of each class, so two
	 * inputInvalid calls need two inputValid calls before the error look is gone.
	 */
	public void inputInvalid() {
		value.getStyleClass().add("asq-error-combo-value");//$NON-NLS-1$
		caption.getStyleClass().add("asq-error-label");//$NON-NLS-1$	
	}

	public void inputValid() {
		value.getStyleClass().remove("asq-error-combo-value");//$NON-NLS-1$	
		caption.getStyleClass().remove("asq-error-label");//$NON-NLS-1$	
	}

	public Pos getComboAlignment() {
		return comboAlignment == null ? Pos.CENTER : comboAlignment.get();
	}

	/**
	 * Sets the property, then positions caption and value container for three cases; any other
	 * position only changes the property. Margins set for TOP_CENTER or BOTTOM_CENTER are not
	 * reset by CENTER, so they remain after switching. A null pos fails at the switch after the
	 * property is already set.
	 */
	public void setComboAlignment(Pos pos) {
		this.comboAlignmentProperty().set(pos);
		switch (pos) {
		case TOP_CENTER:
			StackPane.setAlignment(caption, Pos.TOP_LEFT);
			StackPane.setMargin(caption, new Insets(10, 0, 0, 10));
			StackPane.setAlignment(valueContainer, Pos.TOP_RIGHT);
			break;
		case CENTER:
			StackPane.setAlignment(caption, Pos.CENTER_LEFT);
			StackPane.setAlignment(valueContainer, Pos.CENTER_RIGHT);
			break;
		case BOTTOM_CENTER:
			StackPane.setAlignment(caption, Pos.BOTTOM_LEFT);
			StackPane.setMargin(caption, new Insets(0, 10, 10, 0));
			StackPane.setAlignment(valueContainer, Pos.BOTTOM_RIGHT);
			break;
		default:
			break;
		}
	}

	public ObjectProperty<Pos> comboAlignmentProperty() {
		if (comboAlignment == null) {
			comboAlignment = new SimpleObjectProperty<>(Pos.CENTER);
		}
		return comboAlignment;
	}

	public final boolean getShowTrash() {
		return showTrashProperty().get();
	}

	public final void setShowTrash(boolean value) {
		showTrashProperty().set(value);
	}

	public BooleanProperty showTrashProperty() {
		return showTrash;
	}

	/**
	 * A trash click clears the selection, and select(null) then hides the trash again.
	 */
	@FXML
	protected void handleComponentTrashClicked() {
		select(null);
	}

	@Override
	public void select(T value) {
		super.select(value);
		fxAssetItemTrash.setVisible(value != null && getShowTrash() && !isDisabled());
	}

	@Override
	public void setValid(Class validationSource) {
		log.debug("calling setValid({})", this); //$NON-NLS-1$
		activeValidationMessages.remove(validationSource);
		if (activeValidationMessages.isEmpty()) {
			value.getStyleClass().clear();
			value.getStyleClass().add("asq-combo-pane-label"); //$NON-NLS-1$
			caption.getStyleClass().clear();
			caption.getStyleClass().add("asq-combo-pane-label"); //$NON-NLS-1$
			clearWarningTooltip();
		}
		log.debug("value.getStyleClass() = {}", value.getStyleClass()); //$NON-NLS-1$
		log.debug("caption.getStyleClass() = {}", caption.getStyleClass()); //$NON-NLS-1$
	}

	@Override
	public void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options) {
		log.debug("calling setInvalid({})", this); //$NON-NLS-1$
		final List<GraphicOptionEnum> optionList = new ArrayList<>(Arrays.asList(options));
		log.debug("options {}", optionList); //$NON-NLS-1$
		activeValidationMessages.put(validationSource, validationMessage);
		for (GraphicOptionEnum option : optionList) {
			switch (option) {
			// SET_PROMPT_TEXT and SHOW_ERROR_CAPTION change nothing in this control.
			case SET_PROMPT_TEXT:
				break;
			case SHOW_ERROR_CAPTION:
				break;
			case HIGHLIGHT_CAPTION:
				caption.getStyleClass().add("asq-validation-error"); //$NON-NLS-1$
				break;
			case SHOW_WARNING_TOOLTIP:
				createWarningTooltip(validationMessage);
				break;
			// Any other option marks the value label.
			default:
				value.getStyleClass().add("asq-validation-error"); //$NON-NLS-1$
				break;
			}
		}
		log.debug("value.getStyleClass() = {}", value.getStyleClass()); //$NON-NLS-1$
		log.debug("caption.getStyleClass() = {}", caption.getStyleClass()); //$NON-NLS-1$
	}

	/**
	 * Any ImageView in the value container counts as the warning icon and is reused with the new
	 * message; a new icon is inserted at index 0 so it sits before the value.
	 */
	private void createWarningTooltip(String message) {
		for (Node node : valueContainer.getChildren()) {
			if (node instanceof ImageView) {
				final AsqTooltipControl warning = AsqTooltipControl.getTooltipByNode(node);
				if (warning != null) {
					warning.setTooltip(message);
				}
				node.setVisible(true);
				return;
			}
		}
		final ImageView image = new ImageView();
		image.setImage(new Image("/img/error_small.png", 16, 16, true, true)); //$NON-NLS-1$
		final AsqTooltipControl warning = new AsqTooltipControl(message);
		AsqTooltipControl.install(image, warning);
		image.setVisible(true);
		valueContainer.getChildren().add(0, image);
	}

	/**
	 * Removes only the first ImageView in the value container.
	 */
	private void clearWarningTooltip() {
		for (Iterator<Node> iterator = valueContainer.getChildren().iterator(); iterator.hasNext(); ) {
			Node node = iterator.next();
			if (node instanceof ImageView) {
				AsqTooltipControl.uninstall(node);
				iterator.remove();
				break;
			}
		}
	}
}
