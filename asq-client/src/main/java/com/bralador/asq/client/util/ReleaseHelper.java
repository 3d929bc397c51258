/*
 * Downloads an installer into a tmp folder under the directory named by the derby.system.home
 * system property and starts it through the Windows command shell. It also zips that directory
 * into the user's home folder as a backup. One instance, created when the class loads, makes the
 * tmp folder. downloadMsiFile must finish before startInstallation, which runs the file left
 * there. Downloads use one private HTTP routine: it can post form parameters, streams the body to
 * disk while moving a JavaFX ProgressBar, and turns timeouts, status codes and I/O errors into
 * FileDownloadException or NoConnectionException.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.util.exception.FileDownloadException;
import com.bralador.asq.client.util.exception.NoConnectionException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.scene.control.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReleaseHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseHelper.class);
    /**
     * Created when the class loads, so the tmp directory exists before any caller gets the
     * instance.
     */
    private static final ReleaseHelper INSTANCE = new ReleaseHelper();

    /**
     * Timeouts in milliseconds: 10 s to connect and 30 s for each read; a stalled read surfaces as
     * SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private static final String HTTP_POST_METHOD = "POST";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String FORM_URLENCODED = "application/x-www-form-urlencoded";

    private static final String TMP_DIR_NAME = "tmp";
    /**
     * Download and install share this fixed name, so each new download overwrites the previous
     * file.
     */
    private static final String MSI_FILE_NAME = "asq.msi";

    private static final String SHELL_COMMAND = "cmd";
    private static final String COMMAND_PARAM = "/C";

    /**
     * Holds the downloaded installer and is the working directory of the install command.
     */
    private final File tmpDir;

    /**
     * Default {@link ReleaseHelper} constructor.
     */
    private ReleaseHelper() {
        String asqHome = System.getProperty("derby.system.home");
        tmpDir = new File(asqHome, TMP_DIR_NAME);
        // mkdir creates only this last level and leaves an existing directory as it is.
        tmpDir.mkdir();
    }

    /**
     * Gets self instnace.
     *
     * @return {@link ReleaseHelper} instance
     */
    public static ReleaseHelper getInstance() {
        return INSTANCE;
    }


    /**
     * Downloads new msi file
     *
     * @param msiUrl      url to the msi file
     * @param progressBar download progress bar
     * @throws FileDownloadException
     * @throws NoConnectionException
     */
    public void downloadMsiFile(String msiUrl, ProgressBar progressBar) throws FileDownloadException, NoConnectionException {
        final File msiFile = new File(tmpDir, MSI_FILE_NAME);
        // With no form parameters, the connection keeps its default request method.
        downloadFile(msiUrl, null, msiFile, progressBar);
    }

    /**
     * Start new msi installation process.
     *
     * @throws IOException
     */
    public void startInstallation() throws IOException {
        LOGGER.debug("start installation");
        // Runs "cmd /C asq.msi" with tmpDir as the working directory, so the shell finds the bare
        // file name there. The process is started and not waited for, and a null environment means
        // it inherits the current one.
        Runtime.getRuntime().exec(new String[]{SHELL_COMMAND, COMMAND_PARAM, MSI_FILE_NAME}, null, tmpDir);
    }

    /**
     * Downloads given file via sent URL.
     *
     * @param strUrl      url to the file
     * @param params      {@link Map} of parameters
     * @param file        downloaded file destination
     * @param progressBar download progress bar
     * @throws FileDownloadException
     * @throws NoConnectionException
     */
    private void downloadFile(String strUrl, Map<String, String> params, File file, ProgressBar progressBar) throws FileDownloadException, NoConnectionException {
        LOGGER.debug("downloadFile({}, {}, {})", strUrl, params, file);
        URL url = null;
        HttpURLConnection connection = null;

        // The bar is reset before anything can fail, so an error leaves it at 0 rather than at an
        // old value.
        progressBar.setProgress(0);

        try {
            url = new URL(strUrl);
        } catch (MalformedURLException exc) {
            LOGGER.error(exc.getMessage(), exc);
            // A malformed URL counts as a download failure, not a connection failure.
            throw new FileDownloadException(file.getName(), exc);
        }

        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            connection.setUseCaches(false);
            // With parameters, the request becomes a form-encoded POST. Only the values are
            // URL-encoded, and pairs follow the map's iteration order.
            if (params != null) {
                StringBuilder urlParameters = new StringBuilder();

                for (String key : params.keySet()) {
                    urlParameters.append('&').append(key).append('=').append(URLEncoder.encode(params.get(key), "UTF-8"));
                }
                // Each pair was prefixed with '&', so substring(1) drops the first one; for
                // example, {a=1, b=x y} gives "a=1&b=x+y".
                final String query = urlParameters.toString().substring(1);

                connection.setRequestMethod(HTTP_POST_METHOD);
                connection.setRequestProperty(HEADER_CONTENT_TYPE, FORM_URLENCODED);
                connection.setRequestProperty(HEADER_CONTENT_LENGTH, Integer.toString(query.getBytes("UTF-8").length));

                // Send request
                connection.setDoOutput(true);
                try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                    wr.writeUTF(query);
                    wr.flush();
                }
            }

            // Blocks until the status line arrives, sending the request first if that has not
            // happened yet.
            int responseCode = connection.getResponseCode();

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    BufferedInputStream is = null;
                    BufferedOutputStream os = null;
                    try {
                        is = new BufferedInputStream(connection.getInputStream());
                        os = new BufferedOutputStream(new FileOutputStream(file));

                        // Used as the divisor for progress: after 51200 of 204800 bytes the
                        // fraction is 0.25, which logs 25%.
                        int size = connection.getContentLength();
                        int downloadedSize = 0;
                        int currentPercent = 0;
                        byte[] bbuf = new byte[2048];

                        int length;
                        while ((length = is.read(bbuf)) != -1) {
                            os.write(bbuf, 0, length);

                            downloadedSize += length;

                            double downloadedPercent = (double) downloadedSize / size;
                            // The log line is written only when the whole percent changes, while
                            // the bar updates on every 2048-byte read.
                            if (currentPercent != (int) (100 * downloadedPercent)) {
                                currentPercent = (int) (100 * downloadedPercent);
                                LOGGER.debug("downloadFile() Progress: {}%", (int) (100 * downloadedPercent));
                            }
                            progressBar.setProgress(downloadedPercent);
                        }
                    } catch (SocketTimeoutException exc) {
                        LOGGER.error(exc.getMessage(), exc);
                        throw new NoConnectionException(exc);
                    } catch (Exception exc) {
                        LOGGER.error(exc.getMessage(), exc);
                        throw new FileDownloadException(file.getName(), exc);
                    } finally {
                        // Each stream is closed in its own try, so a failure closing the input
                        // still lets the output be flushed and closed; close errors are only
                        // logged.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                LOGGER.error(ex.getMessage(), ex);
                            }
                        }
                        if (os != null) {
                            try {
                                os.flush();
                                os.close();
                            } catch (IOException ex) {
                                LOGGER.error(ex.getMessage(), ex);
                            }
                        }
                    }

                    // Set to 1 at the end, so the bar finishes full.
                    progressBar.setProgress(1);
                    LOGGER.debug("downloadFile() {} successfully downloaded as {}.", strUrl, file);
                    break;
                // Status 204 and 404 get their own messages; any other status becomes a generic
                // failure that carries the code.
                case HttpURLConnection.HTTP_NO_CONTENT:
                    LOGGER.error("downloadFile() File is invalid or not a file at server side");
                    throw new FileDownloadException(file.getName(), "File is invalid or not a file at server side");
                case HttpURLConnection.HTTP_NOT_FOUND:
                    LOGGER.error("downloadFile() File is not found on the server side");
                    throw new FileDownloadException(file.getName(), "File is not found on the server side");
                default:
                    LOGGER.error("downloadFile() Response code = " + responseCode);
                    throw new FileDownloadException(file.getName(), "HTTP Response code = " + responseCode);
            }
        } catch (IOException exc) {
            LOGGER.error(exc.getMessage(), exc);
            throw new FileDownloadException(file.getName(), exc);

        } finally {
            // Runs on every path, whether the download succeeds or fails.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Make ASQ home directory backup.
     */
    public void makeBackup(String backupFileName) throws IOException {
        String asqHome = System.getProperty("derby.system.home");
        String userHome = System.getProperty("user.home");
        String zipName = userHome.concat("\\").concat(backupFileName);

        // The backup is written only once: if a file with that name already exists in the user's
        // home folder, nothing is done.
        if (Files.notExists(Paths.get(zipName))) {
            LOGGER.debug("Executing ASQ {} directory backup to User home directory {}", asqHome, userHome);
            FileOutputStream fos = new FileOutputStream(zipName);
            ZipOutputStream zipOut = new ZipOutputStream(fos);
            // Entry names start with the home directory's own folder name. A home of C:\data\asq
            // gives "asq/", "asq/tmp/" and "asq/tmp/asq.msi".
            File fileToZip = new File(asqHome);

            zipFile(fileToZip, fileToZip.getName(), zipOut);
            // Closing the zip stream writes the archive's central directory, and then the file
            // stream is closed.
            zipOut.close();
            fos.close();
            LOGGER.debug("ASQ backup {} has been created.", zipName);
        }
    }

    /**
     * Zips asq home directory.
     */
    private static void zipFile(File fileToZip, String fileName, ZipOutputStream zipOut) throws IOException {
        // A directory gets an entry ending in "/" and is then walked with each child's name
        // appended; a file gets an entry holding its bytes.
        if (fileToZip.isDirectory()) {
            if (fileName.endsWith("/")) {
                zipOut.putNextEntry(new ZipEntry(fileName));
                zipOut.closeEntry();
            } else {
                zipOut.putNextEntry(new ZipEntry(fileName + "/"));
                zipOut.closeEntry();
            }
            File[] children = fileToZip.listFiles();
            for (File childFile : children) {
                zipFile(childFile, fileName + "/" + childFile.getName(), zipOut);
            }
            return;
        }
        ZipEntry zipEntry = new ZipEntry(fileName);
        zipOut.putNextEntry(zipEntry);
        FileInputStream fis = new FileInputStream(fileToZip);
        byte[] bytes = new byte[1024];
        int length;
        while ((length = fis.read(bytes)) >= 0) {
            zipOut.write(bytes, 0, length);
        }
        fis.close();
    }
}
