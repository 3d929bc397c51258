/*
 * Log4j 2 appender plugin that writes each log event as one row in the ASQ_LOGS table through the
 * application's pooled BasicDataSource. Log4j calls createAppender when its configuration names a
 * DatabaseLogger appender, and the constructor then looks up the data source bean. The
 * ApplicationContext must therefore be able to supply that bean before logging is configured. Each
 * append opens its own connection, inserts the row and closes it.
 */
package com.bralador.asq.database.logger;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "DatabaseLogger", category = "Core", elementType = "appender", printObject = true)
public class DatabaseLogger extends AbstractAppender {

    private final DataSource dataSource;

    public DatabaseLogger(String name, Layout<?> layout) {
        // No filter is attached, and ignoreExceptions is false, so runtime exceptions thrown from
        // append reach the logging call.
        super(name, null, (Layout) layout, false);
        this.dataSource = ApplicationContext.getBean(BasicDataSource.class);
    }

    @Override
    public void append(LogEvent event) {
        // The row's timestamp comes from the database clock at insert time, not from the event's
        // own time.
        String sql = "INSERT INTO ASQ_LOGS (USER_ID, TIMESTAMP, LOGGER, LEVEL, MESSAGE) VALUES (?, CURRENT_TIMESTAMP, ?, ?, ?)";
        try (Connection connection = dataSource.getConnection();
                PreparedStatement preparedStatement = connection.prepareStatement(sql);) {
            preparedStatement.setString(1, UserSession.getInstance().getActiveUser().getUsername());
            preparedStatement.setString(2, event.getLoggerName());
            preparedStatement.setString(3, event.getLevel().toString());
            preparedStatement.setString(4, event.getMessage().getFormattedMessage());
            preparedStatement.executeUpdate();
        } catch (SQLException exception) {
            // LOGGER is Log4j's internal status logger, so a failed insert is reported outside the
            // normal loggers that may feed this appender.
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    @PluginFactory
    public static DatabaseLogger createAppender(
            @PluginAttribute("name") String name,
            @PluginElement("Layout") Layout<?> layout
    ) {
        if (name == null) {
            LOGGER.error("No name provided for DatabaseLogger");
            return null;
        }

        // A missing Layout element falls back to a pattern of date, level, logger, thread and
        // message.
        if (layout == null) {
            layout = PatternLayout.newBuilder().withPattern("%d %p %c [%t] %m%n").build();
        }

        return new DatabaseLogger(name, layout);
    }
}
