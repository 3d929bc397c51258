package com.bralador.asq.client.service.milking;

import com.bralador.asq.database.entities.Cartridge;

/**
 * The Interface CartridgeService.
 */
public interface CartridgeService extends GenericConsumableService<Cartridge>
{

}
