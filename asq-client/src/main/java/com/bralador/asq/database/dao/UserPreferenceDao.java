package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;

public interface UserPreferenceDao extends GenericDao<UserPreference> {

    /**
     * Gets the given user's preferences.
     *
     * @param currentUser the user
     * @return {@link UserPreference} of the given user
     */
    UserPreference getUserPreferences(User currentUser);

    /**
     * Resets the notification fields in the given user preferences.
     *
     * @param userPreferences User Preference
     */
    void resetNotification(UserPreference userPreferences);
}
