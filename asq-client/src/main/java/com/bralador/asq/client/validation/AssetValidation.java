package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.utils.StringUtils;

import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validation requirements for asset
 */
public class AssetValidation extends AbstractInputControlValidationRequirement {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(AssetValidation.class);

    /** The asset text. */
    private final Label assetText;

    /**
     * Instantiates a new asset validation.
     *
     * @param inputControl      the input control
     * @param assetText         the asset text
     * @param validationMessage the validation message
     */
    public AssetValidation(final AsqInputControl inputControl, final Label assetText, final String validationMessage) {
        // Same as the varargs constructor with no options: only DEFAULT_OPTIONS is applied.
        super(inputControl, validationMessage);
        validationType = ValidationTypeEnum.ASSET;
        this.assetText = assetText;
    }

    /**
     * Instantiates a new validation.
     *
     * @param inputControl      the input control
     * @param assetText         the asset text
     * @param validationMessage the validation message
     * @param options           the options
     */
    public AssetValidation(final AsqInputControl inputControl, final Label assetText, final String validationMessage,
            final GraphicOptionEnum... options) {
        super(inputControl, validationMessage, options);
        validationType = ValidationTypeEnum.ASSET;
        this.assetText = assetText;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
     */
    @Override
    public boolean validate() {
        // Reset on every run so an earlier failure does not carry over.
        validationResult = true;
        final Class<?> thisClass = getClass();

        // Input is required only while the asset label shows text. With an empty label, any input
        // is valid, even an empty one.
        if (!StringUtils.isEmpty(assetText.getText()) && StringUtils.isEmpty(inputControl.getText())) {
            // Warning options are passed as an array copy of the deduplicated list.
            inputControl.setInvalid(thisClass, validationMessage,
                    options.toArray(new GraphicOptionEnum[options.size()]));
            validationResult = false;
        } else {
            inputControl.setValid(thisClass);
        }

        LOGGER.debug("validationResult = {}, input = {}", validationResult, inputControl.getText());

        return validationResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "AssetValidation [inputControl=" + inputControl + ", assetText=" + assetText + ", options=" + options
                + ", validationType=" + validationType + ", validationMessage=" + validationMessage
                + ", validationResult=" + validationResult + "]";
    }

}
