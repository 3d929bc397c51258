/*
 * Reply carrying a list of templates, or an error. Lombok supplies accessors, equality over all
 * fields, and both constructors.
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.model.template.TemplateRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TemplateResponse implements Serializable {

    private static final long serialVersionUID = -8826115154946614717L;

    private ErrorResponse error;
    private List<TemplateRestModel> templates;
}
