/*
 * Holds one parameter value with the id, unit, name and translation key taken from a Param entity
 * at construction. The localized name falls back to the stored name when no translation is found,
 * and the translation key cannot be changed once set.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.TranslatableEntity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ParameterModel implements TranslatableEntity, Serializable {

    private static final long serialVersionUID = -789879079001504433L;

    private Long paramId;
    private Long translationKeyId;
    private BigDecimal parameterValue;
    private MeasurementUnit parameterMeasurementUnit;
    private String name;

    /**
     * Reads every field from the Param once; a later setter on the Param does not change this
     * model's id, key or name. The value may be null.
     */
    public ParameterModel(Param param, BigDecimal value) {
        this.paramId = param.getParamId();
        this.parameterValue = value;
        this.parameterMeasurementUnit = param.getParamMeasurementUnit();
        this.translationKeyId = param.getTranslationKeyId();
        this.name = param.getName();
    }

    public ParameterModel(Param param) {
        // Leaves the value null for a parameter that has not been given one yet.
        this(param, null);
    }

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public BigDecimal getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(BigDecimal parameterValue) {
        this.parameterValue = parameterValue;
    }

    public MeasurementUnit getParameterMeasurementUnit() {
        return parameterMeasurementUnit;
    }

    public void setParameterMeasurementUnit(MeasurementUnit parameterMeasurementUnit) {
        this.parameterMeasurementUnit = parameterMeasurementUnit;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getName(AsqLocale locale) {
        // Looks up the text for the stored key in the given locale; when the lookup yields null,
        // the plain name is returned instead.
        String translation = Utils.translate(translationKeyId, locale);
        return translation != null ? translation : name;

    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ParameterModel{" + "paramId=" + paramId + ", parameterValue=" + parameterValue
                + ", parameterMeasurementUnit=" + parameterMeasurementUnit + ", translationKeyId=" + translationKeyId
                + ", name=" + name + '}';
    }

    @Override
    public Long getTranslationKeyId() {
        return translationKeyId;
    }

    @Override
    public void setTranslationKeyId(Long translationKeyId) {
        // Always throws UnsupportedOperationException, so the key from the constructor stays
        // fixed.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
