/*
 * Resizable, transparent-style dialog for one CustomAdditionalArticle, with its layout from
 * priceCustomArticleActionDialog.fxml. It also holds a boolean property that the caller passes in
 * and shares. Setting that property from the dialog side is therefore seen by the caller and by
 * any listeners on it.
 */
package com.bralador.asq.client.ui.dialog;

import com.bralador.asq.client.ui.AbstractDialog;
import com.bralador.asq.database.entities.CustomAdditionalArticle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class PriceCustomArticlesActionDialog extends AbstractDialog {

	private final CustomAdditionalArticle customAdditionalArticle;
	/**
	 * Must not be null, since isRefreshCustomArticleProperty reads it directly.
	 */
	private final SimpleBooleanProperty refreshCustomArticleProperty;

	public PriceCustomArticlesActionDialog(Stage owner, CustomAdditionalArticle customAdditionalArticle,
			SimpleBooleanProperty refreshCustomArticleProperty) {
		super(owner);
		this.customAdditionalArticle = customAdditionalArticle;
		this.refreshCustomArticleProperty = refreshCustomArticleProperty;
		setResizable(true);
	}

	@Override
	protected String getSceneFile() {
		return "fxml/main/priceCustomArticleActionDialog.fxml";
	}

	@Override
	protected final StageStyle getDialogStyle() {
		return StageStyle.TRANSPARENT;
	}

	public CustomAdditionalArticle getCustomAdditionalArticle() {
		return customAdditionalArticle;
	}

	/**
	 * Returns the property's current value, following the JavaFX isX and xProperty naming pair.
	 */
	public boolean isRefreshCustomArticleProperty() {
		return refreshCustomArticleProperty.get();
	}

	public SimpleBooleanProperty refreshCustomArticleProperty() {
		return refreshCustomArticleProperty;
	}
}
