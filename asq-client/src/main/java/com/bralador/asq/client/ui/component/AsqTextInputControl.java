/*
 * Adds setting the text and a Boolean focus observable to the input-control contract.
 */
package com.bralador.asq.client.ui.component;

import javafx.beans.value.ObservableValue;

public interface AsqTextInputControl extends AsqInputControl {
    void setText(String text);
    ObservableValue<Boolean> lostFocusProperty();
}
