/*
 * Serves as a base for StackPane components that build themselves from FXML and carry read-only
 * and hidden flags for subclasses to bind. initialize keeps the resource bundle, which the
 * included-parts tooltip then reads its texts from.
 */
package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.ui.AsqComponent;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.PartPart;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractComponent extends StackPane implements AsqComponent, GraphicNode {

	protected final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly", false);
	
	protected final BooleanProperty hidden = new SimpleBooleanProperty(this, "hidden", false);

	protected ResourceBundle resourceBundle;

	private String sceneFile;

	public AbstractComponent() {
		// Loads FXML during construction; getSceneFile returns null here unless a subclass
		// overrides it, because sceneFile is not yet set.
		loadFxml();
	}

	public AbstractComponent(final String sceneFile) {
		// Stores the scene file without loading it, so the caller must invoke loadFxml itself.
		this.sceneFile = sceneFile;
	}
	
	protected final void loadFxml() {
		UiInitializer.loadFxmlResource(this, getSceneFile());
	}

	public void initialize(final URL url, final ResourceBundle rb) {
		resourceBundle = rb;
	}
	
	@Override
	public String getSceneFile() {
		return sceneFile;
	}

	@Override
	public Node getNode() {
		return this;
	}

	@Override
	public final ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public final BooleanProperty readOnlyProperty() {
		return readOnly;
	}
	
	public final BooleanProperty hiddenProperty() {
		return hidden;
	}

	/**
	 * Builds a title line and then one line per child entry with its quantity, article number and
	 * name, fetching each child part from the service; resourceBundle must already be set by
	 * initialize.
	 */
	public String getIncludedPartsTooltip(final Part part) {
		final PartService partService = ApplicationContext.getBean(PartService.class);
		final StringBuilder tooltip = new StringBuilder();
		tooltip.append(resourceBundle.getString("partsEditPane.tooltip.includedParts.title"));
		Part childPart = null;
		try {
			for (final PartPart row : part.getChildren()) {
				childPart = partService.getPart(row.getChildPartId());
				tooltip.append("\n")
						.append(MessageFormat.format(resourceBundle.getString("partsEditPane.tooltip.includedParts.row"),
								row.getQuantity(), childPart.getPartArticleNumber(), childPart.getName()));
			}
		} catch (ServiceException e) {
			// On a service failure, the tooltip keeps the lines built so far.
			log.error(e.getMessage(), e);
		}
		return tooltip.toString();
	}

	
}
