package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.layout.VBox;

/**
 * View for managing the team members of the current logged in user and their access rights.
 */
public class TeamUserSection extends AbstractComponent
{
  /** Rows of all team users for this user. */
  private final ObservableList<TeamUserRow> items = FXCollections.observableArrayList();
  /**
   * Tracks the single owner row, the one with full access. Selecting a row deselects the previous
   * one.
   */
  private final SelectionModel<TeamUserRow> selectionModel;
  private transient String currentRowStyle = "-fx-background-color: #F6F7F8;";
  /** Vbox containing all the access right rows */
  @FXML
  private VBox vbUsers;
  /** List of all possible team members. */
  private List<TeamUser> users;
  private Customer customer;
  private Long customerUserId;
  /** List of all possible access rights with its localized descriptions. */
  private List<AccessRightWrapper> accessRights;
  
  public TeamUserSection()
  {
    // Out-of-range indexes return null instead of throwing.
    selectionModel = new SingleSelectionModel<TeamUserRow>()
                      {
                        @Override
                        protected TeamUserRow getModelItem(final int index) 
                        {
                          if (items == null)
                          {
                            return null;
                          }
                          if (index < 0 || index >= items.size()) 
                          {
                            return null;
                          }
                          return items.get(index);
                        }

                        @Override
                        protected int getItemCount() 
                        {
                          return items == null ? 0 : items.size();
                        }
                      };
  }
  
  @Override
  public void initialize(final URL url, final ResourceBundle rb)
  {
    super.initialize(url,rb);
    // These keys must match the literals compared in TeamUserRow. Rows created before this runs
    // would receive a null list.
    accessRights = new ArrayList<>();
    accessRights.add(new AccessRightWrapper("accessRight.readOnly",rb.getString("accessRight.readOnly")));
    accessRights.add(new AccessRightWrapper("accessRight.fullAccess",rb.getString("accessRight.fullAccess")));
  }

  @Override
  public String getSceneFile()
  {
    return "fxml/main/teamUserSection.fxml";
  }
  
  /**
   * Sets the team users of the specified customer and fills the rows.
   * @param customer the current logged in user as a person, i. e. a customer.
   * @param users the users to display.
   */
  public final void setUsers(final List<TeamUser> users, final Customer customer)
  {
    this.users = users;
    this.customer = customer;
    // The customer must not be null.
    this.customerUserId = customer.getUserId();
    fillDetails();
  }
  
  /**
   * Sets the team users and fills the rows.
   * @param users the users to display. The users all must have the same customer as configured.
   * @param customerUserId the id of the current logged in user, i. e. a customer.
   */
  public final void setUsers(final List<TeamUser> users, final Long customerUserId)
  {
    // The customer from an earlier call is kept, so getCustomer may return a stale value or null.
    this.users = users;
    this.customerUserId = customerUserId;
    fillDetails();
  }
  
  /**
   * Imports all given team users and displays them.
   */
  private void fillDetails()
  {
    // Rows from an earlier call are removed before the new rows are added.
    vbUsers.getChildren().removeAll(items);
    items.clear();
    for (TeamUser user : users)
    {
      // Create new row and add to collection
      TeamUserRow row = new TeamUserRow(this,currentRowStyle);
      row.setUser(user);
      items.add(row);
      // The style alternates after each row: the first row gets #F6F7F8, the second #ffffff, and
      // so on.
      updateRowStyle();
    }
    // Add all authorized users to the main box
    vbUsers.setPrefHeight(Double.valueOf(items.size())*35);
    // The preferred height above allows 35 per row, so 4 rows give 140.
    vbUsers.getChildren().addAll(items);
  }
  
  // Alternates the background style between consecutive rows
  private void updateRowStyle()
  {
    currentRowStyle = currentRowStyle.equals("-fx-background-color: #ffffff;") ? "-fx-background-color: #F6F7F8;" :
                      "-fx-background-color: #ffffff;";
  }

  /**
   * @return the current logged in user as a customer.
   */
  public final Customer getCustomer()
  {
    return customer;
  }

  /**
   * @return the user id of the customer.
   */
  public final Long getCustomerUserId()
  {    
    return customerUserId;
  }
  
  public List<AccessRightWrapper> getAccessRights()
  {
    return accessRights;
  }
  
  /**
   * Checks if any of the rows has been changed.
   * @return true if at least one access right row has been changed.
   */
  public final Boolean isChanged()
  {
    for (TeamUserRow item : items)
    {
      if (item.isChanged())
      {
        return true;
      }
    }
    return false;
  }
  
  public final TeamUserRow getOwnerRow()
  {
    // Returns null until some row has been registered as owner.
    return selectionModel.getSelectedItem();
  }
  
  public final void setOwnerRow(TeamUserRow row)
  {
    selectionModel.select(row);
  }
}
