/*
 * Table cell that shows a TeamUser timestamp as two stacked labels, a date line above a time line,
 * and switches to a separate pane holding an N/A label when the cell is empty. The panes and
 * labels are built once per cell and reused, so updateItem only swaps which pane is the graphic
 * and rewrites the label texts.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.database.entities.TeamUser;

import java.sql.Timestamp;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

public class TeamUserTimestampCell extends TableCell<TeamUser,Timestamp> 
{
  private final StackPane emptyPane;
  private final StackPane pane = new StackPane();

  private final Label dateLabel;
  private final Label timeLabel;
  private final Label notAvailableLabel;
  
  public TeamUserTimestampCell()
  {
    emptyPane = new StackPane();
    dateLabel = new Label();
    timeLabel = new Label();
    notAvailableLabel = new Label();
    // Set the correct positions and the style for all labels
    StackPane.setAlignment(dateLabel,Pos.TOP_LEFT);
    // The time label sits 30 pixels below the top edge, against 10 for the date label, so both
    // stack without overlapping inside one StackPane.
    StackPane.setMargin(dateLabel, new Insets(10,0,0,10));
    StackPane.setAlignment(timeLabel,Pos.TOP_LEFT);
    StackPane.setMargin(timeLabel, new Insets(30,0,0,10));
    StackPane.setAlignment(notAvailableLabel,Pos.CENTER_LEFT);
    StackPane.setMargin(notAvailableLabel, new Insets(0,0,0,10));
    notAvailableLabel.setText("N/A");
    dateLabel.getStyleClass().add("team-user-name-text");
    timeLabel.getStyleClass().add("team-user-details-text");
    notAvailableLabel.getStyleClass().add("team-user-large-text");
    // Add the labels to the pane
    pane.getChildren().addAll(dateLabel,timeLabel);
    emptyPane.getChildren().addAll(notAvailableLabel);
  }
  
  @Override
  protected void updateItem(Timestamp t, boolean empty)
  {
    // The superclass call comes first so the cell's item and empty state are updated before a pane
    // is chosen.
    super.updateItem(t,empty);
    if (empty)
    {
      clearContent();
    }
    else
    {
      addContent(t);
    }
  }
  
  private void clearContent()
  {
    setText(null);
    setGraphic(emptyPane);
  }
  
  private void addContent(Timestamp t)
  {
    setText(null);
    dateLabel.setText(ExtendedStringUtils.formatDate(t));
    timeLabel.setText(ExtendedStringUtils.formatTime(t));
    setGraphic(pane);
  }
  
}
