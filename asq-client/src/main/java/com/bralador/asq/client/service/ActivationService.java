/*
 * Marks the local installation as activated and stores it. On the database's initial run it
 * inserts the session's installation record, and on any other run it updates that record. The DAO
 * comes from the application context once, in the constructor.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.dao.jdbc.JdbcInstallationDao;
import com.bralador.asq.database.entities.Installation;

public class ActivationService {

    private final JdbcInstallationDao installationDao;

    public ActivationService() {
        installationDao = ApplicationContext.getBean(JdbcInstallationDao.class);
    }

    public Installation getInstallation() {
        return installationDao.getInstallation();
    }

    /**
     * Both branches fill the installation identically. Only the DAO call differs, chosen by
     * DatabaseHelper.isInitialRun().
     */
    public void saveInstallation() {
        var installation = UserSession.getInstance().getInstallation();
        if (DatabaseHelper.isInitialRun()) {
            fillInstallation(installation);
            installationDao.insert(installation);
        } else {
            fillInstallation(installation);
            installationDao.update(installation);
        }
    }

    /**
     * Sets the installation id from the session's installation and sets the activated flag to true
     * before the record is saved.
     */
    private void fillInstallation(Installation installation) {
        installation.setInstallationId(UserSession.getInstance().getInstallation().getInstallationId());
        installation.setActivated(true);
    }

}
