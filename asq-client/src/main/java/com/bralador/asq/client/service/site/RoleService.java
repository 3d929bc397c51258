package com.bralador.asq.client.service.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcRoleDao;
import com.bralador.asq.database.entities.Role;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the service responsible for working with {@link Role}
 * records.
 */
public class RoleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoleService.class);

    /**
     * The DAO for {@link Role} records.
     */
    private final JdbcRoleDao roleDao;

    /**
     * Default constructor.
     */
    public RoleService() {
        // This class is not a Spring bean, so each instance pulls the DAO from ApplicationContext
        // once. The context must be started before any RoleService is constructed.
        this.roleDao = ApplicationContext.getBean(JdbcRoleDao.class);
    }

    /**
     * Creates new role.
     *
     * @param record
     *            the role to create.
     * @throws ServiceException
     *             if error occurs.
     */
    public void create(Role record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            roleDao.insert(record);
        } catch (Exception exc) {
            // Every exception, checked or unchecked, becomes a ServiceException carrying the role.
            throw ExceptionFactory.createServiceException(exc, record);
        }
    }

    /**
     * Updates existing role.
     *
     * @param record
     *            the role to update.
     * @throws ServiceException
     *             if error occurs.
     */
    public void update(Role record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            roleDao.update(record);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, record);
        }
    }

    /**
     * Gets {@link Role} by id.
     * 
     * @param id
     *            the role id.
     * @return the role with given id or {@code null} if record not found.
     * @throws ServiceException
     *             if error occurs.
     */
    public Role getRole(Long id) throws ServiceException {
        LOGGER.debug("getRole({})", id);
        try {
            // A missing role yields null rather than an exception. Only DAO failures are wrapped,
            // with the id as context.
            return roleDao.findById(id);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, id);
        }
    }

    /**
     * Returns all roles from Role table.
     *
     * @return The roles roles list
     * @throws ServiceException
     *             if error occurs.
     */
    public List<Role> getAllRecords() throws ServiceException {
        LOGGER.debug("getAllRecords()");
        try {
            // Errors here carry no arguments, since the call takes none.
            return roleDao.getAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }
}
