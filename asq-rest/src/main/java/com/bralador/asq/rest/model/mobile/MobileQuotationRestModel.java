/*
 * Carries a quotation to mobile clients together with its nested customer, farm, barn and VMS
 * data, plus system, style, type and model ids paired with their names. Lombok generates accessors
 * and both constructors, and the all-args one follows field order.
 */
package com.bralador.asq.rest.model.mobile;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
public class MobileQuotationRestModel implements Serializable {

    private static final long serialVersionUID = 4285951746015048513L;

    /**
     * Quotations are equal only when both quotationId and installationId match.
     */
    @EqualsAndHashCode.Include
    private Integer quotationId;
    @EqualsAndHashCode.Include
    private String installationId;
    private String name;

    private Date plantInstallationDate;
    private Date contractStartDate;
    private Date contractEndDate;

    private MobileCustomerRestModel customer;
    private MobileFarmRestModel farm;
    private MobileBarnRestModel barn;

    private Integer systemId;
    private String systemName;
    private Integer styleId;
    private String styleName;
    private Integer typeId;
    private String typeName;
    private Integer modelId;
    private String modelName;

    private MobileVMSDataRestModel vmsData;

}
