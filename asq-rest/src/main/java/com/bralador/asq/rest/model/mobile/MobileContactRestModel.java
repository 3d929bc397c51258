/*
 * Serializable contact holder for mobile payloads with names, role, e-mail and two phones; @Data
 * equality compares every field, nulls included.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MobileContactRestModel implements Serializable {

    private static final long serialVersionUID = -3226948802959142871L;

    private String firstName;
    private String lastName;
    private String role;
    private String email;
    private String mainPhone;
    private String mobilePhone;
}
