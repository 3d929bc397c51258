/*
 * Serializable REST data holder for a team: its id, its name and two texts listing the members,
 * with accessors and constructors generated by Lombok.
 */
package com.bralador.asq.rest.model.team;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A team of the user's country, offered when changing team.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TeamCountryRestModel implements Serializable {

    private static final long serialVersionUID = 6907659459240510150L;

    /**
     * Equality uses id only; two teams with the same id compare equal even when their names or
     * member texts differ.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected String name;
    /**
     * Display names of the team members, as one text.
     */
    protected String users;
    /**
     * Usernames of the team members, as one text.
     */
    protected String usernames;
}
