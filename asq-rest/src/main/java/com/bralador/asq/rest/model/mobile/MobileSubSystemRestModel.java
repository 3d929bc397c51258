/*
 * Serializable subsystem holder for mobile payloads, carrying a name, an ordnum and the
 * subsystem's components, with Lombok accessors and constructors.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"id"})
public class MobileSubSystemRestModel implements Serializable {

    private static final long serialVersionUID = 8620900932982754066L;

    // Only id enters equals and hashCode, so the components list never affects equality.
    private Integer id;
    private String subSystemName;
    private Integer ordnum;
    private List<MobileComponentRestModel> components;
}
