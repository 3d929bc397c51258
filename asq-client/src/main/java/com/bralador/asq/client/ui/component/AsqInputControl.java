package com.bralador.asq.client.ui.component;

import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.validation.GraphicOptionEnum;

/**
 * Interface for the ASQ input custom components.
 * This interface is used to manage the validation states.
 */
public interface AsqInputControl extends GraphicNode {

    void setValid(Class validationSource);

    /**
     * Delegates with GraphicOptionEnum.DEFAULT_OPTIONS, so implementers only need the
     * three-argument form.
     */
    default void setInvalid(Class validationSource, String validationMessage) {
        setInvalid(validationSource, validationMessage, GraphicOptionEnum.DEFAULT_OPTIONS);
    }

    void setInvalid(Class validationSource, String validationMessage, GraphicOptionEnum... options);

    String getText();
}
