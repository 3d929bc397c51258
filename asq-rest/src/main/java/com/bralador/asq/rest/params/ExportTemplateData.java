/*
 * Serializable parameter object carrying a Token and a list of template models; Lombok generates
 * accessors, equality, toString, a builder and constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.template.TemplateRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ExportTemplateData implements Serializable  {

    private static final long serialVersionUID = -2317212667031862097L;

    private Token token;

    /**
     * Left null unless set through the builder, the setter or the all-args constructor.
     */
    private List<TemplateRestModel> templates;
}
