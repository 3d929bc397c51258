/*
 * Lets a table column build one TeamUserCell for each cell it needs, with no configuration taken
 * from the column.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.database.entities.TeamUser;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class TeamUserCellFactory implements Callback<TableColumn<TeamUser, TeamUserWrapper>, TableCell<TeamUser, TeamUserWrapper>> {

    @Override
    public TableCell<TeamUser, TeamUserWrapper> call(TableColumn<TeamUser, TeamUserWrapper> column) {
        return new TeamUserCell();
    }
}
