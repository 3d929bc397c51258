/*
 * Supplies cells to the dealers table column, returning a new DashboardDealerCell each time
 * TableView asks for one.
 */
package com.bralador.asq.client.ui.controller.dashboard;

import com.bralador.asq.database.entities.DashboardDealer;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Factory for <code>TableCell</code>s for the {@link DashboardDealer} class.
 */
public class DashboardDealerCellFactory
		implements Callback<TableColumn<DashboardDealer, DashboardDealerWrapper>, TableCell<DashboardDealer, DashboardDealerWrapper>> {
	@Override
	public TableCell<DashboardDealer, DashboardDealerWrapper> call(TableColumn<DashboardDealer, DashboardDealerWrapper> param) {
		// Each call gets its own cell, since cells keep their own labels.
		return new DashboardDealerCell();
	}

}
