/*
 * Serializable group holder for mobile payloads, carrying a name, an ordnum and the group's
 * subsystems, with Lombok accessors and constructors.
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
public class MobileGroupRestModel implements Serializable {

    private static final long serialVersionUID = 87326890543192381L;

    // Only id enters equals and hashCode, so the name, the ordnum and the subSystems list never
    // affect equality.
    private Integer id;
    private String groupName;
    private Integer ordnum;
    private List<MobileSubSystemRestModel> subSystems;
}
