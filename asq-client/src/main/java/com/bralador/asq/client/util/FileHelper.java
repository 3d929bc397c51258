/*
 * Small file helpers: a null check for a chosen file, and writing a byte array to disk that logs
 * any IOException and reports it as false.
 */
package com.bralador.asq.client.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileHelper.class);

    private FileHelper() {
    }

    public static boolean fileChosen(File file) {
        return file != null;
    }

    public static boolean saveFile(byte[] bytes, File asqFile){
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream on
        // both the success and the failure path.
        try(FileOutputStream fos = new FileOutputStream(asqFile)) {
            fos.write(bytes);
            return true;
       } catch(IOException ex) {
           // Only IOException is caught; a null array or a null file still throws.
           LOGGER.error(ex.getMessage(), ex);
           return false;
       }
     }
}
