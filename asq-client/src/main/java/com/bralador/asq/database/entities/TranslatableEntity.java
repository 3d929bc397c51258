package com.bralador.asq.database.entities;

import com.bralador.asq.client.internationalization.AsqLocale;

import java.io.Serializable;

/**
 * Marks entities whose name can be translated.
 */
public interface TranslatableEntity extends Serializable {

    /**
     * Gets the ID of the translation key for the value given by {@link TranslatableEntity#getName() getName()}.
     *
     * @return
     * the translation key ID.
     * 
     * @throws UnsupportedOperationException
     * if the implementing entity does not support translation keys.
     */
    public default Long getTranslationKeyId() {
        // Implementations that keep a translation key must override both this getter and the
        // setter; otherwise every call throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sets the ID of the translation key for the value given by {@link TranslatableEntity#getName() getName()}.
     *
     * @param translationKeyId
     *        the translation key ID.
     * 
     * @throws UnsupportedOperationException
     * if the implementing entity does not support translation keys.
     */
    public default void setTranslationKeyId(Long translationKeyId) {
        // Throws whatever the argument, null included, so callers need an implementation that
        // overrides this before setting a key.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Gets the default name of the record.
     *
     * @return
     * the default name.
     */
    public String getName();

    /**
     * Sets the default name.
     *
     * @param name
     *        the new name.
     */
    public void setName(String name);

    /**
     * Gets the name of the record in the given locale.
     *
     * @param locale
     * The locale in which the translation is desired.
     *
     * @return
     * the name corresponding to the given record in the given locale.
     */
    public String getName(AsqLocale locale);
}
