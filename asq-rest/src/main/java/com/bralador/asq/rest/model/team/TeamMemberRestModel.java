/*
 * Serializable Lombok data holder linking a user to a team, with copied name and activity dates
 * plus optional nested team and user models.
 */
package com.bralador.asq.rest.model.team;

import com.bralador.asq.rest.model.UserRestModel;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class TeamMemberRestModel   implements Serializable {

    private static final long serialVersionUID = -2979140439517209437L;

    /**
     * Only this id decides equals and hashCode, so nested team and user objects never affect
     * equality.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer teamId;
    protected Integer userId;
    protected boolean teamLead;
    protected String username;
    protected String firstName;
    protected String lastName;
    protected Date lastLogin;
    protected Date lastBackup;

    /**
     * Nothing here keeps these nested objects matching teamId and userId.
     */
    protected TeamRestModel team;
    protected UserRestModel user;
}
