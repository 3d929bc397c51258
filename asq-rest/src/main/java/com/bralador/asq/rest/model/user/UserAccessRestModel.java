/*
 * Serializable REST data holder for one search hit: the user's id, username, names, and the names
 * of the user's country, company and team, with Lombok accessors and constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A user found by the super user search, whose data can be accessed.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserAccessRestModel implements Serializable {

    private static final long serialVersionUID = 8661562228823000245L;

    /**
     * Equality uses id alone, so the same user found twice counts as one element in a set.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected String username;
    protected String firstName;
    protected String lastName;
    protected String countryName;
    protected String companyName;
    protected String teamName;
}
