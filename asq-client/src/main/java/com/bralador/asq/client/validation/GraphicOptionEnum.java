package com.bralador.asq.client.validation;

/**
 * Display options passed as varargs to the FormValidator add methods; several may be combined in
 * one call.
 */
public enum GraphicOptionEnum {
    /**
     * Give an option to use default options (e.g. field caption color in case of error or warning)
     */
    DEFAULT_OPTIONS,
    /**
     * Apply the validation message as text to the promptText
     */
    SET_PROMPT_TEXT,

    /**
     * Show the validation message in the field caption and set it to a red color
     */
    SHOW_ERROR_CAPTION,
    /**
     * Set the field caption and the field color to a red color and bold, without showing a validation text -> a message may be shown by another
     */
    HIGHLIGHT_CAPTION,

    /**
     * Show the field's value color in yellow
     */
    SHOW_WARNING_TOOLTIP;
}
