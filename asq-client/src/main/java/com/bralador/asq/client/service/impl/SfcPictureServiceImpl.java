/*
 * Keeps SFC picture rows and their image bytes in step. SfcPictureDao holds the row, and
 * PictureDataDao holds the data under the record's picture file name. Unlike PictureServiceImpl,
 * the name comes unchanged from getPictureFileName, with no id suffix added here. Both DAOs arrive
 * through the constructor and are final. Every exception from create, update and getSfcPicture is
 * wrapped into ServiceException by ExceptionFactory.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.SfcPictureService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.PictureDataDao;
import com.bralador.asq.database.dao.SfcPictureDao;
import com.bralador.asq.database.entities.SfcPicture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The implementation of the {@link SfcPictureService} interface.
 * 
 * @see SfcPictureService
 */
@Service("sfcPictureService")
@DependsOn( { "sfcPictureDao", "pictureDataDao" })
public class SfcPictureServiceImpl implements SfcPictureService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SfcPictureServiceImpl.class);

    private final SfcPictureDao sfcPictureDao;

    private final PictureDataDao pictureDataDao;

    /**
     * Instantiates a new SFC picture service implementation.
     *
     * @param sfcPictureDao
     *            The injected SFC picture dao.
     * @param pictureDataDao
     *            The injected picture data dao.
     */
    public SfcPictureServiceImpl(final SfcPictureDao sfcPictureDao, final PictureDataDao pictureDataDao) {
        // Constructor injection supplies both beans. The @DependsOn annotation also names them so
        // that they are created before this service.
        this.sfcPictureDao = sfcPictureDao;
        this.pictureDataDao = pictureDataDao;
    }

    // The row is written first and the data second. An exception from either step is wrapped.
    @Override
    public void create(final SfcPicture record, final byte[] content) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            sfcPictureDao.insert(record);
            final String fileName = record.getPictureFileName();
            pictureDataDao.create(fileName, content);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    // oldFullFileName is passed unchanged as the existing data name, so it must be the full stored
    // name. The new name comes from the updated record. For example, old "x.jpg" with the record
    // now naming "y.jpg" calls PictureDataDao.update("y.jpg", "x.jpg", content).
    @Override
    public void update(final SfcPicture record, final String oldFullFileName, final byte[] content) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            sfcPictureDao.update(record);
            pictureDataDao.update(record.getPictureFileName(), oldFullFileName, content);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override
    public SfcPicture getSfcPicture(final Long id) throws ServiceException {
        LOGGER.debug("getSfcPicture({})", id);
        try {
            return sfcPictureDao.findById(id);
        } catch (final Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    // Delegates to the injected PictureDataDao, as PictureServiceImpl also does for its own image
    // path.
    @Override
    public String getImagePath() {
        return pictureDataDao.getImagePath();
    }

}
