package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;

/**
 * The CipCleaningGroupValidationInput holds all input controls, which will be validated at the cip cleaning group
 * screen.
 */
public class CipCleaningGroupValidationInput {

    /** The comboDetergent. */
    private final AsqFavoriteComboBoxControl<?> comboDetergent;

    /** The combo dilutionRate. */
    private final AsqComboBoxControl<?> comboDilutionRate;

    /** The txtCleaningVolume. */
    private final AsqTextFieldControl txtCleaningVolume;

    /** The first delivery date. */
    private final AsqDateInputControl dateAgreedFirstDelivery;

    /**
     * Instantiates a new CIP cleaning group validation input.
     *
     * @param comboDetergent          the detergent combo box
     * @param comboDilutionRate       the dilution rate combo box
     * @param txtCleaningVolume       the cleaning volume text field
     * @param dateAgreedFirstDelivery the agreed first delivery date input
     */
    public CipCleaningGroupValidationInput(final AsqFavoriteComboBoxControl<?> comboDetergent,
            final AsqComboBoxControl<?> comboDilutionRate, final AsqTextFieldControl txtCleaningVolume,
            final AsqDateInputControl dateAgreedFirstDelivery) {

        // Only the detergent control is read without a null check by CipCleaningGroupValidation,
        // so it must not be null. The other three may be null and are then skipped.
        this.comboDetergent = comboDetergent;
        this.comboDilutionRate = comboDilutionRate;
        this.txtCleaningVolume = txtCleaningVolume;
        this.dateAgreedFirstDelivery = dateAgreedFirstDelivery;
    }

    /**
     * Gets the comboDetergent.
     *
     * @return the comboDetergent
     */
    public AsqFavoriteComboBoxControl<?> getComboDetergent() {
        // Its text decides whether dilution rate, cleaning volume and agreed first delivery date
        // are required.
        return comboDetergent;
    }

    /**
     * Gets the comboDilutionRate.
     *
     * @return the comboDilutionRate
     */
    public AsqComboBoxControl<?> getComboDilutionRate() {
        return comboDilutionRate;
    }

    /**
     * Gets the txtCleaningVolume.
     *
     * @return the txtCleaningVolume
     */
    public AsqTextFieldControl getTxtCleaningVolume() {
        return txtCleaningVolume;
    }

    /**
     * Gets the dateAgreedFirstDelivery.
     *
     * @return the dateAgreedFirstDelivery
     */
    public AsqDateInputControl getDateAgreedFirstDelivery() {
        return dateAgreedFirstDelivery;
    }

}
