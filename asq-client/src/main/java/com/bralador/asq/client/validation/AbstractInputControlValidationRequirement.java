package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract validation control, that supports only one input control
 */
public abstract class AbstractInputControlValidationRequirement extends AbstractValidationRequirement
        implements InputControlValidationRequirement {

    /** The input controls. */
    protected final List<AsqInputControl> inputControls = new ArrayList<>();

    /** Graphic options for selected input control. */
    protected final List<GraphicOptionEnum> options;

    /** The input control. */
    protected final AsqInputControl inputControl;

    /**
     * Instantiates a new abstract input control input validation.
     *
     * @param inputControl            the input control
     * @param validationMessage       the validation message
     * @param options                 graphic options for selected input control
     */
    public AbstractInputControlValidationRequirement(final AsqInputControl inputControl, final String validationMessage,
            final GraphicOptionEnum... options) {
        super(validationMessage);
        this.inputControl = inputControl;
        inputControls.add(inputControl);

        // LinkedHashSet drops repeated options and keeps the caller's order, so DEFAULT_OPTIONS is
        // appended at the end only if it was not already passed.
        final Set<GraphicOptionEnum> optionSet = new LinkedHashSet<>(Arrays.asList(options));
        optionSet.add(GraphicOptionEnum.DEFAULT_OPTIONS);
        // guaranty, that every option is set only once
        this.options = new ArrayList<>(optionSet);
    }

    /**
     * Instantiates a new abstract input control input validation.
     *
     * @param inputControl            the input control
     * @param validationMessage       the validation message
     */
    public AbstractInputControlValidationRequirement(final AsqInputControl inputControl,
            final String validationMessage) {
        // Gives the same options list as the varargs constructor called with no options at all.
        this(inputControl, validationMessage, GraphicOptionEnum.DEFAULT_OPTIONS);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.InputControlValidationRequirement#getInputControls()
     */
    @Override
    public final Collection<AsqInputControl> getInputControls() {
        // Returns the live list, which holds exactly the one control passed to the constructor.
        return inputControls;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.bralador.asq.client.validation.InputControlValidationRequirement#getInputControl()
     */
    @Override
    public AsqInputControl getInputControl() {
        return inputControl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#clear()
     */
    @Override
    public final void clear() {
        // Warnings are dropped first, then each control is marked valid.
        super.clear();

        // The concrete subclass is passed, the same key validate() uses for setValid and
        // setInvalid.
        final Class<?> thisClass = getClass();
        for (final AsqInputControl control : inputControls) {
            control.setValid(thisClass);
        }
    }

}
