/*
 * A JavaFX pane that shows one editable row for each additional article of a quotation whose
 * entity type matches a name given by the subclass. Setting the quotation binds the add button to
 * the inverse of the inherited readOnly property and builds the rows from getAdditionalArticles
 * through getNewRow. The add button appends a row for a new article, and removeEditingRow takes
 * one away; both resize the panes by 40 pixels per row. Validation, persistence checks and refresh
 * are passed on to each row.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.Validatable;
import com.bralador.asq.client.ui.component.AbstractComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public abstract class AbstractAdditionalArticlesEditPane extends AbstractComponent implements Refreshable, Editable,
		Validatable {

	/**
	 * Background of the next row to be created; addRow toggles it after each row, so rows
	 * alternate starting with grey.
	 */
	protected transient String currentRowStyle = "-fx-background-color: #F6F7F8;";

	protected QuotationModel quotation;

	protected GroupModel group;

	@FXML
	protected StackPane mainPane;

	@FXML
	protected StackPane containerPane;

	@FXML
	protected VBox container;

	@FXML
	protected Button btnAdd;

	@FXML
	protected Text txtGroupListName;

	/*
	 * Input parameters
	 */

	public void setQuotation(QuotationModel quotation) {
		this.quotation = quotation;
		btnAdd.visibleProperty().bind(readOnly.not());
		// Uses btnAdd and txtGroupListName, so this must run after FXML injection.
		fillDetails();
	}

	public QuotationModel getQuotation() {
		return this.quotation;
	}

	public void setGroup(GroupModel group) {
		this.group = group;
	}

	public GroupModel getGroup() {
		return this.group;
	}

	/*
	 * Methods
	 */

	protected abstract AdditionalArticleModel createAdditionalArticle();

	/*
	 * Handlers
	 */
	@FXML
	protected void handleBtnAddClick(MouseEvent event) {
		this.btnAdd.setDisable(true);

		Node row = addRow(createAdditionalArticle());
		container.getChildren().add(row);

		// Apply CSS styles
		applyCssStyles();

		this.btnAdd.setDisable(false);
	}

	protected Node addRow(AdditionalArticleModel asset) {
		// addRow does not insert the row itself; the caller adds it, so with 3 existing rows the
		// container's preferred height becomes (3 + 1) * 40 = 160.
		int rowCount = this.container.getChildren().size();

		// Resize the container to take the new row into account
		this.containerPane.setPrefHeight((Double.valueOf(rowCount) + 1) * 40);

		// Resize the main container
		this.mainPane.setPrefHeight(Math.max(this.mainPane.getHeight(), this.mainPane.getPrefHeight()) + 40);

		// Create a new row
		Node row = getNewRow();
		// The row gets the current style before the toggle below. getNewRow must return an
		// AdditionalArticleEditRow, or the cast on the next line throws ClassCastException.
		row.setStyle(currentRowStyle);
		((AdditionalArticleEditRow) row).setAsset(asset);

		// Update style for next rows
		updateRowStyle();

		return row;
	}

	private void applyCssStyles() {
		int rowCount = this.container.getChildren().size();
		// Both branches give every row the single class "asq-border". An empty container is left
		// unchanged.
		if (rowCount == 1) {
			this.container.getChildren().get(0).getStyleClass().clear();
			this.container.getChildren().get(0).getStyleClass().addAll("asq-border");
		} else {
			for (Node node : this.container.getChildren()) {
				node.getStyleClass().clear();
				node.getStyleClass().addAll("asq-border");
			}
		}
	}

	protected void updateRowStyle() {
		// White becomes grey, and any other value becomes white.
		currentRowStyle = currentRowStyle.equals("-fx-background-color: #ffffff;") ? "-fx-background-color: #F6F7F8;"
				: "-fx-background-color: #ffffff;";
	}

	@Override
	public List<String> getErrorMessages() {
		// Only rows that are AdditionalArticleEditRow instances contribute, and only when their
		// message list is non-empty.
		List<String> result = new ArrayList<>();
		for (Node node : this.container.getChildren()) {
			if (node instanceof AdditionalArticleEditRow) {
				if (!((Validatable) node).getErrorMessages().isEmpty()) {
					result.addAll(((AdditionalArticleEditRow) node).getErrorMessages());
				}
			}
		}
		return result;
	}

	@Override
	public boolean isInputValid() {
		// Returns false at the first invalid row. With no rows, the input counts as valid.
		for (Node node : this.container.getChildren()) {
			if (node instanceof AdditionalArticleEditRow) {
				if (!((AdditionalArticleEditRow) node).isInputValid()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isPersisted() {
		// True only when every row reports persisted, which includes the case of no rows.
		for (Node node : this.container.getChildren()) {
			if (node instanceof AdditionalArticleEditRow) {
				if (!((AdditionalArticleEditRow) node).isPersisted()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void refresh() {
		// Every child is cast without a type check, so the container must hold only edit rows.
		for (Node node : this.container.getChildren()) {
			((AdditionalArticleEditRow) node).refresh();
		}
	}

	/*
	 * Getters for abstract methods
	 */

	protected abstract Collection<AdditionalArticleModel> getAdditionalArticles();

	/*
	 * Fill the Rows
	 */
	protected String getPaneCaption() {
		// By default the caption is the text already shown, so fillDetails leaves it unchanged
		// unless a subclass overrides this method.
		return txtGroupListName.getText();
	}

	protected void fillDetails() {
		txtGroupListName.setText(getPaneCaption());

		// Articles are kept only when their entity type's name equals getEntityTypeName().
		for (AdditionalArticleModel asset : getAdditionalArticles()) {
			if (asset.getEntityType().getType().equals(getEntityTypeName())) {
				Node row = addRow(asset);
				this.container.getChildren().add(row);
			}
		}

		// Apply CSS styles
		applyCssStyles();
	}

	/*
	 * Remove edit row
	 */
	public void removeEditingRow(Node editRow) {
		// The container's height is reset to the remaining row count times 40. The main pane
		// shrinks by 40 from its current actual height.
		this.container.getChildren().remove(editRow);

		// Resize the container
		this.containerPane.setPrefHeight(Double.valueOf(this.container.getChildren().size()) * 40);

		// Resize the main container
		this.mainPane.setPrefHeight(this.mainPane.getHeight() - 40);

		// Apply CSS styles
		applyCssStyles();
	}

	/*
	 * Abstract methods
	 */
	protected abstract Node getNewRow();

	/**
	 * Compared with each article's entity type name in fillDetails.
	 */
	protected abstract String getEntityTypeName();
}
