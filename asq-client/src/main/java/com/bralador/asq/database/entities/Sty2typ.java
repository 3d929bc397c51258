/*
 * Links a parent QuotationStyle to a QuotationType and keeps an ordering number for the pair. The
 * link can carry just the two IDs, or the loaded style and type objects as well. Equality and
 * hashing use only parentStyleId and typeId. Two links for the same pair with different
 * sty2typOrdnum values therefore count as equal, and a HashSet keeps just one of them.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class Sty2typ implements Serializable {

    private static final long serialVersionUID = 2954839733431959020L;

    private Long parentStyleId;

    private Long typeId;

    /**
     * This ordering number is left out of equals and hashCode.
     */
    private Integer sty2typOrdnum;

    private QuotationStyle parentStyle;

    private QuotationType type;

    /**
     * Empty Constructor
     */
    public Sty2typ() {
        super();
    }

    /**
     * Constructor with given parameters
     *
     * @param parentStyleId
     * @param typeId
     * @param sty2typOrdnum
     */
    public Sty2typ(Long parentStyleId, Long typeId, Integer sty2typOrdnum) {

        // Only the IDs and the order are set, so parentStyle and type stay null until their
        // setters are called.
        this.parentStyleId = parentStyleId;
        this.typeId = typeId;
        this.sty2typOrdnum = sty2typOrdnum;

    }

    public Long getParentStyleId() {
        return parentStyleId;
    }

    public void setParentStyleId(Long parentStyleId) {
        this.parentStyleId = parentStyleId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Integer getSty2typOrdnum() {
        return sty2typOrdnum;
    }

    public void setSty2typOrdnum(Integer sty2typOrdnum) {
        this.sty2typOrdnum = sty2typOrdnum;
    }

    /**
     * gets the parent Style
     *
     * @return parentStyle
     */
    public QuotationStyle getParentStyle() {
        return parentStyle;
    }

    /**
     * sets the parent Style
     *
     * @param parentStyle
     */
    public void setParentStyle(QuotationStyle parentStyle) {
        this.parentStyle = parentStyle;
    }

    /**
     * gets the quotation type
     *
     * @return type
     */
    public QuotationType getType() {
        return type;
    }

    /**
     * sets the quotation type
     *
     * @param type
     */
    public void setType(QuotationType type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        int hash = 34;
        // The hash starts at 34 and uses the multiplier 56; Objects.hashCode turns a null into 0.
        // With both IDs null this gives 56*34 = 1904 and then 56*1904 = 106624.
        hash = 56 * hash + Objects.hashCode(this.parentStyleId);
        hash = 56 * hash + Objects.hashCode(this.typeId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // There is no same-instance shortcut, so comparing an object with itself still walks the
        // fields and returns true.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Sty2typ other = (Sty2typ) obj;
        if (!Objects.equals(this.parentStyleId, other.parentStyleId)) {
            return false;
        }
        // Objects.equals treats two null IDs as equal, so links that are missing their IDs match
        // each other.
        return Objects.equals(this.typeId, other.typeId);
    }

    @Override
    public String toString() {
        // The loaded style and type objects are not printed, only the IDs and the order.
        return "Sty2typ{"
                + "parentStyleId=" + parentStyleId
                + ", typeId=" + typeId
                + ", sty2typOrdnum=" + sty2typOrdnum
                + '}';
    }

}
