/*
 * Checks the CIP cleaning group pane: once a detergent is chosen, the dilution rate, cleaning
 * volume and agreed first delivery date controls must each hold text. The controls come from a
 * CipCleaningGroupValidationInput, and any that is null is skipped. Each empty control is marked
 * invalid with the warning tooltip option and sets the result false, while each filled one is
 * marked valid. getInputControls returns an empty list, so clear() touches no control.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom validation for the group edit pane of the CIP cleaning group
 */
public class CipCleaningGroupValidation extends AbstractValidationRequirement {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(CipCleaningGroupValidation.class);

    /** The input controls. */
    protected final CipCleaningGroupValidationInput input;

    /** The resource bundle. */
    protected final ResourceBundle resourceBundle;

    /** The warning options. */
    private static final GraphicOptionEnum[] OPTIONS = { GraphicOptionEnum.DEFAULT_OPTIONS,
            GraphicOptionEnum.SHOW_WARNING_TOOLTIP };

    /**
     * Instantiates a new CIP cleaning group validation.
     *
     * @param input             the input controls
     * @param validationMessage the validation message
     * @param resourceBundle    the resource bundle
     */
    public CipCleaningGroupValidation(final CipCleaningGroupValidationInput input, final String validationMessage,
            final ResourceBundle resourceBundle) {
        // This message is shown on every control that validate() marks invalid.
        super(validationMessage);
        this.input = input;
        // The base class leaves validationType unassigned, so each subclass sets it in its
        // constructor.
        validationType = ValidationTypeEnum.GROUP;
        this.resourceBundle = resourceBundle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
     */
    @Override
    public boolean validate() {
        // This method adds no warnings itself, so after a run the list is always empty.
        warnings.clear();
        // Starts as valid. An empty control below sets it false, but the later controls are still
        // checked, so every missing field is flagged in one pass.
        validationResult = true;

        final String detergentText = input.getComboDetergent().getText();

        // If the detergent text is empty, none of the three controls is checked or re-marked, and
        // the result stays true.
        if (!StringUtils.isEmpty(detergentText)) {
            final Class<?> thisClass = getClass();

            // Dilution needed
            final AsqComboBoxControl<?> comboDilutionRate = input.getComboDilutionRate();
            // Null means the pane has no such control; it is skipped, not treated as missing.
            if (comboDilutionRate != null) {
                LOGGER.debug("dilution rate = {}", comboDilutionRate.getText());
                if (StringUtils.isEmpty(comboDilutionRate.getText())) {
                    comboDilutionRate.setInvalid(thisClass, validationMessage, OPTIONS);
                    validationResult = false;
                } else {
                    comboDilutionRate.setValid(thisClass);
                }
            }

            // Volume needed
            final AsqTextFieldControl txtCleaningVolume = input.getTxtCleaningVolume();
            if (txtCleaningVolume != null) {
                LOGGER.debug("water volume per cleaning cycle = {}", txtCleaningVolume.getText());
                // Only emptiness is tested, so any text, numeric or not, passes.
                if (StringUtils.isEmpty(txtCleaningVolume.getText())) {
                    txtCleaningVolume.setInvalid(thisClass, validationMessage, OPTIONS);
                    validationResult = false;
                } else {
                    txtCleaningVolume.setValid(thisClass);
                }
            }

            // Agreed first delivery date needed
            final AsqDateInputControl dateAgreedFirstDelivery = input.getDateAgreedFirstDelivery();
            if (dateAgreedFirstDelivery != null) {
                LOGGER.debug("agreed first delivery date = {}", dateAgreedFirstDelivery.getText());
                // The date text is not parsed here; any non-empty text counts.
                if (StringUtils.isEmpty(dateAgreedFirstDelivery.getText())) {
                    dateAgreedFirstDelivery.setInvalid(thisClass, validationMessage, OPTIONS);
                    validationResult = false;
                } else {
                    dateAgreedFirstDelivery.setValid(thisClass);
                }
            }
        }

        return validationResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#getInputControls()
     */
    @Override
    public List<AsqInputControl> getInputControls() {
        // A new empty list on each call, so clear() below finds no control to reset.
        return new ArrayList<>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#clear()
     */
    @Override
    public void clear() {
        // Unlike the base clear(), this does not empty the warnings; validate() empties them on
        // its next run.
        final Class<?> thisClass = getClass();
        for (final AsqInputControl inputControl : getInputControls()) {
            inputControl.setValid(thisClass);
        }
    }

}
