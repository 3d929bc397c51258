/*
 * Records chemical dosages and their selected flags for one cleaning, identified by cleaning
 * number, day number, asset ordnum and subsystem, across four slots: alkaline, second alkaline,
 * acid and sanitizer. Two lookup styles reach the same fields. The ConsumableType overloads pass
 * the type id with a key name to Utils.isInstanceKeyFound and cover only alkaline, acid and
 * sanitizer. The CleaningDetergentTypeEnum overloads switch over all four slots and throw on any
 * other constant. When a parent quotation is attached, its id overrides the stored quotation id.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;

@SuppressWarnings("unused")
public class Dosage extends SyncEntity implements Serializable {

    private static final long serialVersionUID = -4848683273034327058L;

    private Quotation parentQuotation;
    private Integer cleaningNumber;
    private Integer dayNumber;
    private BigDecimal alkalineDosage;
    private BigDecimal secondAlkalineDosage;
    private Boolean alkalineChecked;
    private Boolean secondAlkalineChecked;
    private BigDecimal acidDosage;
    private BigDecimal sanitizerDosage;
    private Boolean acidChecked;
    private Boolean sanitizerChecked;
    /**
     * Fallback parent quotation id, read only while parentQuotation is null.
     */
    private Long dosageParentQuotationId;

    private Integer assetOrdnum;
    private Long subsystemId;

    /**
     * @return the parent quotation's ID, or the stored dosageParentQuotationId when no parent quotation is set
     */
    public final Long getDosageParentQuotationId() {
        // An attached quotation wins even if its own id is null; for example, a parent with id
        // null returns null even though dosageParentQuotationId is 42.
        return parentQuotation == null ? dosageParentQuotationId : parentQuotation.getId();
    }

    /**
     * @param dosageParentQuotationId
     *            the parent quotation Id to set
     */
    public final void setDosageParentQuotationId(Long dosageParentQuotationId) {
        // Setting only the stored id has no visible effect while a parentQuotation is attached.
        this.dosageParentQuotationId = dosageParentQuotationId;
    }

    /**
     * @return the parentQuotation
     */
    public final Quotation getParentQuotation() {
        return parentQuotation;
    }

    /**
     * @param parentQuotation
     *            the parentQuotation to set
     */
    public final void setParentQuotation(Quotation parentQuotation) {
        this.parentQuotation = parentQuotation;
    }

    /**
     * @return the cleaningNumber
     */
    public final Integer getCleaningNumber() {
        return cleaningNumber;
    }

    /**
     * @param cleaningNumber
     *            the cleaningNumber to set
     */
    public final void setCleaningNumber(Integer cleaningNumber) {
        this.cleaningNumber = cleaningNumber;
    }

    /**
     * @return the dayNumber
     */
    public final Integer getDayNumber() {
        return dayNumber;
    }

    /**
     * @param dayNumber
     *            the dayNumber to set
     */
    public final void setDayNumber(Integer dayNumber) {
        this.dayNumber = dayNumber;
    }

    /**
     * @return the alkalineDosage
     */
    public final BigDecimal getAlkalineDosage() {
        return alkalineDosage;
    }

    /**
     * @param alkalineDosage
     *            the alkalineDosage to set
     */
    public final void setAlkalineDosage(BigDecimal alkalineDosage) {
        this.alkalineDosage = alkalineDosage;
    }

    /**
     * @return the acidDosage
     */
    public final BigDecimal getAcidDosage() {
        return acidDosage;
    }

    /**
     * @param acidDosage
     *            the acidDosage to set
     */
    public final void setAcidDosage(BigDecimal acidDosage) {
        this.acidDosage = acidDosage;
    }

    /**
     * @return the sanitizerDosage
     */
    public final BigDecimal getSanitizerDosage() {
        return sanitizerDosage;
    }

    /**
     * @param sanitizerDosage
     *            the sanitizerDosage to set
     */
    public final void setSanitizerDosage(BigDecimal sanitizerDosage) {
        this.sanitizerDosage = sanitizerDosage;
    }

    /**
     * @return the alkalineChecked
     */
    public final Boolean getAlkalineChecked() {
        return alkalineChecked;
    }

    /**
     * @param alkalineChecked
     *            the alkalineChecked to set
     */
    public final void setAlkalineChecked(Boolean alkalineChecked) {
        this.alkalineChecked = alkalineChecked;
    }

    /**
     * @return the acidChecked
     */
    public final Boolean getAcidChecked() {
        return acidChecked;
    }

    /**
     * @param acidChecked
     *            the acidChecked to set
     */
    public final void setAcidChecked(Boolean acidChecked) {
        this.acidChecked = acidChecked;
    }

    /**
     * @return the sanitizerChecked
     */
    public final Boolean getSanitizerChecked() {
        return sanitizerChecked;
    }

    /**
     * @param sanitizerChecked
     *            the sanitizerChecked to set
     */
    public final void setSanitizerChecked(Boolean sanitizerChecked) {
        this.sanitizerChecked = sanitizerChecked;
    }

    public final Boolean isCombined() {
        // The primitive keeps the result non-null. Combined is true only when both the alkaline
        // and acid flags are true, and a null in either counts as not combined. The second
        // alkaline flag is not considered.
        boolean isCombined = false;

        if (alkalineChecked != null && acidChecked != null) {
            // Unboxing cannot throw here because both null checks passed above.
            isCombined = alkalineChecked && acidChecked;
        }

        return isCombined;
    }

    public final BigDecimal getDosage(ConsumableType consumableType) {

        BigDecimal result = null;

        // These checks run in sequence with no early return, so if an id matched more than one
        // key, the last match would win: sanitizer over acid over alkaline.
        if (Utils.isInstanceKeyFound("Consumable Type Alkaline", consumableType.getConsumableTypeId())) {
            result = alkalineDosage;
        }

        if (Utils.isInstanceKeyFound("Consumable Type Acid", consumableType.getConsumableTypeId())) {
            result = acidDosage;
        }

        if (Utils.isInstanceKeyFound("Consumable Type Sanitizer", consumableType.getConsumableTypeId())) {
            result = sanitizerDosage;
        }

        // A type that matches no key, or a matched slot that is still null, yields ZERO instead of
        // null. The second alkaline slot is never reachable through this overload.
        return result == null ? BigDecimal.ZERO : result;
    }

    public final BigDecimal getDosage(CleaningDetergentTypeEnum detergentType) {
        // Unlike the ConsumableType overload, this returns the raw field, so an unset slot comes
        // back as null rather than ZERO.
        final BigDecimal result = switch (detergentType) {
            case ALKALINE -> alkalineDosage;
            case SECOND_ALKALINE -> secondAlkalineDosage;
            case ACID -> acidDosage;
            case SANITIZER -> sanitizerDosage;
            // Reached by any enum constant other than the four handled above.
            default -> throw new IllegalStateException("Invalid Cleaning Detergent type!");
        };

        return result;
    }

    /**
     * Early returns mean the first matching key wins, in the order alkaline, acid, sanitizer. The
     * returned Boolean may itself be null when the matching flag was never set.
     */
    public final Boolean isChecked(ConsumableType consumableType) {

        if (Utils.isInstanceKeyFound("Consumable Type Alkaline", consumableType.getConsumableTypeId())) {
            return alkalineChecked;
        }

        if (Utils.isInstanceKeyFound("Consumable Type Acid", consumableType.getConsumableTypeId())) {
            return acidChecked;
        }

        if (Utils.isInstanceKeyFound("Consumable Type Sanitizer", consumableType.getConsumableTypeId())) {
            return sanitizerChecked;
        }

        // A type that matches no key gives false, not null.
        return false;
    }

    public final Boolean isChecked(CleaningDetergentTypeEnum detergentType) {
        // Returns the raw flag, so null is possible; the second alkaline flag is reachable only
        // through this overload.
        final Boolean result = switch (detergentType) {
            case ALKALINE -> alkalineChecked;
            case SECOND_ALKALINE -> secondAlkalineChecked;
            case ACID -> acidChecked;
            case SANITIZER -> sanitizerChecked;
            default -> throw new IllegalStateException("Invalid Cleaning Detergent type!");
        };

        return result;
    }

    /**
     * Writes the slot chosen by the enum. A null newDosage is stored as is, and later reads as
     * ZERO through getDosage(ConsumableType) but as null through
     * getDosage(CleaningDetergentTypeEnum).
     */
    public final void setDosage(CleaningDetergentTypeEnum detergentType, BigDecimal newDosage) {
        switch (detergentType) {
            case ALKALINE -> alkalineDosage = newDosage;
            case SECOND_ALKALINE -> secondAlkalineDosage = newDosage;
            case ACID -> acidDosage = newDosage;
            case SANITIZER -> sanitizerDosage = newDosage;
            default -> throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    /**
     * Mirrors setDosage for the selected flags. A null stored for alkaline or acid makes
     * isCombined report false.
     */
    public final void setChecked(CleaningDetergentTypeEnum detergentType, Boolean checked) {
        switch (detergentType) {
            case ALKALINE -> alkalineChecked = checked;
            case SECOND_ALKALINE -> secondAlkalineChecked = checked;
            case ACID -> acidChecked = checked;
            case SANITIZER -> sanitizerChecked = checked;
            default -> throw new IllegalStateException("Invalid Cleaning Detergent type!");
        }
    }

    public final BigDecimal getSecondAlkalineDosage() {
        return secondAlkalineDosage;
    }

    public final void setSecondAlkalineDosage(BigDecimal secondAlkalineDosage) {
        this.secondAlkalineDosage = secondAlkalineDosage;
    }

    public final Boolean getSecondAlkalineChecked() {
        return secondAlkalineChecked;
    }

    public final void setSecondAlkalineChecked(Boolean secondAlkalineChecked) {
        this.secondAlkalineChecked = secondAlkalineChecked;
    }

    public final Integer getAssetOrdnum() {
        return assetOrdnum;
    }

    public final void setAssetOrdnum(Integer assetOrdnum) {
        this.assetOrdnum = assetOrdnum;
    }

    public final Long getSubsystemId() {
        return subsystemId;
    }

    public final void setSubsystemId(Long subsystemId) {
        this.subsystemId = subsystemId;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // The quotation id is printed through getDosageParentQuotationId, so it reflects the
        // attached quotation when present; parentQuotation itself is not printed.
        return "Dosage{id=" + getId() + ", cleaningNumber=" + cleaningNumber + ", dayNumber=" + dayNumber + ", alkalineDosage=" + alkalineDosage + ", secondAlkalineDosage=" + secondAlkalineDosage + ", acidDosage=" + acidDosage + ", sanitizerDosage=" + sanitizerDosage + ", alkalineChecked=" + alkalineChecked + ", secondAlkalineChecked=" + secondAlkalineChecked + ", acidChecked=" + acidChecked + ", sanitizerChecked=" + sanitizerChecked + ", subsystemId=" + subsystemId + ", assetOrdnum=" + assetOrdnum + ", dosageParentQuotationId=" + getDosageParentQuotationId() + "}";
    }
}
