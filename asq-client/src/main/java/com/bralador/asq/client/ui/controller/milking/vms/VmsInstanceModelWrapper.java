/*
 * Wraps a VmsInstanceModel with derived support-contract values: whether a contract exists,
 * whether it is premium or a renewal, its display type, a yearly emergency fee picked from eight
 * fee arguments, an editable yearly support fee and the contract total. The constructor derives
 * all of these and calls calculate(). After setYearlySupportFee(), calculate() has to be called
 * again to update the total, and merge() writes the support fee back to the model. Equality and
 * hash code depend only on the wrapped model.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class VmsInstanceModelWrapper {

    private final VmsInstanceModel vmsInstanceModel;
    @Getter
    private final String supportContractType;
    @Getter
    private final boolean supportContract;
    @Getter
    private final boolean premium;
    @Getter
    private final boolean renewal;
    /**
     * Stays zero unless the instance is premium and one of the fee branches below assigns a value.
     */
    @Getter
    private BigDecimal yearlyEmergencyFee = BigDecimal.ZERO;
    /**
     * The setter does not recompute contractTotal; call calculate() afterwards.
     */
    @Getter
    @Setter
    private BigDecimal yearlySupportFee;
    @Getter
    private BigDecimal contractTotal = BigDecimal.ZERO;

    public VmsInstanceModelWrapper(VmsInstanceModel vmsInstanceModel,
            BigDecimal serviceFeeNoSand, BigDecimal serviceFeeWithSand,
            BigDecimal serviceFeeHN100NoSand, BigDecimal serviceFeeHN100WithSand,
            BigDecimal serviceFeeRenewalNoSand, BigDecimal serviceFeeRenewalWithSand,
            BigDecimal serviceFeeRenewalHN100NoSand, BigDecimal serviceFeeRenewalHN100WithSand,
            String supportContractTypeNA) {
        this.vmsInstanceModel = vmsInstanceModel;

        // The quotation counts as a renewal whenever it refers to an original contract quotation.
        this.renewal = vmsInstanceModel.getQuotation().getOriginalContractQuotationId() != null;
        // A contract exists only when the type and its id are both non-null; otherwise
        // supportContract and premium are both false.
        if (vmsInstanceModel.getSupportContractType() != null && vmsInstanceModel.getSupportContractType().getId() != null) {
            this.supportContract = true;
            this.premium = VmsUtils.isVmsInstancePremium(vmsInstanceModel);

            Long hn100Id = Utils.getInstanceId("Component HN100");
            // Only premium instances get a fee. The HN100 fee pair is used only when the Herd
            // Navigator option is installed with the HN100 component, sand bedding picks the
            // WithSand value, and renewal picks the Renewal variant. For example, premium,
            // renewal, no Herd Navigator and sand bedding give serviceFeeRenewalWithSand. A Herd
            // Navigator instance without an installed option keeps a zero fee.
            if (premium) {
                if (vmsInstanceModel.isHerdNavigator()) {
                    AssetModel herdNavigatorAsset = vmsInstanceModel.getVmsOption("Subsystem Herd Navigator");
                    if (herdNavigatorAsset != null && herdNavigatorAsset.isComponentInstalled()) {
                        if (herdNavigatorAsset.getComponent().getId().equals(hn100Id)) {
                            if (vmsInstanceModel.isSandBedding()) {
                                this.yearlyEmergencyFee = renewal ? serviceFeeRenewalHN100WithSand : serviceFeeHN100WithSand;
                            } else {
                                this.yearlyEmergencyFee = renewal ? serviceFeeRenewalHN100NoSand : serviceFeeHN100NoSand;
                            }
                        } else {
                            if (vmsInstanceModel.isSandBedding()) {
                                this.yearlyEmergencyFee = renewal ? serviceFeeRenewalWithSand : serviceFeeWithSand;
                            } else {
                                this.yearlyEmergencyFee = renewal ? serviceFeeRenewalNoSand : serviceFeeNoSand;
                            }
                        }
                    }
                } else {
                    if (vmsInstanceModel.isSandBedding()) {
                        this.yearlyEmergencyFee = renewal ? serviceFeeRenewalWithSand : serviceFeeWithSand;
                    } else {
                        this.yearlyEmergencyFee = renewal ? serviceFeeRenewalNoSand : serviceFeeNoSand;
                    }
                }
            }
        } else {
            this.supportContract = false;
            this.premium = false;
        }
        // Checked separately from the id, so a type with a name but no id still shows its name in
        // upper case for the user's locale. A missing or blank name shows the supplied NA text
        // instead.
        if (vmsInstanceModel.getSupportContractType() != null && !StringUtils.isEmpty(vmsInstanceModel.getSupportContractType().getName())) {
            this.supportContractType = vmsInstanceModel.getSupportContractType().getName().toUpperCase(AsqLocale.getUserLocale());
        } else {
            this.supportContractType = supportContractTypeNA;
        }
        // A null support fee on the model becomes zero so calculate() can multiply it.
        this.yearlySupportFee = vmsInstanceModel.getYearlySupportFee() == null ? BigDecimal.ZERO : vmsInstanceModel.getYearlySupportFee();

        calculate();
    }

    public final void calculate() {
        // The emergency fee is multiplied by a fixed number of years, which depends on whether
        // this is a renewal. The support fee is multiplied by the contract duration in days
        // divided by 365.24 and rounded half-up to whole years. For example, 547 days gives
        // 1.4977, which rounds to 1, and 548 days gives 1.5004, which rounds to 2. The total is
        // the sum of both.
        BigDecimal emergencyFee = yearlyEmergencyFee.multiply(getContractTermForYearlySupportFee(), MathContext.DECIMAL64);
        BigDecimal multiplier = BigDecimal.valueOf(vmsInstanceModel.getContractDuration().intValue()).divide(BigDecimal.valueOf(365.24), MathContext.DECIMAL64).setScale(0, RoundingMode.HALF_UP);
        BigDecimal supportFee = yearlySupportFee.multiply(multiplier, MathContext.DECIMAL64);
        contractTotal = emergencyFee.add(supportFee, MathContext.DECIMAL64);
    }

    public String getComponentName() {
        return vmsInstanceModel == null ? null : vmsInstanceModel.getComponentName();
    }

    public String getSerialNumber() {
        return vmsInstanceModel == null ? null : vmsInstanceModel.getSerialNumber();
    }

    /**
     * Two wrappers are equal when they wrap equal models, whatever their fees.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VmsInstanceModelWrapper other = (VmsInstanceModelWrapper) obj;
        return Objects.equals(this.vmsInstanceModel, other.vmsInstanceModel);
    }

    @Override
    public int hashCode() {
        // Hashes only the wrapped model, which keeps it consistent with equals().
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.vmsInstanceModel);
        return hash;
    }

    /**
     * Only the support fee is written back; the other derived values stay in the wrapper.
     */
    public void merge() {
        vmsInstanceModel.setYearlySupportFee(yearlySupportFee);
    }

    private BigDecimal getContractTermForYearlySupportFee() {
        return renewal ? VmsUtils.EMERGENCY_FEE_RENEWAL_YEARS : VmsUtils.EMERGENCY_FEE_YEARS;
    }
}
