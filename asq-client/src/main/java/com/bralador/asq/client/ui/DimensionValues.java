/*
 * Mutable holder for three nullable Double values: a minimum, a preferred and a maximum. The
 * constructor sets all three at once, and each setter then changes one value. No code here checks
 * their order or rejects null, so callers must handle both.
 */
package com.bralador.asq.client.ui;

public class DimensionValues
{
    private Double minumumValue;
    private Double preferredValue;
    private Double maximumValue;

    public DimensionValues(Double minumumValue, Double preferredValue, Double maximumValue)
    {
        this.minumumValue = minumumValue;
        this.preferredValue = preferredValue;
        this.maximumValue = maximumValue;
    }

    public Double getMinumumValue()
    {
        return minumumValue;
    }

    public void setMinumumValue(Double minumumValue)
    {
        this.minumumValue = minumumValue;
    }

    public Double getPreferredValue()
    {
        return preferredValue;
    }

    public void setPreferredValue(Double preferredValue)
    {
        this.preferredValue = preferredValue;
    }

    public Double getMaximumValue()
    {
        return maximumValue;
    }

    public void setMaximumValue(Double maximumValue)
    {
        this.maximumValue = maximumValue;
    }
}
