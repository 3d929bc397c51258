package com.bralador.asq.client.service;

import java.io.File;

/**
 * Both readFileAsByteArray overloads return the whole file as one array, so memory use grows with
 * file size. openFileWithRundll32 relies on the Windows rundll32 tool. writeByteArrayToFile takes
 * the data before the file name, the reverse of its javadoc order.
 */
public interface FileSystemService {

    /**
     * Generic method to save a byte array in a file in the file systems
     *
     * @param fileName      the file name
     * @param byteArrayData the byte array data
     */
    public void writeByteArrayToFile(byte[] byteArrayData, String fileName);

    /**
     * Generic method to read a file from the file system.
     *
     * @param fileName the file name
     * @return the byte array read
     */
    public byte[] readFileAsByteArray(String fileName);

    /**
     * Read file from file system and return as byte array
     * @param file the file to read
     * @return byte array of file data
     */
    public byte[] readFileAsByteArray(File file);

    /**
     * Sets up the base directories, i.e. /temp used by the application.
     *
     * @param folder name
     */
    public void setUpDirectories(String folder);

    /**
     * Opens a Windows Explorer for the given path. It uses Windows rundll32 feature.
     *
     * @param fullPathFileName name of the file to open in Windows.
     */
    public void openFileWithRundll32(String fullPathFileName);

    /**
     * Checks if file exists for the given full path file name.
     *
     * @param fullPathFileName name
     * @return true if file exists, otherwise false.
     */
    public boolean fileExists(String fullPathFileName);

    /**
     * Deletes the given file in the file system
     *
     * @param fullPathFileName the file to be deleted
     */
    public void deleteFile(String fullPathFileName);

    /**
     * Returns the name of the database directory.
     *
     * @return the database directory
     */
    public String getDatabaseDirectory();
}
