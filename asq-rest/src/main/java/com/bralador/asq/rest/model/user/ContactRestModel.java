/*
 * Serializable data holder for one contact person with an order number, phones, email and audit
 * fields. Equality and hash code depend only on id, so unsaved contacts whose ids are both null
 * compare equal.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ContactRestModel implements Serializable {

    private static final long serialVersionUID = -1109899500289962779L;

    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer addressId;


    protected Integer contactRoleId;


    /**
     * Because this is a primitive, it reads 0 rather than null when unset.
     */
    protected int contactOrdnum;
    protected String contactFirstName;
    protected String contactLastName;
    protected String contactMainPhone;
    protected String contactMobilePhone;
    protected String contactEmail;
    protected String contactComments;
    protected boolean active;


    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;

}
