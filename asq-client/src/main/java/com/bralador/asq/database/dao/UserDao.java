/*
 * Generic DAO for User covering a username and password check, lookup by username, single-field
 * updates keyed by user pk, and a remember-me marker that can be set, queried and reset.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.User;

import java.util.Date;

public interface UserDao extends GenericDao<User> {

    User authenticate(String username, String password);

    User findByUsername(String username);

    User getUserData();

    void updatePasswordById(Long userPk, String password);

    void updateAgreementAcceptedById(Long userPk);

    void updateLastSyncDateById(Long userPk, Date lastSyncDate);

    void updateDealershipById(Long userPk, Long dealershipPk);

    void updateUserDataById(Long userPk, User user);

    void setRememberMe(User user);

    /**
     * Returns a User rather than a boolean, so callers get the remembered user itself.
     */
    User hasRememberMe();

    void resetRememberMe();

}
