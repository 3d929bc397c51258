/*
 * Builds and checks an installation identifier for this client. When the bundled properties turn
 * hardware ids on, which is the default, the id is the SHA-1 hex of the user home path joined with
 * the BIOS serial number. The serial is read first from wmic and then, if that gives nothing, from
 * PowerShell. When hardware ids are off, a random UUID is used and every check passes. The
 * property file is reloaded on every call to generate or check.
 */
package com.bralador.asq.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecurityHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityHelper.class);

    private SecurityHelper() {
    }

    /**
     * In hardware mode the result is a 40-character lowercase hex string that repeats for the same
     * home path and serial. A null serial is joined as the text "null", so the id is still stable
     * on a machine whose serial cannot be read.
     */
    public static String generateInstallationId() {
        String installationId;
        if (isUseHardwareInstallationId()) {
            String userHomeLocation = System.getProperty("user.home");
            String serialNumber = getSerialNumber();
            installationId = DigestUtils.sha1Hex(userHomeLocation + serialNumber);
        } else {
            // A random UUID differs on every call, which is why the check skips comparison in this
            // mode.
            installationId = UUID.randomUUID().toString();
        }
        return installationId;
    }

    /**
     * Regenerates the hardware id and compares it with the stored one. A null stored id fails
     * because equals(null) is false. With hardware ids off, any stored value passes.
     */
    public static boolean checkInstallationId(String storedInstallationId) {
        LOGGER.debug("checkInstallationId({})", storedInstallationId);
        // by default verification is successfully
        boolean result = true;
        if (isUseHardwareInstallationId()) {
            String installationId = generateInstallationId();
            result = installationId != null && installationId.equals(storedInstallationId);
        }

        return result;
    }

    /**
     * A null or blank wmic result counts as a failure and triggers the PowerShell query. The
     * method returns null only when both tools give nothing.
     */
    private static String getSerialNumber() {
        LOGGER.debug("getSerialNumber()");
        String serialNumber = getSerialNumberFromWmic();
        if (serialNumber == null || serialNumber.trim().isEmpty()) {
            LOGGER.debug("WMIC failed or returned empty serial number. Falling back to PowerShell...");
            serialNumber = getSerialNumberFromPowerShell();
        }
        
        if (serialNumber != null) {
            LOGGER.debug("getSerialNumber() Found serial number: {}", serialNumber);
        } else {
            LOGGER.warn("getSerialNumber() Could not determine BIOS serial number");
        }
        return serialNumber;
    }

    /**
     * Runs "wmic bios get serialnumber", whose output has a SerialNumber header followed by the
     * value. The Scanner splits on whitespace, so the token after the header is returned. For
     * output "SerialNumber  ABC123" the tokens are "SerialNumber" and "ABC123", and the result is
     * "ABC123". A serial that contains spaces yields only its first word.
     */
    private static String getSerialNumberFromWmic() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"wmic", "bios", "get", "serialnumber"});
            // Closing the child's stdin at once means the process never waits for input.
            try (OutputStream os = process.getOutputStream()) {
                os.close();
            }
            try (InputStream is = process.getInputStream(); 
                 Scanner sc = new Scanner(is, "UTF-8")) {
                
                while (sc.hasNext()) {
                    String next = sc.next();
                    if ("SerialNumber".equals(next) && sc.hasNext()) {
                        String serialNumber = sc.next().trim();
                        if (!serialNumber.isEmpty()) {
                            return serialNumber;
                        }
                    }
                }
            }
            // This wait is reached only when no serial was found, and it is bounded at five
            // seconds.
            process.waitFor(5, TimeUnit.SECONDS);
        } catch (IOException e) {
            LOGGER.warn("Could not execute wmic (might not be installed): {}", e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.warn("Interrupted while executing wmic: {}", e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Error executing wmic: {}", e.getMessage(), e);
        } finally {
            // Destroying the process in finally covers every exit, including the early return from
            // inside the Scanner block.
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * The script uses Get-CimInstance when that command exists and otherwise falls back to
     * Get-WmiObject. Its output holds only the value with no header, so the first
     * whitespace-separated token is taken.
     */
    private static String getSerialNumberFromPowerShell() {
        Process process = null;
        try {
            String command = "if (Get-Command Get-CimInstance -ErrorAction SilentlyContinue) { " +
                    "(Get-CimInstance -ClassName Win32_BIOS).SerialNumber } else { " +
                    "(Get-WmiObject Win32_BIOS).SerialNumber }";
            
            process = Runtime.getRuntime().exec(new String[]{
                "powershell.exe", 
                "-NoProfile", 
                "-NonInteractive", 
                "-Command", 
                command
            });

            try (OutputStream os = process.getOutputStream()) {
                os.close();
            }

            try (InputStream is = process.getInputStream(); 
                 Scanner sc = new Scanner(is, "UTF-8")) {
                
                if (sc.hasNext()) {
                    String serialNumber = sc.next().trim();
                    if (!serialNumber.isEmpty()) {
                        return serialNumber;
                    }
                }
            }
            process.waitFor(5, TimeUnit.SECONDS);
        } catch (IOException e) {
            LOGGER.warn("Could not execute PowerShell: {}", e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.warn("Interrupted while executing PowerShell: {}", e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Error executing PowerShell: {}", e.getMessage(), e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * Reads use.hardware.installation.id from /spring/asq.properties on the classpath through
     * PropertiesUtil. Only the integer 1 enables hardware ids; any other integer disables them. On
     * IOException the default of true is kept.
     */
    private static boolean isUseHardwareInstallationId() {
        // by default hardware installationId is used
        boolean result = true;
        String filename = "/spring/asq.properties";
        try (InputStream inputStream = SecurityHelper.class.getResourceAsStream(filename)) {
            PropertiesUtil.load(inputStream);
            String useHardwareInstallationId = PropertiesUtil.getPropertyAsString("use.hardware.installation.id");
            LOGGER.debug("useHardwareInstallationId = {}", useHardwareInstallationId);
            result = Integer.parseInt(useHardwareInstallationId) == 1;
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return result;
    }

}
