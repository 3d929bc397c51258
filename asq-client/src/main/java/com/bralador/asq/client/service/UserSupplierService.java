package com.bralador.asq.client.service;

import com.bralador.asq.client.ui.controller.UserSupplierWrapper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.UserSupplier;

import java.util.List;

/** Business Service for UserSuppliers. */
public interface UserSupplierService
{
    /**
     * Inserts a UserSupplier.
     *
     * @param userSupplier
     *            The record to be created.
     * @return The generated record id.
     * @throws ServiceException
     *             when an error occurred.
     */
    Long insert(UserSupplier userSupplier) throws ServiceException;

    /**
     * Updates a UserSupplier.
     *
     * @param userSupplier
     *            The record to be updated.
     * @throws ServiceException
     *             when an error occurred.
     */
    void update(UserSupplier userSupplier) throws ServiceException;

    /**
     * Finds a UserSupplier by id.
     *
     * @param id
     *            The id of the UserSupplier record to be retrieved.
     * @return UserSupplier object.
     */
    UserSupplier findById(Integer id);

    /**
     * Finds the UserSuppliers of an user.
     *
     * @param userId
     *            The user id that relates the UserSuppliers.
     * @return List<UserSupplier>.
     */
    List<UserSupplier> findByUserId(Integer userId);

    /**
     * Deletes the UserSuppliers of an user.
     *
     * @param userId
     *            The user id that relates the UserSuppliers.
     */
    void deleteByUserId(Integer userId);

    /**
     * Creates a List of UserSuppliers wrapped in custom objects.
     *
     * @param userId
     *            The user id that relates the UserSuppliers.
     * @return List<UserSupplierWrapper>.
     */
    List<UserSupplierWrapper> getWrapperList(Integer userId);
}
