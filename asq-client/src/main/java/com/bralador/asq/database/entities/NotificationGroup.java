/*
 * Collects notifications under one group id, with a creation time fixed at construction.
 * addNotification keeps both sides linked: it points the notification back at this group before
 * appending it to the list. getPrimaryKey reports the group id for the GenericEntity contract.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * NotificationGroup
 */
@SuppressWarnings("PMD.DataClass")
public class NotificationGroup implements Serializable, GenericEntity
{
	private static final long serialVersionUID = 3367951803244068061L;
	private Long groupId;
	private final Timestamp created;

	/**
	 * The reference is final, but getNotifications returns the live list, so callers can add to it
	 * directly without setting the back-reference.
	 */
	private final List<Notification> notifications = new ArrayList<>();
	private Boolean teamNotification;

	/**
	 * Constructor; the creation time is the current time.
	 */
	public NotificationGroup()
	{
		// With no timestamp given, the creation time is taken from the system clock at
		// construction.
		created = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Constructor.
	 * 
	 * @param created
	 */
	public NotificationGroup(Timestamp created)
	{
		this.created = created;
	}

	public Long getGroupId()
	{
		return groupId;
	}

	/**
	 * @param groupId
	 */
	public void setGroupId(Long groupId)
	{
		this.groupId = groupId;
	}

	public Timestamp getCreated()
	{
		return created;
	}

	public List<Notification> getNotifications()
	{
		return notifications;
	}

	public void addNotification(Notification notification)
	{
		notification.setNotificationGroup(this);
		notifications.add(notification);
	}

	@Override
	public final Object getPrimaryKey()
	{
		return groupId;
	}

	public Boolean isTeamNotification()
	{
		return teamNotification;
	}

	/**
	 * @param teamNotification
	 */
	public void setTeamNotification(Boolean teamNotification)
	{
		this.teamNotification = teamNotification;
	}
}
