/*
 * Spring service over UserDao and UserPreferenceDao for reading and changing a user and its
 * preference. Most update methods send the user's id plus one field to a DAO method and return
 * true whenever that call returns. Inserting a user writes the generated id back onto the object
 * before a default preference is built from it. Saving a preference reads the stored row, then
 * either inserts a new one or updates its language.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.util.UserOriginEnum;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.UserDao;
import com.bralador.asq.database.dao.UserPreferenceDao;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service("userService")
@DependsOn({ "userDao", "userPreferenceDao" })
public class UserServiceImpl implements UserService
{

	@Autowired
	private UserDao userDao;

	@Autowired
	private UserPreferenceDao userPreferenceDao;

	/**
	 * Find user by username
	 *
	 * @param username
	 */
	@Override
	public User findByUsername(String username)
	{
		return userDao.findByUsername(username);
	}

	/**
	 * Save new user
	 *
	 * @param user
	 */
	@Override
	public Long insert(User user)
	{
		Long userId = userDao.insert(user);

		// Must come before the preference insert, because that preference is built from this same
		// user object.
		user.setId(userId);
		// Every new user starts with Language id 1, code "en", and 0 as the third value, the same
		// 0 that saveUserPreference uses for a fresh preference.
		userPreferenceDao.insert(new UserPreference(user, new Language(1L, "en"), 0L));
		return userId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updatePassword(User user, String password)
	{
		userDao.updatePasswordById(user.getId(), password);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean updateAgreementAccepted(User user)
	{
		userDao.updateAgreementAcceptedById(user.getId());
		// True whenever the DAO returns normally; failures reach the caller only as exceptions
		// thrown by the DAO.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean updateLastSyncDate(User user)
	{
		userDao.updateLastSyncDateById(user.getId(), user.getLastSyncDate());
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean updateDealership(User user)
	{
		userDao.updateDealershipById(user.getId(), user.getDealershipId());
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean updateUserData(User user)
	{
		userDao.updateUserDataById(user.getId(), user);

		return true;
	}

	@Override
	public UserPreference getUserPreference(User user)
	{
		return userPreferenceDao.getUserPreferences(user);
	}

	@Override
	public void saveUserPreference(User user, Language language)
	{
		UserPreference up = this.userPreferenceDao.getUserPreferences(user);

		// No stored preference yet, so insert one with the given language.
		if (up == null)
		{
			up = new UserPreference(user, language, 0L);
			this.userPreferenceDao.insert(up);
		}
		else
		{
			// Existing row: only the language changes before the update.
			up.setLanguage(language);
			this.userPreferenceDao.update(up);
		}

	}

	@Override
	public void update(final User user) throws ServiceException
	{
		try
		{
			this.userDao.update(user);
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e);
		}

	}

	@Override
	public void resetNotification(final User user) throws ServiceException
	{
		try
		{
			final UserPreference preference = this.userPreferenceDao.getUserPreferences(user);
			this.userPreferenceDao.resetNotification(preference);
		}
		catch (final Exception e)
		{
			throw ExceptionFactory.createServiceException(e);
		}

	}

	@Override
	public boolean isUserExternalDealer(User user)
	{
		// getUserOrigin is the receiver of equals, so a user whose origin is null throws
		// NullPointerException instead of giving false.
		return user.getUserOrigin().equals(UserOriginEnum.EXTERNAL_AD.getOrigin());
	}


	@Override
	public boolean isDealerPricesAllowed(User user)
	{
		return user.isLocalPrices();
	}

	@Override
	public boolean isDealerPricesPublishAllowed(User user)
	{
		return user.isLocalPricesPublish();
	}

	@Override
	public boolean isExternalDealer()
	{
		// Checks the user returned by userDao.getUserData rather than one passed in by the caller.
		User user = userDao.getUserData();
		return isUserExternalDealer(user);
	}

}
