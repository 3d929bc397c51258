/*
 * Supplies cells to the quotations table's customer column: TableView calls call once for each
 * cell it needs, and each call returns a fresh DashboardCustomerCell.
 */
package com.bralador.asq.client.ui.controller.dashboard;

import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardQuotation;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Factory for <code>TableCell</code>s for the {@link DashboardCustomer} class also found in <code>DashboardQuotation</code>s.
 */
public class DashboardCustomerCellFactory
		implements Callback<TableColumn<DashboardQuotation, DashboardCustomer>, TableCell<DashboardQuotation, DashboardCustomer>> {
	@Override
	public TableCell<DashboardQuotation, DashboardCustomer> call(TableColumn<DashboardQuotation, DashboardCustomer> param) {
		// A new cell per call, since each cell owns its own pane and label.
		return new DashboardCustomerCell();
	}

}
