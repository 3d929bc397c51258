/*
 * Cell factory for a TeamUser timestamp column; each call builds a new TeamUserTimestampCell,
 * because every cell owns its own panes and labels.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.database.entities.TeamUser;

import java.sql.Timestamp;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class TeamUserTimestampCellFactory implements Callback<TableColumn<TeamUser,Timestamp>,TableCell<TeamUser,Timestamp>>
{
  @Override
  public TableCell<TeamUser, Timestamp> call(TableColumn<TeamUser, Timestamp> column)
  {
    return new TeamUserTimestampCell();
  }
}
