/*
 * Towel-specific GenericConsumableService that adds no members of its own.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.database.entities.Towel;

public interface TowelService extends GenericConsumableService<Towel> {

}
