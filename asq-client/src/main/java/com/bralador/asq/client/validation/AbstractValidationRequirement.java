package com.bralador.asq.client.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AbstractValidationRequirement.
 */
public abstract class AbstractValidationRequirement implements ValidationRequirement {

    /** The validation message. */
    protected final String validationMessage;

    /** The validation type. */
    protected ValidationTypeEnum validationType;

    /** The validation result. */
    protected boolean validationResult;

    /** Holds messages for possible warnings */
    protected final List<String> warnings = new ArrayList<>();

    /**
     * Instantiates a new abstract validation requirement.
     */
    public AbstractValidationRequirement() {
        // Requirements built this way carry an empty validation message.
        this("");
    }

    /**
     * Instantiates a new abstract validation requirement.
     *
     * @param validationMessage the validation message
     */
    public AbstractValidationRequirement(final String validationMessage) {
        this.validationMessage = validationMessage;
        // Starts valid, so isValid() is true before the first validate() call.
        validationResult = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#getValidationType()
     */
    @Override
    public final ValidationTypeEnum getValidationType() {
        // Null unless a subclass constructor assigned a type.
        return validationType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#getValidationMessage()
     */
    @Override
    public final String getValidationMessage() {
        return validationMessage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#isValid()
     */
    @Override
    public final boolean isValid() {
        return validationResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#getWarnings()
     */
    @Override
    public List<String> getWarnings() {
        // Returns the live list, so callers see later additions and clears.
        return warnings;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#clear()
     */
    @Override
    public void clear() {
        // Only warnings are reset here; validationResult keeps its last value.
        warnings.clear();
    }

}
