/*
 * Consumable subtype that adds its own filterId next to the inherited consumableId. The
 * two-argument constructor sets both ids, while the no-argument constructor leaves both unset.
 */
package com.bralador.asq.database.entities;

@SuppressWarnings("unused")
public class Filter extends Consumable {

    private static final long serialVersionUID = -870914942530182957L;

    private Long filterId;

    public Filter() {
    }

    public Filter(Long filterId, Long consumableId) {
        this.filterId = filterId;
        this.consumableId = consumableId;
    }

    /**
     * @return the filterId
     */
    public Long getFilterId() {
        return filterId;
    }

    /**
     * @param filterId the filterId to set
     */
    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }
}
