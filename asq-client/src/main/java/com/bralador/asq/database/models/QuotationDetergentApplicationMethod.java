/*
 * Wraps an Appmethod as a translatable, serializable model for a quotation, copying its id,
 * pre/post value, translation key and name into its own fields and keeping the source object.
 * Status starts at 1 whatever argument is given, and getActive compares it against
 * AsqConstants.STATUS_ACTIVE. getName(AsqLocale) translates through the copied key and falls back
 * to the copied plain name.
 */
package com.bralador.asq.database.models;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.AbstractTranslatableEntity;
import com.bralador.asq.database.entities.Appmethod;

import java.io.Serializable;

public class QuotationDetergentApplicationMethod extends AbstractTranslatableEntity implements Serializable {

    private static final long serialVersionUID = -1967311458681028054L;

    private Long id;
    private String prePost;
    private Integer status;
    private Appmethod applicationMethod;
    private Long detergentId;

    public QuotationDetergentApplicationMethod(final Appmethod applicationMethod) {
        super();
        this.status = 1;
        // A null Appmethod leaves id, prePost, translationKeyId, name and applicationMethod null;
        // translationKeyId and name are fields inherited from AbstractTranslatableEntity.
        if (applicationMethod != null) {
            this.id = applicationMethod.getAppmethodId();
            this.prePost = applicationMethod.getAppmethodPrePost();
            this.translationKeyId = applicationMethod.getTranslationKeyId();
            this.name = applicationMethod.getName();
            this.applicationMethod = applicationMethod;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPrePost() {
        return prePost;
    }

    public void setPrePost(String prePost) {
        this.prePost = prePost;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public Appmethod getApplicationMethod() {
        return applicationMethod;
    }

    public void setApplicationMethod(final Appmethod applicationMethod) {
        this.applicationMethod = applicationMethod;
    }

    public Long getDetergentId() {
        return detergentId;
    }

    public void setDetergentId(Long detergentId) {
        this.detergentId = detergentId;
    }

    /**
     * Declared final, as are getActive and toString, so subclasses cannot change how the name or
     * active flag is resolved. Only a null from Utils.translate triggers the fallback to the plain
     * name.
     */
    @Override
    public final String getName(final AsqLocale asqLocale) {
        String translatedName = Utils.translate(getTranslationKeyId(), asqLocale);
        if (translatedName == null) {
            translatedName = getName();
        }
        return translatedName;
    }

    /**
     * @return true, if the status is 1; a null status returns false
     */
    public final Boolean getActive() {
        return status != null && status.equals(AsqConstants.STATUS_ACTIVE);
    }

    /**
     * Lists id, name, translation key, prePost and detergentId, leaving out status and the wrapped
     * Appmethod.
     */
    @Override
    final public String toString() {
        return "QuotationDetergentApplicationMethod{"
                + "id=" + id
                + ", getName()=" + getName()
                + ", getTranslationKeyId()=" + getTranslationKeyId()
                + ", prePost=" + prePost
                + ", detergentId=" + detergentId
                + '}';
    }

}
