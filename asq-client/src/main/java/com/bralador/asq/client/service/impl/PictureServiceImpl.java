/*
 * Keeps picture metadata rows in PictureDao and picture bytes in PictureDataDao, and manages one
 * icon image file in the image directory that PictureDataDao reports. For create and update, the
 * database write runs first, and the data name is then built from the picture's file name, a
 * hyphen and its id, so both stores are keyed by the same pair. Failures in the metadata and data
 * methods are wrapped into ServiceException by ExceptionFactory. The icon methods work directly on
 * the file system under getImagePath() with one fixed file name, and they log I/O errors instead
 * of throwing them. isCorrectIconFile only reports the detected type, and saveIconFile does not
 * call it.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.PictureDao;
import com.bralador.asq.database.dao.PictureDataDao;
import com.bralador.asq.database.entities.Picture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link PictureService} interface.
 * 
 * @see PictureService
 */
@Service("pictureService")
@DependsOn( { "pictureDao", "pictureDataDao" })
public class PictureServiceImpl implements PictureService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PictureServiceImpl.class);

    // Fixed name of the single icon file. Saving replaces this file, and loading or removing looks
    // only for this name.
    private static final String ICON_FILE_NAME = "dealership.jpg";

    @Autowired
    private PictureDao pictureDao;

    @Autowired
    private PictureDataDao pictureDataDao;

    // The insert must come first because the data name uses record.getId(), which is read after
    // insert. For example, file name "front.jpg" with id 12 gives "front.jpg-12". An exception
    // from either step is wrapped by ExceptionFactory, including one from the data write after the
    // row was inserted.
    @Override
    public void create(final Picture record, final byte[] content) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            pictureDao.insert(record);
            final StringBuilder sb = new StringBuilder();
            sb.append(record.getFileName()).append('-').append(record.getId().toString());
            pictureDataDao.create(sb.toString(), content);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    // The suffix "-" plus id is the same for the old and new names, so only the file name part can
    // change. For example, id 12, old "a.png" and new "b.png" pass "b.png-12" and "a.png-12" to
    // PictureDataDao.update.
    @Override
    public void update(final Picture record, final String oldFileName, final byte[] content) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            pictureDao.update(record);
            final StringBuilder sb = new StringBuilder();
            sb.append('-').append(record.getId().toString());
            pictureDataDao.update(record.getFileName() + sb.toString(), oldFileName + sb.toString(), content);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    // Any exception from findById is wrapped into ServiceException rather than passed through.
    @Override
    public Picture getPicture(final Long id) throws ServiceException {
        LOGGER.debug("getPicture({})", id);
        try {
            return pictureDao.findById(id);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    // The same directory is used by the icon methods below as the place where ICON_FILE_NAME is
    // stored.
    @Override
    public String getImagePath() {
        return pictureDataDao.getImagePath();
    }

    // Passes the component id and the picture type straight to findByIdAndType and wraps any
    // failure.
    @Override
    public List<Picture> getPictures(final Long componentId, final Integer pictureType) throws ServiceException {
        LOGGER.debug("getPictures({}, {})", componentId, pictureType);
        try {
            return pictureDao.findByIdAndType(componentId, pictureType);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    // Uses Tika content detection on the file.
    @Override
    public boolean isCorrectIconFile(final File file) {
        boolean result = true;
        String mimeType = null;
        try {
            final Tika tika = new Tika();
            mimeType = tika.detect(file);
        } catch (final IOException exc) {
            LOGGER.error(exc.getMessage(), exc);
        }
        LOGGER.debug("Dealership icon image file type: {}", mimeType);
        // Only image/bmp, image/jpeg and image/png are accepted. If detection threw an
        // IOException, it was logged and mimeType is still null, so the result is false.
        if (mimeType == null || (!mimeType.equals("image/bmp") && !mimeType.equals("image/jpeg") && !mimeType.equals("image/png"))) {
            result = false;
        }
        return result;
    }

    // Creates the image directory and any parents if they are missing, then copies the file there
    // as ICON_FILE_NAME, replacing an existing icon. An IOException is logged and not thrown, so
    // the caller is not told of the failure.
    @Override
    public void saveIconFile(final File file) {
        LOGGER.debug("saveIconFile({})", file.getPath());
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            final Path location = Files.createDirectories(Paths.get(getImagePath()));
            Files.copy(inputStream, location.resolve(ICON_FILE_NAME), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException exc) {
            LOGGER.error(exc.getMessage(), exc);
        } finally {
            // The stream is closed here because Files.copy does not close the InputStream it
            // reads. A failure to close is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException exc) {
                    LOGGER.error(exc.getMessage(), exc);
                }
            }
        }
    }

    // Builds a UrlResource for the icon path. A MalformedURLException is logged, and null is
    // returned in that case.
    @Override
    public Resource loadIconFile() {
        Resource result = null;
        try {
            final Path location = Paths.get(getImagePath()).resolve(ICON_FILE_NAME);
            if (location != null) {
                final Resource resource = new UrlResource(location.toUri());
                // The resource is returned when it exists or is readable. Otherwise result stays
                // null.
                if (resource.exists() || resource.isReadable()) {
                    result = resource;
                }
            }
        } catch (final MalformedURLException exc) {
            LOGGER.error("Could not load dealership icon", exc);
        }
        return result;
    }

    // Resolves the icon path under the image directory, the same way loadIconFile does.
    @Override
    public void removeIconFile() {
        final Path location = Paths.get(getImagePath()).resolve(ICON_FILE_NAME);
        if (location != null) {
            final File file = location.toFile();
            // Deletes only when the path exists as a regular file, so a directory with that name
            // is left in place.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

}
