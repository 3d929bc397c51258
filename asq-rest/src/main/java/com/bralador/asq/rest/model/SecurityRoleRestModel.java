/*
 * Equality and the hash use only the id, so roleName plays no part: two roles with the same id but
 * different names are equal.
 */
package com.bralador.asq.rest.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Security role of a user role, matched by its role name, e.g. "Country Administrator".
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SecurityRoleRestModel implements Serializable {

    private static final long serialVersionUID = 1452886800054131902L;

    @EqualsAndHashCode.Include
    protected Integer id;
    protected String roleName;
}
