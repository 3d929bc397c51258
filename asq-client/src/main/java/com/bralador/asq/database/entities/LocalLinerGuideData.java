/*
 * Holds one local value for a liner guide parameter in three typed slots (integer, boolean,
 * timestamp), alongside the parameter's id and optionally the loaded parameter. Nothing here
 * forces only one slot to be filled.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * POJO that holds local liner guide data for a liner guide parameter.
 */
public class LocalLinerGuideData implements Serializable, Cloneable {

    private static final long serialVersionUID = 840371049158114242L;

    private Long linerGuideParameterId;

    private LinerGuideParameter linerGuideParameter;

    private Integer valueInteger;

    private Boolean valueBoolean;

    private Timestamp valueTimestamp;

    public LocalLinerGuideData() {
    }

    /**
     * Stores the timestamp reference as passed, unlike setValueTimestamp, which routes it through
     * TemporalUtils.safeCopyOfTimestamp.
     */
    public LocalLinerGuideData(Long linerGuideParameterId, Integer valueInteger, Boolean valueBoolean, Timestamp valueTimestamp) {
        this.linerGuideParameterId = linerGuideParameterId;
        this.valueInteger = valueInteger;
        this.valueBoolean = valueBoolean;
        this.valueTimestamp = valueTimestamp;
    }

    public Long getLinerGuideParameterId() {
        return linerGuideParameterId;
    }

    public void setLinerGuideParameterId(Long linerGuideParameterId) {
        this.linerGuideParameterId = linerGuideParameterId;
    }

    /**
     * Neither constructor fills this; it stays null until setLinerGuideParameter is called.
     */
    public LinerGuideParameter getLinerGuideParameter() {
        return linerGuideParameter;
    }

    public void setLinerGuideParameter(LinerGuideParameter linerGuideParameter) {
        this.linerGuideParameter = linerGuideParameter;
    }

    public Integer getValueInteger() {
        return valueInteger;
    }

    public void setValueInteger(Integer valueInteger) {
        this.valueInteger = valueInteger;
    }

    public Boolean getValueBoolean() {
        return valueBoolean;
    }

    public void setValueBoolean(Boolean valueBoolean) {
        this.valueBoolean = valueBoolean;
    }

    public Timestamp getValueTimestamp() {
        return valueTimestamp;
    }

    public void setValueTimestamp(Timestamp valueTimestamp) {
        this.valueTimestamp = TemporalUtils.safeCopyOfTimestamp(valueTimestamp);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
