/*
 * Wraps a TeamUser to supply display strings for its name and contact details, with field labels
 * taken from the given resource bundle. Ordering delegates to TeamUser's own compareTo, while
 * equality and hash code depend only on the wrapped user.
 */
package com.bralador.asq.client.ui.controller.team;

import com.bralador.asq.database.entities.TeamUser;

import java.util.Objects;
import java.util.ResourceBundle;

public class TeamUserWrapper implements Comparable<TeamUserWrapper>
{
  private final TeamUser user;
  private final ResourceBundle resourceBundle;
  
  public TeamUserWrapper(TeamUser user, ResourceBundle resourceBundle)
  {
    this.user = user;
    this.resourceBundle = resourceBundle;
  }

  public TeamUser getUser()
  {
    return user;
  }
  
  /**
   * @return the full name of the wrapped user with first and last name separated by a space. Each part is only 
   * included if it is non-<code>null</code>.
   */
  public final String getFullName()
  {
    StringBuilder sb = new StringBuilder(100);
    if (user.getFirstName() != null)
    {
      // The space follows the first name, so first name 'Ann' with no last name yields 'Ann ', and
      // a last name alone comes out with no leading space.
      sb.append(user.getFirstName()).append(' ');
    }
    if (user.getLastName() != null)
    {
      sb.append(user.getLastName());
    }
    return sb.toString();
  }
  
  public final String getUserDetails()
  {
    // Show username, main and mobile phone in a row, then company name, country separated by comma
    StringBuilder sb = new StringBuilder(100);
    if (user.getUsername() != null)
    {
      sb.append(user.getUsername()).append(' ');
    }
    // Each later part starts with a comma, so username 'jdoe' plus main phone '123' gives 'jdoe ,
    // ' followed by the bundle label, ': ' and '123'.
    if (user.getMainPhone() != null)
    {
      sb.append(", ").append(resourceBundle.getString("teamUser.mainPhone"))
                            .append(": ").append(user.getMainPhone());
    }
    if (user.getMobilePhone() != null)
    {
      sb.append(", ").append(resourceBundle.getString("teamUser.mobilePhone"))
                            .append(": ").append(user.getMobilePhone());
    }  
    if (user.getCompanyName() != null)
    {
      sb.append(", ").append(user.getCompanyName());
    }
    if (user.getCountry() != null)
    {
      sb.append(", ").append(user.getCountry());
    }
    return sb.toString();
  }
  
  @Override
  public int compareTo(TeamUserWrapper obj)
  {
    return user.compareTo(obj.user);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Comparing exact classes means a subclass instance is never equal to a TeamUserWrapper, even
    // with the same user.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final TeamUserWrapper other = (TeamUserWrapper) obj;
    return Objects.equals(this.user, other.user);
  }

  @Override
  public int hashCode()
  {
    int hash = 7;
    // With a null user Objects.hashCode returns 0, so the hash is 41 * 7 = 287.
    hash = 41 * hash + Objects.hashCode(this.user);
    return hash;
  }
}
