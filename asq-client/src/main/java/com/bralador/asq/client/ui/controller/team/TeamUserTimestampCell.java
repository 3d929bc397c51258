package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.database.entities.TeamUser;

import java.sql.Timestamp;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.StackPane;

/**
 * A table cell that shows the date above the time of a timestamp. Empty cells show "N/A".
 */
public class TeamUserTimestampCell extends TableCell<TeamUser,Timestamp> 
{
  /**
   * Both panes are built once and swapped in updateItem, so updates create no new nodes.
   */
  private final StackPane emptyPane;
  private final StackPane pane = new StackPane();

  private final Label text1;
  private final Label text2;
  private final Label text3;
  
  public TeamUserTimestampCell()
  {
    emptyPane = new StackPane();
    text1 = new Label();
    text2 = new Label();
    text3 = new Label();
    // Set the correct positions and the style for all labels
    StackPane.setAlignment(text1,Pos.TOP_LEFT);
    // The top margins of 10 and 30 place the date line above the time line.
    StackPane.setMargin(text1, new Insets(10,0,0,10));
    StackPane.setAlignment(text2,Pos.TOP_LEFT);
    StackPane.setMargin(text2, new Insets(30,0,0,10));
    StackPane.setAlignment(text3,Pos.CENTER_LEFT);
    StackPane.setMargin(text3, new Insets(0,0,0,10));
    text3.setText("N/A");
    text1.getStyleClass().add("team-user-name-text");
    text2.getStyleClass().add("team-user-details-text");
    text3.getStyleClass().add("team-user-large-text");
    // Add the labels to the pane
    pane.getChildren().addAll(text1,text2);
    emptyPane.getChildren().addAll(text3);
  }
  
  @Override
  protected void updateItem(Timestamp t, boolean empty)
  {
    // The TableCell state has to be updated by super before the graphic is chosen.
    super.updateItem(t,empty);
    // Only empty cells show N/A. A non-empty cell with a null timestamp goes on to addContent.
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
    text1.setText(ExtendedStringUtils.formatDate(t));
    text2.setText(ExtendedStringUtils.formatTime(t));
    setGraphic(pane);
  }
  
}
