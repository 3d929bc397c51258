package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.database.dao.jdbc.JdbcUserDao;
import com.bralador.asq.database.entities.User;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class AuthenticationService {

    /**
     * Authenticates user against the local database
     *
     * @param username - username
     * @param password - password
     * @return authenticated user; user is null if authentication failed
     */
    public User authenticateDatabase(String username, String password) {
        // Unknown usernames return null without calling authenticate. Otherwise the result of
        // authenticate is returned as is.
        JdbcUserDao userDao = ApplicationContext.getBean(JdbcUserDao.class);
        User user = null;
        User existingUser = userDao.findByUsername(username);
        if (existingUser != null) {
            user = userDao.authenticate(username, password);
        }
        return user;
    }

    /**
     * Sets Remember Me password for the given user
     */
    public void setRememberMe(User user, String password) {
        // Encryption is reversible, so decrypting the stored password needs this same key.
        // Changing it makes passwords saved earlier unreadable.
        String seedKey = "<ENCRYPTION_PASSWORD>";
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(seedKey);
        // The encrypted password and the flag are set on the user before it is persisted below.
        user.setEncryptedPassword(encryptor.encrypt(password));
        user.setRememberMe(true);
        JdbcUserDao userDao = ApplicationContext.getBean(JdbcUserDao.class);
        userDao.setRememberMe(user);
    }

    /**
     * Gets Remember Me information
     *
     * @return Remember Me user or null
     */
    public User hasRememberMe() {
        JdbcUserDao userDao = ApplicationContext.getBean(JdbcUserDao.class);
        return userDao.hasRememberMe();
    }

    /**
     * Resets Remember Me information
     */
    public void resetRememberMe() {
        JdbcUserDao userDao = ApplicationContext.getBean(JdbcUserDao.class);
        userDao.resetRememberMe();
    }

}
