/*
 * Data access for the single Installation, with insert, update and a getter that takes no
 * arguments.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Installation;

public interface InstallationDao {

    void insert(Installation currentInstallation);

    int update(Installation currentInstallation);

    Installation getInstallation();
}
