/*
 * Serializable REST container that carries lists of licenses, pictures and sfc pictures together.
 * Lombok supplies accessors and constructors, and no field is marked for inclusion in equals or
 * hashCode.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class BinaryDataRestModel implements Serializable {

    private static final long serialVersionUID = -353001920711871665L;
    
    protected List<LicenseRestModel> licenses;
    
    protected List<PictureRestModel> pictures;
    
    protected List<SfcPictureRestModel> sfcPictures;

}
