/*
 * Carries one farm's record as a serializable bean, with its address, contacts and barns nested
 * inside it. Lombok generates the accessors, both constructors and an equality based on id alone.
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
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(of = { "id" })
public class FarmRestModel implements Serializable {
    
    private static final long serialVersionUID = 3344324927698467576L;
    
    protected Integer id;
    protected Integer customerId;
    protected Integer addressId;
    protected String farmName;
    protected String farmMainPhone;
    protected String farmMobilePhone;
    protected String farmNotes;
    protected boolean active;
    protected BigDecimal siteLatitude;
    protected BigDecimal siteLongitude;
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;
    protected String createdByName;
    protected String updatedByName;
    protected Integer transferId;
    protected AddressRestModel address;
    // Both lists start empty under the no-args constructor. The all-args constructor takes them as
    // its last two arguments, following field order.
    protected List<ContactRestModel> contacts = new ArrayList<>();
    protected List<BarnRestModel> barns = new ArrayList<>();

}
