/*
 * Identity rests on the id alone. Two user roles with the same id are equal even if their security
 * role or country differ, and the hash code ignores those nested models too.
 */
package com.bralador.asq.rest.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A security role held by a user, optionally limited to one country (null country: not
 * limited).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserRoleRestModel implements Serializable {

    private static final long serialVersionUID = -6270560229398029258L;

    @EqualsAndHashCode.Include
    protected Integer id;
    protected SecurityRoleRestModel securityRole;
    protected CountryRestModel country;
}
