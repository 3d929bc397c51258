package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.TeamUser;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.text.Text;

/**
 * JavaFx component representing one row containing a label for the username, a label for the full name and a combo box
 * for the access rights.
 */
public class TeamUserRow extends AbstractComponent implements WeakContainer
{
  /** A reference to the class encapsulating this row. Needed for notifying changes. */
  private final transient TeamUserSection parent;
  /** List of all possible access rights to display in the combo box. */
  private final ObservableList<AccessRightWrapper> accessRights;
  /** The team user to display in this row. */
  private TeamUser user;
  /**
   * Holds the combo box listener so that disposeReferences can release it. It must be disposed
   * when the row is discarded.
   */
  private transient WeakAdapter weak;

  /** The label for the username. */
  @FXML
  private Text txtUser;
  /** The label for the full name. */
  @FXML
  private Text txtUserName;
  /** This boolean is set to true whenever the UI controls are filled programmatically and reset to false when finished.
   * All listeners must check this flag at the beginning as there are no dependencies between the controls being set. */
  private boolean valuesSetProgrammatically;
  /** Indicates that the user changed the value of the combo box and that the new value is different then the old value. */
  private boolean changed;
  /** The combo box for the access rights of this user. */
  @FXML
  private AsqComboBoxValueControl<AccessRightWrapper> comboAccessRight;
  
  /**
   * The parent must already be initialized. Before that, getAccessRights returns null and
   * FXCollections.observableList throws on a null list.
   */
  public TeamUserRow(TeamUserSection parent, final String rowStyle)
  {
    this.parent = parent;
    // This list is backed by the parent's list, so every row shows the same AccessRightWrapper
    // instances.
    accessRights = FXCollections.observableList(parent.getAccessRights());
    setStyle(rowStyle);
  }
  
  @Override
  public void initialize(final URL url, final ResourceBundle rb)
  {
    super.initialize(url,rb);
    // Clear values in order to avoid the default text in the Scene Builder mocks
    txtUser.setText("");
    txtUserName.setText("");
    weak = new WeakAdapter();
    weak.addChangeListener(comboAccessRight.selectedItemProperty(), new ChangeListener<AccessRightWrapper>()
        {
          @Override
          public void changed(ObservableValue<? extends AccessRightWrapper> observable, 
                              AccessRightWrapper oldValue, AccessRightWrapper newValue)
          {
            // If the combobox is filled programmatically then we leave this listener immediately
            if (valuesSetProgrammatically)
              return;
            // Check that at least one access right is set otherwise we don't react, shouldn't happen
            if (newValue != null)
            {
              // If the value is set to full access we change the style of the combo box, reset the previous owner 
              // to read only and make this combo box read only
              if (newValue.getName().equals("accessRight.fullAccess"))
              {
                // Adjust the color of the label control of the combo box
                comboAccessRight.getLabelControl().getStyleClass().add("full-access-text");
                // The previous owner is switched to read only before this row becomes the owner,
                // because setOwnerRow replaces the single selected owner. That call runs the other
                // row's listener, which re-enables its popup and marks it changed.
                if (parent.getOwnerRow() != null)
                {
                  parent.getOwnerRow().selectReadOnlyAccess();
                }
                // Disable the drop-down list and select this combo box as the owner
                comboAccessRight.setPopupDisabled(true);
                parent.setOwnerRow(TeamUserRow.this);
              }
              else
              {
                comboAccessRight.getLabelControl().getStyleClass().remove("full-access-text");
                comboAccessRight.setPopupDisabled(false);
              }
              // Set flag to reflect if the value has changed
              setChanged(!newValue.getName().equals(oldValue.getName()));
            }
          }
        });
    // The combo box starts with no selection. The first right chosen in fillDetails is then a
    // change from null, and that listener call is ignored because the flag is set.
    comboAccessRight.select(null);
  }

  @Override
  public String getSceneFile()
  {
    return "fxml/main/teamUserRow.fxml";
  }

  @Override
  public void disposeReferences()
  {
    weak.dispose();    
  }

  public TeamUser getUser()
  {
    return user;
  }

  /**
   * The changed flag is reset before filling, so loading a user never counts as a user edit.
   */
  public void setUser(TeamUser user)
  {
    this.user = user;
    changed = false;
    fillDetails();
  }
  
  /**
   * Method responsible to fill all necessary user interface controls.
   */
  public void fillDetails()
  {
    // If a user is set then fill all UI controls
    if (user != null)
    {
      // Set flag to tell all listeners to not doing anything as values are set programmatically
      valuesSetProgrammatically = true;
      // Set textfields
      txtUser.setText(user.getUsername());
      txtUserName.setText(getFullName(user));
      // fill access right combo
      comboAccessRight.setItems(accessRights);
      // The owner always has full access
      String accessRight;
      // Ownership is decided by the customer's user id. This row is registered as owner directly,
      // because the listener ignores programmatic selections.
      if (user.getUserId().equals(parent.getCustomerUserId()))
      {
        // User is the owner, i.e. the customer, and therefore has full access. Otherwise set to read only.
        accessRight = "accessRight.fullAccess";
        comboAccessRight.getLabelControl().getStyleClass().add("full-access-text");
        comboAccessRight.setPopupDisabled(true);
        // Mark this row as the owner to make sure only one user has full access at a time
        parent.setOwnerRow(this);
      }
      else
      {
        accessRight = "accessRight.readOnly";
        comboAccessRight.getLabelControl().getStyleClass().remove("full-access-text");
        comboAccessRight.setPopupDisabled(false);
      }
      // Items are matched by resource key, not by localized text. If no item matches, the
      // selection stays as it was.
      for (AccessRightWrapper right : comboAccessRight.getItems())
      {
        if (right.getName().equals(accessRight))
        {
          comboAccessRight.select(right);
        }
      }
      // The flag is only set and cleared when a user is present. With a null user the controls are
      // left untouched.
      valuesSetProgrammatically = false;
    }
  }
  
  /**
   * Sets this row to read only access.
   */
  public void selectReadOnlyAccess()
  {
    // Change to read only view
    changed = true;
    // Selecting read only fires the listener, which sets changed again from the old and new names.
    // If read only is already selected, nothing fires and changed simply stays true.
    for (AccessRightWrapper right : comboAccessRight.getItems())
    {
      if (right.getName().equals("accessRight.readOnly"))
      {
        comboAccessRight.select(right);
      }
    }
  }

  /**
   * Get the full name of the specified user with first name and last name separated by a space.
   * @param user the user to get the full name of.
   * @return the full name of the specified user as a string.
   */
  private String getFullName(TeamUser user)
  {
    // A null first name leaves a leading space, for example " Smith". If both names are null, the
    // result is an empty string.
    StringBuilder sb = new StringBuilder(100);
    if (user.getFirstName() != null)
    {
      sb.append(user.getFirstName());
    }
    if (user.getLastName() != null)
    {
      sb.append(' ').append(user.getLastName());
    }
    return sb.toString();
  }
  
  /**
   * Flag indicating if the value has been changed by the user.
   * @return true if the value has been changed by user, false otherwise and also if the 
   * values have been set programmatically.
   */
  public boolean isChanged()
  {
    return changed;
  }

  /**
   * Set the changed flag of this row.
   * @param changed Whether this row has changed or not. Default is false.
   */
  public void setChanged(boolean changed)
  {
    this.changed = changed;
  }
}
