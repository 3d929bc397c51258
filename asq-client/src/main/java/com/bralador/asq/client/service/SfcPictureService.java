package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.SfcPicture;

/** Business Service for SFC Pictures. */
public interface SfcPictureService
{
    /**
     * Creates a SFC picture.
     *
     * @param sfcPicture
     *            The sfcPicture to create.
     * @param fileContent
     *            The byte[] content of the file to copy.
     * @throws ServiceException
     *             when an error occurred.
     */
    void create(SfcPicture sfcPicture, byte[] fileContent) throws ServiceException;

    /**
     * Updates a SFC picture.
     *
     * @param sfcPicture
     *            The sfcPicture to update.
     * @param sourceImageName
     *            The source image real name used to copy the file.
     * @param newImage
     *            The byte[] content of the file to copy.
     * @throws ServiceException
     *             when an error occurred.
     */
    void update(SfcPicture sfcPicture, String sourceImageName, byte[] newImage) throws ServiceException;

    /**
     * Gets the SFC picture record.
     *
     * @param sfcPictureId
     *            The id of the SFC picture to retrieve.
     * @return SfcPicture object.
     * @throws ServiceException
     *             when an error occurred.
     */
    SfcPicture getSfcPicture(Long sfcPictureId) throws ServiceException;

    /**
     * Returns the SFC Picture default directory path.
     *
     * @return The SFC Picture default directory path.
     */
    String getImagePath();
}
