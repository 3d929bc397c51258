/*
 * Holds one selectable dialog choice: a key, display text, and an observable selected flag that UI
 * controls can bind to.
 */
package com.bralador.asq.client.ui.dialog.model;

import javafx.beans.property.SimpleBooleanProperty;

public class DialogOption {

    private String key;
    private String text;
    private SimpleBooleanProperty selected;

    public DialogOption(final String key, final String text, final boolean selected) {
        this.key = key;
        this.text = text;
        this.selected = new SimpleBooleanProperty(selected);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public SimpleBooleanProperty getSelected() {
        return selected;
    }

    /**
     * Replaces the property object rather than its value, so bindings or listeners attached to the
     * previous property do not see later changes.
     */
    public void setSelected(SimpleBooleanProperty selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "DialogOption{" + "key=" + key + ", text=" + text + ", selected=" + selected + '}';
    }
}
