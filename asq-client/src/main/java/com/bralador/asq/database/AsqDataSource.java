package com.bralador.asq.database;

import com.bralador.asq.client.UserSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.springframework.beans.factory.annotation.Value;

/**
 * Data source that uses Apache DBCP2 connection pool. This class required in
 * order to manage "current schema" for every connection from pool.
 *
 */
public class AsqDataSource extends BasicDataSource {

    @Value("${db.name}")
    private String schemaName;

    @Override
    public Connection getConnection() throws SQLException {
        // Session credentials replace the pool's only when both are present; otherwise the
        // configured ones stay.
        String username = UserSession.getInstance().getDerbyCredentials().get("username");
        String password = UserSession.getInstance().getDerbyCredentials().get("password");
        if (username != null && password != null) {
            // The pool reads its user when it starts; new credentials (set by the activation)
            // restart it, or its next connections are still opened as the old user.
            boolean changed = !username.equals(getUsername());
            setUsername(username);
            setPassword(password);
            if (changed) {
                restart();
            }
        }

        // Each connection handed out gets the schema set again. schemaName must be non-null, or
        // this fails before a connection is borrowed.
        StringBuilder sql = new StringBuilder(32);
        sql.append("SET CURRENT SCHEMA ").append(schemaName.toUpperCase());
        Connection connection = super.getConnection();

        try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
            ps.executeUpdate();
        }

        return connection;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

}
