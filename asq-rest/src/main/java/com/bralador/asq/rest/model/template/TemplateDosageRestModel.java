package com.bralador.asq.rest.model.template;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * TemplateDosage DTO (Rest).
 * <p>DTO model should be designed to serialize in some data format (e.g. used for rest services interchange).
 */
@AllArgsConstructor
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class TemplateDosageRestModel implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1454609498833082240L;

    /**
     * Equality and hash code use only this id, so instances with a null id all compare equal,
     * whatever their dosages.
     */
    protected Integer id;

    protected Integer countryTemplateId;

    protected Integer objectId;

    protected Integer templateId;

    protected Integer cleaningNumber;

    protected Integer dayNumber;

    protected BigDecimal alkaline;

    protected BigDecimal acid;

    protected BigDecimal sanitizer;

    /**
     * These flags are boxed, so each may be null as well as true or false.
     */
    protected Boolean alkalineChecked;

    protected Boolean acidChecked;

    protected Boolean sanitizerChecked;

    protected BigDecimal secondAlkaline;

    protected Boolean secondAlkalineChecked;

    protected Integer subsystemId;

    protected Integer assetOrdnum;

}
