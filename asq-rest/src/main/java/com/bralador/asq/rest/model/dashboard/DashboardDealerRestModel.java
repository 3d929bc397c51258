/*
 * Dashboard view of a dealer: contact details, country id and the dealer's customers. Equality and
 * the hash cover every field, including the customer list.
 */
package com.bralador.asq.rest.model.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@Data
@NoArgsConstructor
@ToString
public class DashboardDealerRestModel implements Serializable {

    private static final long serialVersionUID = 6916849028610587967L;

    private String firstName;
    
    private String lastName;
    
    private String username;
    
    private String email;
    
    private String mainPhone;
    
    private String mobilePhone;
    
    private Integer countryId;
    
    /**
     * Starts empty, so the no-argument constructor never leaves it null; the all-args constructor
     * replaces it with whatever is passed, null included.
     */
    private List<DashboardCustomerRestModel> customers = new ArrayList<>();
}
