/*
 * Serializable REST data holder that ties a BigDecimal score to a linerGuideParameterId; Lombok
 * supplies accessors and constructors in field order.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LinerGuideScoreRestModel implements Serializable {

    private static final long serialVersionUID = 6707610137693699896L;

    /**
     * Only id enters equals and hashCode; two scores with the same id are equal even if the
     * parameter or score differs.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer linerGuideParameterId;
    protected BigDecimal score;
}
