/*
 * Serializable Lombok data holder for one task within a visit, carrying two interval-and-unit
 * pairs, task text, an optional part with its quantity, and completion state.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class MobileServiceTaskRestModel  implements Serializable {

    private static final long serialVersionUID = -4723824278193549324L;

    /**
     * Only this id counts for equals and hashCode, so tasks that share an id are equal whatever
     * their other fields, including when both ids are null.
     */
    @EqualsAndHashCode.Include
    private Integer visitTaskId;
    private Integer braladorServiceInterval;
    private Integer braladorServiceIntervalUnitId;
    private Integer agreedServiceInterval;
    private Integer agreedServiceIntervalUnitId;
    private Integer taskId;
    private String type;
    private String name;
    private String description;
    private String module;
    private String status;
    private Integer partId;
    private String partArticleNumber;
    private BigDecimal partQuantity;
    private Boolean done;
    private String comments;
}
