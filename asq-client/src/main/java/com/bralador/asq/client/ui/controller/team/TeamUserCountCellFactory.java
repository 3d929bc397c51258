/*
 * Supplies a new TeamUserCountCell for every cell requested by a column of count strings.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.database.entities.TeamUser;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class TeamUserCountCellFactory implements Callback<TableColumn<TeamUser, String>, TableCell<TeamUser, String>> {

    @Override
    public TableCell<TeamUser, String> call(TableColumn<TeamUser, String> column) {
        return new TeamUserCountCell();
    }
}
