/*
 * Carries an error and a list of release models. Lombok adds accessors and both constructors, plus
 * a builder, as in VersionResponse.builder().releaseList(list).build().
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.model.ReleaseRestModel;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VersionResponse implements Serializable {

    private static final long serialVersionUID = -4825218618834572109L;

    private ErrorResponse error;

    private List<ReleaseRestModel> releaseList;

}
