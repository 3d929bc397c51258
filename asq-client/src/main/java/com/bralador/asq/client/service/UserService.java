package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;

/** Business Service for Users. */
public interface UserService
{
    /**
     * Gets the user by username.
     *
     * @param username
     *            The username of the record to be retrieved.
     * @return User.
     */
    User findByUsername(String username);

    /**
     * Inserts an User record.
     *
     * @param user
     *            The data of the record to be inserted.
     * @return The id of the inserted user.
     */
    Long insert(User user);

    /**
     * Updates the user password.
     *
     * @param user
     *            The User to be updated.
     * @param password
     *            The new hashed user password.
     */
    void updatePassword(User user, String password);

    /**
     * Saves the agreement acceptance requirement.
     *
     * @param user
     *            The User to be updated.
     *
     * @return True when successful, false when not.
     */
    boolean updateAgreementAccepted(User user);

    /**
     * Updates the user last sync date.
     *
     * @param user
     *            The User to be updated.
     *
     * @return True when successful, false when not.
     */
    boolean updateLastSyncDate(User user);

    /**
     * Updates the user dealership.
     *
     * @param user
     *            The User to be updated.
     *
     * @return True when successful, false when not.
     */
    boolean updateDealership(User user);

    /**
     * Updates the user data, except the password.
     *
     * @param user
     *            The User to be updated.
     * @return True when successful, false when not.
     */
    boolean updateUserData(User user);

    /**
     * Retrieves the user preference.
     *
     * @param user
     *            The user to retrieve its preferences.
     * @return The UserPreference.
     */
    UserPreference getUserPreference(User user);

    /**
     * Saves the user preferences.
     *
     * @param user
     *            The user to retrieve its preferences.
     * @param language
     *            The language to be related with the user.
     */
    void saveUserPreference(User user, Language language);

    /**
     * Updates the user record.
     *
     * @param user
     *            The user record to update.
     * @throws ServiceException
     *             depending on the error.
     */
    void update(User user) throws ServiceException;

    /**
     * Changes the local number of user notifications since it should be 0.
     *
     * @param user
     *            The user to update the notifications.
     * @throws ServiceException
     *             depending on the error.
     */
    void resetNotification(User user) throws ServiceException;

    /**
     * Checks if the user is set as an 'External Dealer'.
     *
     * @param user
     *            The user to check if that parameter is set.
     * @return True if the user is an 'External Dealer', false if not.
     */
    boolean isUserExternalDealer(User user);

    /**
     * Gets the parameter that indicates whether dealer prices are allowed.
     *
     * @param user
     *            The user to check if the parameter is set.
     * @return True when set, false otherwise.
     */
    boolean isDealerPricesAllowed(User user);

    /**
     * Gets the parameter that indicates whether publishing dealer prices is allowed.
     *
     * @param user
     *            The user to check if the parameter is set.
     * @return True when set, false otherwise.
     */
    boolean isDealerPricesPublishAllowed(User user);

    /**
     * Gets the user's External Dealer attribute.
     *
     * @return True when the user is an External Dealer, false otherwise.
     */
    boolean isExternalDealer();
}
