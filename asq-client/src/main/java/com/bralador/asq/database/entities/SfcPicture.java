/*
 * Holds the metadata of a picture attached to an Sfc entry: file name, size, content type and an
 * active marker. Lombok supplies accessors, both constructors and a builder. valueOf builds an
 * instance from the REST model, and getPictureFileName derives a per-picture name from the stored
 * name and id.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.rest.model.metadata.SfcPictureRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Pojo for Service action picture
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SfcPicture implements Serializable {

    private static final long serialVersionUID = -3171332946656031756L;

    private Long id;

    private Long sfcId;

    private String fileName;

    private Long pictureSize;

    private String contentType;

    private Long pictureActive;

    public String getPictureFileName() {
        if (!StringUtils.isEmpty(fileName)) {
            // Joins the name and id with a dash, so fileName "pump" with id 12 gives "pump-12". id
            // must be set whenever fileName is non-empty, because id.toString() is called on it.
            return fileName + "-" + id.toString();
        }
        return null;
    }

    public static SfcPicture valueOf(SfcPictureRestModel sfcPictureRestModel) {
        // id, sfcId and pictureActive pass through NumericUtils.getLong, while the other fields
        // are copied as they are. The argument must be non-null.
        return SfcPicture.builder()
                .id(NumericUtils.getLong(sfcPictureRestModel.getId()))
                .sfcId(NumericUtils.getLong(sfcPictureRestModel.getSfcId()))
                .fileName(sfcPictureRestModel.getFileName())
                .pictureSize(sfcPictureRestModel.getPictureSize())
                .contentType(sfcPictureRestModel.getContentType())
                .pictureActive(NumericUtils.getLong(sfcPictureRestModel.getPictureActive()))
                .build();
    }
}
