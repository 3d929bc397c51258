package com.bralador.asq.client.ui.component.table;

import com.bralador.asq.client.util.WeakAdapter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.DoubleBinding;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Provides a easy way for resizer table column by percentage of table size.
 */
public class TableColumnResizer {

	/**
	 * Every listed column's preferred width gets bound when resize() is called.
	 */
	private final TableView tableView;
	private final List<TableColumn> columns = new ArrayList<>();
	private final List<ColumnShare> columnShares = new ArrayList<>();
	/**
	 * Sum of all registered shares; resize() divides by it, so at least one column with a non-zero
	 * share must be added first.
	 */
	private double totalShares = 0;
	private WeakAdapter weak;

	private TableColumnResizer(TableView tableView) {
		this.tableView = tableView;
	}

	public static TableColumnResizer forTable(TableView tableView) {

		return new TableColumnResizer(tableView);
	}

	/**
	 * The share is unboxed when it is added to the total, so a null share throws a
	 * NullPointerException.
	 */
	public TableColumnResizer withColumn(TableColumn column, Double share) {

		columns.add(column);
		columnShares.add(new ColumnShare(column, share));
		totalShares += share;
		return this;
	}

	public TableColumnResizer withWeakAdapter(WeakAdapter weak) {

		this.weak = weak;
		return this;
	}

	/**
	 * Example: table 1000 px wide, shares 1 and 3, one share = 1000 * 0.97 / 4 = 242.5, so the
	 * columns get 242.5 and 727.5. The bindings keep following the table width.
	 */
	public TableColumnResizer resize() {

		//Modification of the width will be performed only when the resizing is performed
		//It will start with definition of the width per share (in case of total share = 1 it will be some percentage of the visible table size)
		final DoubleBinding oneWidthShare = tableView.widthProperty().multiply(0.97).divide(totalShares);

		columnShares.forEach(columnShare -> {
			//Simple bind to calculated width per share * required shares
			columnShare.getColumn().prefWidthProperty().bind(oneWidthShare.multiply(columnShare.getShare()));
		});

		return this;
	}

	public TableColumnResizer preventColumnReorder() {

		if (weak == null) {
			weak = WeakAdapter.instantiate(weak);
		}

		// Restores the registered column order whenever the columns get replaced
		weak.addListChangeListener(tableView.getColumns(), new ListChangeListener() {
			// setAll itself reports a replace change; this flag stops the listener from reacting
			// to its own restore and looping.
			private boolean suspended;

			@Override
			public void onChanged(Change change) {
				// Only the first change of the batch is inspected.
				change.next();
				if (change.wasReplaced() && !suspended) {
					this.suspended = true;
					tableView.getColumns().setAll(columns);
					this.suspended = false;
				}
			}
		});

		return this;
	}

	private class ColumnShare {

		private TableColumn column;
		private Double share;

		public ColumnShare(TableColumn column, Double share) {
			this.column = column;
			this.share = share;
		}

		public TableColumn getColumn() {
			return column;
		}

		public void setColumn(TableColumn column) {
			this.column = column;
		}

		public Double getShare() {
			return share;
		}

		public void setShare(Double share) {
			this.share = share;
		}
	}
}
