package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic validation control for combo box requirements.
 * <p>
 * It is valid, if the combo box text is not empty.
 */
public class ComboBoxControlValidation extends AbstractValidationRequirement {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(ComboBoxControlValidation.class);

    /** The input control. */
    protected final AsqComboBoxControl<?> comboBoxControl;

    /** The resource bundle. */
    protected final ResourceBundle resourceBundle;

    /** The warning options. */
    private static final GraphicOptionEnum[] OPTIONS = { GraphicOptionEnum.DEFAULT_OPTIONS,
            GraphicOptionEnum.SHOW_WARNING_TOOLTIP };

    /**
     * Instantiates a new combo box control validation.
     *
     * @param comboBoxControl   the input control
     * @param validationMessage the validation message
     * @param resourceBundle    the resource bundle
     */
    public ComboBoxControlValidation(final AsqComboBoxControl<?> comboBoxControl, final String validationMessage,
            final ResourceBundle resourceBundle) {
        // No validationType is set, so getValidationType() returns null for this requirement.
        super(validationMessage);
        this.comboBoxControl = comboBoxControl;
        this.resourceBundle = resourceBundle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
     */
    @Override
    public boolean validate() {
        // Warnings are cleared on every run even though this requirement adds none.
        warnings.clear();
        validationResult = true;
        final Class<?> thisClass = getClass();

        LOGGER.debug("# comboBoxControl = {}", comboBoxControl.getText());

        // Only emptiness is checked; any non-empty text passes.
        if (StringUtils.isEmpty(comboBoxControl.getText())) {
            // OPTIONS adds the warning tooltip to the default options.
            comboBoxControl.setInvalid(thisClass, validationMessage, OPTIONS);

            validationResult = false;
        } else {
            comboBoxControl.setValid(thisClass);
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
        // The combo box is not listed here, so callers that go through this list do not see it.
        return new ArrayList<>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#clear()
     */
    @Override
    public void clear() {
        // The loop runs over a new empty list, so the combo box keeps its current marking.
        final Class<?> thisClass = getClass();
        for (final AsqInputControl inputControl : getInputControls()) {
            inputControl.setValid(thisClass);
        }
    }

}
