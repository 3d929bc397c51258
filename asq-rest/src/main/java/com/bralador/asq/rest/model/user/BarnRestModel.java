/*
 * Serializable data holder for a barn with site coordinates, audit fields and nested address and
 * contact models. Lombok generates the accessors, a no-argument and an all-argument constructor,
 * and equality based only on id.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class BarnRestModel implements Serializable {

    private static final long serialVersionUID = 8220600659148215375L;

    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer farmId;
    protected Integer addressId;

    protected String barnName;
    protected String barnLocation;
    protected String barnComments;
    protected boolean active;

    protected BigDecimal siteLatitude;
    protected BigDecimal siteLongitude;

    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;

    // EXTRA FIELDS
    protected String createdByName;
    protected String updatedByName;
    protected Integer transferId;
    protected AddressRestModel address;
    /**
     * Only the no-argument constructor leaves this as an empty list; the all-argument constructor
     * assigns whatever list is passed, null included. That constructor's parameters follow field
     * declaration order, so reordering fields changes its signature.
     */
    protected List<ContactRestModel> contacts = new ArrayList<>();

}
