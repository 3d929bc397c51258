/*
 * Loads build metadata from build.properties on the context class loader when the class
 * initializes, and exposes the version, commit id and build time through one shared instance. A
 * missing file or key is caught and logged as a warning. The fields not yet read stay null, so
 * their getters return null and getMajorVersion or getCommittedYear throw NullPointerException. An
 * IOException while reading is rethrown as InitializationException, which escapes the constructor
 * and makes class initialization fail.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.crypto.util.InitializationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class BuildInfo {

    private static final BuildInfo INSTANCE = new BuildInfo();

    private transient String version;
    private transient String gitCommitId;
    private transient String gitBuildTime;

    private BuildInfo() {
        initialize();
    }

    public static BuildInfo getInstance() {
        return INSTANCE;
    }

    private void initialize() {
        try {
            InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("build.properties");
            if (is == null) {
                throw new MissingResourceException("build.properties not found", BuildInfo.class.getName(), "build");
            }
            PropertyResourceBundle rb;
            try {
                rb = new PropertyResourceBundle(is);
            } catch (IOException e) {
                throw new InitializationException(e);
            }
            version = rb.getString("version");
            gitCommitId = rb.getString("git.commit.id");
            gitBuildTime = rb.getString("git.build.time");
            if (!gitBuildTime.isEmpty()) {
                // Keeps the first 19 characters and swaps T for a space, so a value shaped
                // yyyy-MM-ddTHH:mm:ss+zone becomes yyyy-MM-dd HH:mm:ss; a non-empty value shorter
                // than 19 characters throws StringIndexOutOfBoundsException, which is not caught
                // here.
                gitBuildTime = gitBuildTime.substring(0, 19).replace('T', ' ');
            }
        } catch (MissingResourceException e) {
            log.warn("Resource bundle 'build' was not found");
        }
    }

    public String getVersion() {
        return version;
    }

    public String getMajorVersion() {
        // The first four characters of version; for 1.23.4 that is 1.23.
        return version.substring(0, 4);
    }

    public String getGitCommitId() {
        return gitCommitId;
    }

    public String getGitBuildTime() {
        return gitBuildTime;
    }

    public String getCommittedYear() {
        // Relies on the trimmed build time starting with a four-digit year.
        return gitBuildTime.substring(0, 4);
    }

    public String outputVersion() {
        // Null fields appear as null in the returned string.
        return version + " - git #" + gitCommitId + " (" + gitBuildTime + ")";
    }
}
