package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Picture;

import java.io.File;
import java.util.List;

import org.springframework.core.io.Resource;

/**
 * Handles all operation related to {@link com.bralador.asq.database.entities.Picture}.
 */
public interface PictureService {

    /**
     * Persists a new {@link Picture} in the persistent storage.
     *
     * @param picture   - the instance of {@link Picture}.
     * @param imageData - the image data as a byte array.
     * @throws ServiceException
     */
    void create(Picture picture, byte[] imageData) throws ServiceException;

    /**
     * Updates the details of {@link Picture}.
     *
     * @param oldImageFilename - the file name of the previous image.
     * @throws ServiceException
     */
    void update(Picture picture, String oldImageFilename, byte[] imageData) throws ServiceException;

    /**
     * Finds {@link Picture} identified by pictureId.
     *
     * @param pictureId
     * @return an instance of {@link Picture} if found, or else null
     * @throws ServiceException
     */
    Picture getPicture(Long pictureId) throws ServiceException;

    String getImagePath();

    /**
     * Pictures are selected by owning entity id together with an Integer picture type code.
     */
    List<Picture> getPictures(Long entityId, Integer pictureType) throws ServiceException;

    boolean isCorrectIconFile(File imageFile);

    /**
     * The icon file is handled apart from Picture records and is saved, loaded as a Spring
     * Resource and removed through these three methods.
     */
    void saveIconFile(File iconFile);

    Resource loadIconFile();

    void removeIconFile();

}
