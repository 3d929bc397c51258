/*
 * Stores picture files in an image folder under the user's home directory, using FileSystemService
 * to set up the folder, check whether a file exists, write and delete. Every caller-supplied name
 * passes through getImageFileName, which refuses names that would land outside the image folder
 * before any path is used. Create and update log a FileSystemException as a warning, while a
 * rejected name throws IllegalArgumentException out to the caller.
 */
package com.bralador.asq.database.dao.filesystem;

import com.bralador.asq.client.service.FileSystemService;
import com.bralador.asq.database.FileSystemException;
import com.bralador.asq.database.dao.PictureDataDao;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PictureDataDaoImpl implements PictureDataDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(PictureDataDaoImpl.class);

    /**
     * Relative folder name; getImageDirectory appends a trailing slash to it on first use.
     */
    @Value("${img.directory}")
    public String imgDirectory;

    @Autowired
    private FileSystemService fileSystemService;



    /**
     * Normalizes the field in place: 'img' becomes 'img/', and a value ending in '/' or in two
     * backslashes is kept as it is.
     */
    @Override
    public String getImageDirectory() {
        if (!imgDirectory.endsWith("/") && !imgDirectory.endsWith("\\\\")) {
            imgDirectory += "/";
        }

        return imgDirectory;
    }

    /**
     * Joins user.home, the database directory and the image directory with no separators added, so
     * '/home/u', '/db/' and 'img/' give '/home/u/db/img/'.
     */
    @Override
    public String getImagePath() {
        return new StringBuffer(System.getProperty("user.home"))
                .append(this.fileSystemService.getDatabaseDirectory())
                .append(getImageDirectory())
                .toString();
    }

    @Override
    public void create(final String fileName, final byte[] content) {
        LOGGER.debug("Creating new file {} in dir {}, content.length= {}", fileName, getImageDirectory(), content.length);

        try {
            // Create image folder if not exists
            fileSystemService.setUpDirectories(getImageDirectory());
            // Create file and write content to it.
            this.fileSystemService.writeByteArrayToFile(content, getImageFileName(fileName));
        } catch (FileSystemException e) {
            LOGGER.warn(e.getMessage());
        }

    }

    /**
     * Writes the content under the new name, then removes the old file when the name changed. The
     * delete runs only after the write has succeeded, so a write that throws keeps the previous
     * picture.
     */
    @Override
    public void update(final String fileName, final String oldFileName, final byte[] content) {

        try {
            if (this.fileSystemService.fileExists(getImageFileName(fileName))) {
                LOGGER.debug("Updating file {} in dir {}, new content.length= {}", fileName, getImageDirectory(), content.length);
                this.fileSystemService.writeByteArrayToFile(content, getImageFileName(fileName));
            } else {
                LOGGER.debug("File not exists. Creating new file {} in dir {}, content.length= {}", fileName, getImageDirectory(), content.length);
                fileSystemService.setUpDirectories(getImageDirectory());
                this.fileSystemService.writeByteArrayToFile(content, getImageFileName(fileName));

            }
            // Delete old file, unless it is the file just written (names differing only in case
            // are one file on Windows)
            if (!fileName.equalsIgnoreCase(oldFileName)) {
                LOGGER.debug("Deleting old file {}", oldFileName);
                fileSystemService.deleteFile(getImageFileName(oldFileName));
            }

        } catch (FileSystemException fsexc) {
            LOGGER.warn(fsexc.getMessage());
        }
    }

    /**
     * Resolves the name against the absolute, normalized image path and rejects any result outside
     * that path or equal to it. For example, '../x.png' and '' both throw, while 'a/../b.png'
     * normalizes to base/b.png and passes. The returned string joins imagePath and the name as
     * given, not the normalized form.
     */
    private String getImageFileName(String fileName) {
        String imagePath = getImagePath();
        Path base = Paths.get(imagePath).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IllegalArgumentException("Invalid image file name: " + fileName);
        }
        return new StringBuffer(imagePath)
                .append(fileName)
                .toString();
    }
}
