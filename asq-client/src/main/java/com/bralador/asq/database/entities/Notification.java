/*
 * Holds one notification message: text, details, a type and a level, an active flag, and a
 * back-reference to its NotificationGroup. Instances come from the default constructor or from
 * createNotification, and every field starts null until it is set.
 * NotificationGroup.addNotification sets the group reference when it adds the notification to its
 * list. toString returns only the text.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Notification
 */
@SuppressWarnings("PMD.DataClass")
public class Notification implements Serializable
{
	/**
	 * These severity constants are plain ints, while notificationType and notificationLevel are
	 * Integer fields; nothing here ties the constants to either field.
	 */
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int ERROR = 3;

	private static final long serialVersionUID = -1176140141072972435L;
	private Long notificationId;
	/**
	 * This back-reference is set by NotificationGroup.addNotification, and the group also keeps
	 * this notification in its list, so serializing either object reaches the other.
	 */
	private NotificationGroup notificationGroup;
	private String notificationText;
	private String notificationDetails;
	private Integer notificationType;
	private Integer notificationLevel;
	private Boolean active;

	/**
	 * Factory method.
	 * 
	 * @return a new Notification.
	 */
	public static Notification createNotification()
	{
		return new Notification();
	}

	public Long getNotificationId()
	{
		return notificationId;
	}

	/**
	 * @param notificationId
	 */
	public void setNotificationId(Long notificationId)
	{
		this.notificationId = notificationId;
	}

	public String getNotificationText()
	{
		return notificationText;
	}

	/**
	 * @param notificationText
	 */
	public void setNotificationText(String notificationText)
	{
		this.notificationText = notificationText;
	}

	public Integer getNotificationType()
	{
		return notificationType;
	}

	/**
	 * @param nfType
	 */
	public void setNotificationType(Integer nfType)
	{
		this.notificationType = nfType;
	}

	@Override
	public String toString()
	{
		// Returns null when no text has been set.
		return notificationText;
	}

	public NotificationGroup getNotificationGroup()
	{
		return notificationGroup;
	}

	/**
	 * @param notificationGroup
	 */
	public void setNotificationGroup(NotificationGroup notificationGroup)
	{
		this.notificationGroup = notificationGroup;
	}

	public Integer getNotificationLevel()
	{
		return notificationLevel;
	}

	/**
	 * @param notificationLevel
	 */
	public void setNotificationLevel(Integer notificationLevel)
	{
		this.notificationLevel = notificationLevel;
	}

	public Boolean getActive()
	{
		return active;
	}

	/**
	 * @param active
	 */
	public void setActive(Boolean active)
	{
		this.active = active;
	}

	public String getNotificationDetails()
	{
		return notificationDetails;
	}

	/**
	 * @param notificationDetails
	 */
	public void setNotificationDetails(String notificationDetails)
	{
		this.notificationDetails = notificationDetails;
	}
}
