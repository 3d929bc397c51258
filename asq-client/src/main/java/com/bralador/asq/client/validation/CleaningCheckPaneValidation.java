/*
 * Checks every field of a cleaning check pane for a decimal between 0 and 100 and marks each field
 * valid or invalid. The controls are read from the pane's map on each call, so validate,
 * getInputControls and clear all see its current fields. clear() marks them all valid again.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqCheckEditControl;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.controller.CleaningCheckControl;
import com.bralador.asq.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ValidationRequirement requirement for CleaningCheckPane
 */
public class CleaningCheckPaneValidation extends AbstractValidationRequirement {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(CleaningGroupValidation.class);

    /** The check pane. */
    private final CleaningCheckControl checkPane;

    /**
     * Instantiates a new cleaning check pane validation.
     *
     * @param checkPane the check pane
     */
    public CleaningCheckPaneValidation(CleaningCheckControl checkPane) {
        // The no-argument super constructor sets the validation message to "", so invalid marks
        // carry an empty message, and validationType stays unset.
        this.checkPane = checkPane;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
     */
    @Override
    public boolean validate() {
        validationResult = true;
        // This method adds no warnings; clearing only drops those left from an earlier run.
        warnings.clear();

        final Map<String, AsqCheckEditControl> controls = checkPane.getControls();
        // treat empty values as correct values
        final Class<?> thisClass = getClass();
        // Every control is visited even after a failure, so each out-of-range field is marked in
        // one pass.
        for (final AsqCheckEditControl inputControl : controls.values()) {
            // The bounds are BigDecimal 0 and 100; for example "42.5" is marked valid and "101" is
            // marked invalid.
            if (FormValidator.matchDecimalRange(inputControl.getText(), BigDecimal.ZERO, new BigDecimal("100"),
                    false)) {
                inputControl.setValid(thisClass);
            } else {
                validationResult = false;
                // No graphic options are passed here, unlike the CIP and combo box validations,
                // which add the warning tooltip option.
                inputControl.setInvalid(thisClass, validationMessage);
            }
        }

        LOGGER.debug("validationResult = {}", validationResult);

        return validationResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#getInputControls()
     */
    @Override
    public Collection<AsqInputControl> getInputControls() {
        // Built from the pane's map on each call, so controls added to the pane later are
        // included.
        return CollectionUtils.castCollection(checkPane.getControls().values(), AsqInputControl.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#clear()
     */
    @Override
    public void clear() {
        // Does not call super.clear(), so the warnings stay until the next validate().
        final Class<?> thisClass = getClass();
        for (final AsqInputControl inputControl : getInputControls()) {
            inputControl.setValid(thisClass);
        }
    }

}
