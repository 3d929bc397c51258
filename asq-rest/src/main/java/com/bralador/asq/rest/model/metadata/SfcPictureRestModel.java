/*
 * Serializable holder for image bytes with a file name, content type and size. Lombok supplies
 * accessors and constructors, and equality uses id alone, so the picture bytes play no part in it.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The Class SfcPictureRestModel.
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SfcPictureRestModel implements Serializable {

    private static final long serialVersionUID = -1387144797954996914L;

    @EqualsAndHashCode.Include
    protected Integer id;

    protected Integer sfcId;

    protected byte[] picture;

    protected String fileName;

    protected String contentType;

    /**
     * A primitive long, so it reads zero rather than null when unset.
     */
    protected long pictureSize;

    protected Integer pictureActive;
}
