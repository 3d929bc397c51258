package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.VisitType;

import java.util.List;

/**
 * getAllowedVisitTypes returns only the types associated with the system, and its three-argument
 * form also filters by frequency and unit. getAllVisitTypes returns associated and unassociated
 * types with a flag. getAllBySystemAndFrequencyUnit returns only the associated ones.
 */
public interface VisitTypeDao extends GenericDao<VisitType> {

    /**
     * Gets visit types associated with selected system
     *
     * @param systemPk : system PK
     * @return all visit types associated with system.
     */
    List<VisitType> getAllowedVisitTypes(Long systemPk);

    /**
     * Gets visit types associated with selected system and frequency.
     *
     * @param systemPk   : system PK
     * @param frequency  : the frequency number
     * @param unitPk : the frequency unit PK.
     * @return all visit types associated with given system and frequency.
     */
    List<VisitType> getAllowedVisitTypes(Long systemPk, Integer frequency, Long unitPk);

    /**
     * Gets all visit types associated with or not associated to selected system
     *
     * @param systemPk : system PK
     * @return all visit types with flag to indicate if it has been type associated with system.
     */
    List<VisitType> getAllVisitTypes(Long systemPk);

    /**
     * Gets all visit types associated with or not associated to selected system and associated to selected unit
     *
     * @param systemPk : system PK
     * @param unitPk : unit PK
     * @return all visit types with flag to indicate if it has been type associated with system and unit.
     */
    List<VisitType> getAllVisitTypes(Long systemPk, Long unitPk);

    /**
     * Gets all visit types associated to a system and a frequency unit.
     *
     * @param systemPk  the system primary key.
     * @param unitPk the unit primary key.
     */
    List<VisitType> getAllBySystemAndFrequencyUnit(Long systemPk, Long unitPk);

}
