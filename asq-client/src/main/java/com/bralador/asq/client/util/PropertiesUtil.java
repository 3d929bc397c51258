/*
 * Keeps one shared set of properties, read as UTF-8 text from a file given to init or from a
 * caller's stream. init stores the file and calls reload, which reopens it. Each load parses into
 * a new Properties and puts it in the shared field only after parsing succeeds. A failed read
 * clears the field. Every typed getter goes through getPropertyAsString, so all of them throw
 * IllegalStateException until a load has succeeded.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.AsqInitializationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class PropertiesUtil {

    /**
     * Current property set: null before the first successful load and after any failed one.
     */
    private static Properties properties;

    /**
     * File stored by init so that reload can read it again; null until init runs.
     */
    private static File staticPropertiesFile;

    private PropertiesUtil() {
    }

    public static void reload() throws IOException {
        if (staticPropertiesFile == null) {
            throw new AsqInitializationException("Need to init the properties file correctly");
        }

        // The stream is closed by loadProperties, whose try-with-resources closes the reader that
        // wraps it.
        load(new FileInputStream(staticPropertiesFile));
    }

    public static void load(InputStream inputStream) throws IOException {
        loadProperties(new InputStreamReader(inputStream, StandardCharsets.UTF_8), new Properties());
    }

    public static void load(InputStreamReader inputStreamReader) throws IOException {
        loadProperties(inputStreamReader, new Properties());
    }

    /**
     * Parses fully before publishing, so the getters never see a half-filled set.
     */
    private static void loadProperties(InputStreamReader inputStream, Properties properties) throws IOException {
        try (BufferedReader br = new BufferedReader(inputStream)) {

            properties.load(br);
            PropertiesUtil.properties = properties;

        } catch (IOException e) {
            // Old values are dropped as well, so later getters throw instead of returning stale
            // data.
            PropertiesUtil.properties = null;
            throw e;
        }
    }

    /**
     * The file must be stored before reload, which reads it.
     */
    public static void init(File propertiesFile) throws IOException {
        staticPropertiesFile = propertiesFile;

        reload();
    }

    public static String getPropertyAsString(String key) {
        if (properties == null) {
            throw new IllegalStateException("getProperty() class not initilized");

        }
        return properties.getProperty(key);
    }

    /**
     * Only "true", in any letter case, gives true; a missing key gives false.
     */
    public static Boolean getPropertyAsBoolean(String key) {
        return Boolean.parseBoolean(getPropertyAsString(key));
    }

    public static File getPropertiesFile() {
        return staticPropertiesFile;
    }

    public static Properties getProperties() {
        return properties;
    }

    /**
     * A missing key gives null; "12" gives 12, while "12a" makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Integer getPropertyAsInteger(String key) {
        Integer integerValue = null;

        String value = getPropertyAsString(key);
        if (value != null) {
            integerValue = Integer.valueOf(value);
        }

        return integerValue;
    }

}
