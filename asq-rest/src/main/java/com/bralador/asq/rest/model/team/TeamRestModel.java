/*
 * Serializable Lombok data holder for a team, carrying dealership and country both as ids and as
 * optional nested models.
 */
package com.bralador.asq.rest.model.team;

import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.metadata.DealershipRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class TeamRestModel implements Serializable {

    private static final long serialVersionUID = -3026071634199906204L;

    /**
     * Only the id takes part in equals and hashCode, so teams with equal ids compare equal even if
     * names differ.
     */
    @EqualsAndHashCode.Include
    protected Integer id;
    protected String teamName;
    protected Integer dealershipId;
    protected Integer countryId;

    /**
     * Nothing keeps these objects consistent with dealershipId and countryId; either form may be
     * null independently.
     */
    protected DealershipRestModel dealership;
    protected CountryRestModel country;
}
