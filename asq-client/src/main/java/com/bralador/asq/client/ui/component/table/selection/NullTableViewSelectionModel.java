/*
 * Selection model for tables that must never select anything. Every select, clear and keyboard
 * navigation method does nothing. Every query reports an empty selection: isSelected is false,
 * isEmpty is true, and the index, item and cell lists are empty.
 */
package com.bralador.asq.client.ui.component.table.selection;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;

/**
 * Selection model that never selects anything, for tables whose rows must not be selectable.
 *
 * @param <T> the type of the table items
 */
public class NullTableViewSelectionModel<T> extends TableView.TableViewSelectionModel<T> {

	/**
	 * Install it with tableView.setSelectionModel(new NullTableViewSelectionModel<>(tableView)).
	 */
	public NullTableViewSelectionModel(TableView<T> tableView) {
		super(tableView);
	}

	@Override
	public ObservableList<TablePosition> getSelectedCells() {
		// FXCollections.emptyObservableList is unmodifiable and never changes, so listeners added
		// to it never fire.
		return FXCollections.emptyObservableList();
	}

	@Override
	public boolean isSelected(int row, TableColumn<T, ?> column) {
		// Cell-level checks and selects are overridden as well as row-level ones, so cell
		// selection mode cannot select anything either.
		return false;
	}

	@Override
	public void select(int row, TableColumn<T, ?> column) {
		// nothing is ever selected
	}

	@Override
	public void clearAndSelect(int row, TableColumn<T, ?> column) {
		// nothing is ever selected
	}

	@Override
	public void clearSelection(int row, TableColumn<T, ?> column) {
		// nothing is ever selected
	}

	/**
	 * Arrow-key navigation reaches these four methods, so moving the focus never selects a row or
	 * cell.
	 */
	@Override
	public void selectLeftCell() {
		// nothing is ever selected
	}

	@Override
	public void selectRightCell() {
		// nothing is ever selected
	}

	@Override
	public void selectAboveCell() {
		// nothing is ever selected
	}

	@Override
	public void selectBelowCell() {
		// nothing is ever selected
	}

	@Override
	public ObservableList<Integer> getSelectedIndices() {
		// The index and item lists are empty as well, so they agree with isEmpty returning true.
		return FXCollections.emptyObservableList();
	}

	@Override
	public ObservableList<T> getSelectedItems() {
		return FXCollections.emptyObservableList();
	}

	/**
	 * Both the first index and the extra indices are ignored.
	 */
	@Override
	public void selectIndices(int index, int... indices) {
		// nothing is ever selected
	}

	/**
	 * Select-all from the keyboard or from code does nothing.
	 */
	@Override
	public void selectAll() {
		// nothing is ever selected
	}

	@Override
	public void selectFirst() {
		// nothing is ever selected
	}

	@Override
	public void selectLast() {
		// nothing is ever selected
	}

	@Override
	public void clearAndSelect(int index) {
		// nothing is ever selected
	}

	@Override
	public void select(int index) {
		// nothing is ever selected
	}

	@Override
	public void select(T obj) {
		// nothing is ever selected
	}

	@Override
	public void clearSelection(int index) {
		// nothing is ever selected
	}

	@Override
	public void clearSelection() {
		// nothing is ever selected
	}

	@Override
	public boolean isSelected(int index) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Always true, because no method in this class ever adds anything to the selection.
		return true;
	}

	@Override
	public void selectPrevious() {
		// nothing is ever selected
	}

	@Override
	public void selectNext() {
		// nothing is ever selected
	}
}
