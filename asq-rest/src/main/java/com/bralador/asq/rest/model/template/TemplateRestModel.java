/*
 * Holds a template's identifying and descriptive fields plus one list for each kind of child
 * record, so a whole template moves as one serializable object. Lombok builds the accessors,
 * toString, both constructors and id-only equality from these fields.
 */
package com.bralador.asq.rest.model.template;

import com.bralador.asq.rest.model.UserRestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Only id counts, so the name, owner and all the lists are ignored in equals. Two templates with
 * different content but the same id are equal.
 */
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class TemplateRestModel implements Serializable {

    private static final long serialVersionUID = -191076396671600497L;

    protected Integer id;
    protected UserRestModel user;
    protected Integer ownerId;
    protected Integer objectId;
    protected Integer systemId;
    protected String templateName;
    protected String templateDescription;
    protected String templateComments;
    /**
     * Primitive flags default to false and get is-prefixed getters such as isCountryTemplate.
     */
    protected boolean countryTemplate;
    protected boolean technicianTemplate;
    /**
     * These lists start empty only under the no-argument constructor. The all-arguments
     * constructor and the setters store whatever is passed, including null.
     */
    protected List<TemplateAdditionalArticleRestModel> additionalArticles = new ArrayList<>();
    protected List<TemplateAssetRestModel> assets = new ArrayList<>();
    protected List<TemplateAssetVmsInstanceRestModel> assetVmsInstances = new ArrayList<>();
    protected List<TemplateDetergentRestModel> detergents = new ArrayList<>();
    protected List<TemplateDosageRestModel> dosages = new ArrayList<>();
    protected List<TemplateGroupRestModel> groups = new ArrayList<>();
    protected List<TemplatePlantParameterRestModel> plantParameters = new ArrayList<>();
    protected List<TemplateSfcRestModel> sfcs = new ArrayList<>();
    protected List<TemplateSystemParameterRestModel> systemParameters = new ArrayList<>();
    protected List<TemplateVmsParameterRestModel> vmsParameters = new ArrayList<>();
    protected List<TemplateAnimalTypeRestModel> animalTypeModels = new ArrayList<>();
    protected List<TemplateAdvisoryContractParameterRestModel> advisoryContractParameters = new ArrayList<>();

}
