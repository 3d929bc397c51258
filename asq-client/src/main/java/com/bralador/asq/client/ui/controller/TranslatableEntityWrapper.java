/*
 * Wraps a TranslatableEntity so a combo box shows its name in the current user's locale while
 * still giving back the entity itself.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.database.entities.TranslatableEntity;

/**
 * Combo entry for a translatable entity: toString gives its name in the user's locale.
 */
public class TranslatableEntityWrapper<T extends TranslatableEntity> {

    private final T instance;

    public TranslatableEntityWrapper(T instance) {
        this.instance = instance;
    }

    public T getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        // The locale is read on every call, so the shown name follows the user's locale at display
        // time. A null instance throws here.
        return instance.getName(AsqLocale.getUserAsqLocale());
    }
}
