/*
 * Reply to team queries: whether the user belongs to a team and whether the team changed, plus the
 * team, its members, a user id and a list of country teams.
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.model.team.TeamCountryRestModel;
import com.bralador.asq.rest.model.team.TeamMemberRestModel;
import com.bralador.asq.rest.model.team.TeamRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TeamResponse implements Serializable {

    private static final long serialVersionUID = 350321705533182797L;

    private ErrorResponse error;
    /**
     * Both flags are primitive, so they read false when unset, never null.
     */
    private boolean teamMember;
    private boolean teamModified;
    private TeamRestModel team;
    private List<TeamMemberRestModel> members;
    private Integer userId;
    private List<TeamCountryRestModel> teams;
}
