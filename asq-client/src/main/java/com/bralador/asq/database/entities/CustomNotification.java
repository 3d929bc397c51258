/*
 * Holds one custom notification's display text, active window and flags, filled either through
 * setters or from a CustomNotificationRestModel. The rest-model constructor stores the model's id
 * in customNotificationId and then hands the other fields to update. update can be called again
 * later to refresh the content, and it leaves both id fields untouched. equals and hashCode rest
 * on id alone, so changes made by update never alter how an instance behaves in hash-based
 * collections.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.rest.model.metadata.CustomNotificationRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Model for meta data: custom notifications.
 * 
 */
public class CustomNotification implements Serializable {

    private static final long serialVersionUID = 2711157931643461986L;
    /**
     * Key read by equals and hashCode. It is separate from customNotificationId, and neither
     * constructor nor update sets it.
     */
    private Long              id;
    /**
     * Set only in the rest-model constructor, from the model's id through NumericUtils.getLong;
     * update leaves it as it was.
     */
    private Long              customNotificationId;
    private String            header;
    private String            text;
    private Date              activeFrom;
    private Date              activeTo;
    private Integer           activeFor;
    private Boolean           hideable;
    private Boolean           oneLogInFlag;
    private Boolean           active;

    public CustomNotification() {

    }

    /**
     * A null model yields an instance with every field null, the same as the no-argument
     * constructor.
     */
    public CustomNotification(CustomNotificationRestModel customNotificationRestModel) {
        if (customNotificationRestModel != null) {
            customNotificationId = NumericUtils.getLong(customNotificationRestModel.getId());
            update(customNotificationRestModel);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCustomNotificationId() {
        return customNotificationId;
    }

    public void setCustomNotificationId(Long customNotificationId) {
        this.customNotificationId = customNotificationId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getActiveFrom() {
        return TemporalUtils.safeCopyOfDate(activeFrom);
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = TemporalUtils.safeCopyOfDate(activeFrom);
    }

    public Date getActiveTo() {
        return TemporalUtils.safeCopyOfDate(activeTo);
    }

    public void setActiveTo(Date activeTo) {
        this.activeTo = TemporalUtils.safeCopyOfDate(activeTo);
    }

    public Integer getActiveFor() {
        return activeFor;
    }

    public void setActiveFor(Integer activeFor) {
        this.activeFor = activeFor;
    }

    public Boolean getHideable() {
        return hideable;
    }

    public void setHideable(Boolean hideable) {
        this.hideable = hideable;
    }

    public Boolean getOneLogInFlag() {
        return oneLogInFlag;
    }

    public void setOneLogInFlag(Boolean oneLogInFlag) {
        this.oneLogInFlag = oneLogInFlag;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Overwrites all eight content fields with the model's values, nulls included, by assigning
     * them directly rather than through the setters. A null model changes nothing.
     */
    public void update(CustomNotificationRestModel customNotificationRestModel) {
        if (customNotificationRestModel != null) {
            header = customNotificationRestModel.getHeader();
            text = customNotificationRestModel.getText();
            activeFrom = customNotificationRestModel.getActiveFrom();
            activeTo = customNotificationRestModel.getActiveTo();
            activeFor = customNotificationRestModel.getActiveFor();
            hideable = customNotificationRestModel.getHideable();
            oneLogInFlag = customNotificationRestModel.getOneLogInFlag();
            active = customNotificationRestModel.getActive();
        }
    }

    /**
     * Final, so subclasses cannot change the hashing. Uses id alone, as equals does.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null id the result is 31; with id 5 it is 31 + 5 = 36, since Long.hashCode of a
        // small positive value is the value itself.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass is never equal to a plain
        // CustomNotification, even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CustomNotification other = (CustomNotification) obj;
        // Two instances whose ids are both null compare equal, so notifications without an id
        // cannot be told apart here.
        return Objects.equals(id, other.id);
    }

    @Override
    public final String toString() {
        return "CustomNotification{" + "id=" + id + ", customNotificationId=" + customNotificationId + ", header=" + header + ", text="
            + text + ", activeFrom=" + activeFrom + ", activeTo=" + activeTo + ", activeFor=" + activeFor + ", hideable=" + hideable
            + ", oneLogInFlag=" + oneLogInFlag + ", active=" + active + '}';
    }

}
