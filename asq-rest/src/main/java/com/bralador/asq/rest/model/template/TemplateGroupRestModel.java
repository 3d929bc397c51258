package com.bralador.asq.rest.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * TemplateGroup DTO (Rest).
 * <p>DTO model should be designed to serialize in some data format (e.g. used for rest services interchange).
 */
@AllArgsConstructor
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class TemplateGroupRestModel implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -4244712614968390973L;

    /**
     * Equality uses only this id, so instances with a null id compare equal.
     */
    protected Integer id;

    protected Integer countryTemplateId;

    protected Integer objectId;

    protected Integer templateId;

    protected Integer groupId;

    protected String publicNotes;

    /**
     * Primitive, so it reads false when unset, never null.
     */
    protected boolean forceRequestedInterval;

}
