/*
 * Declares detergent lookups by consumable type, optionally narrowed by an Appmethod, with varargs
 * overloads for several types. It also reads App2Det default consumption values for a detergent
 * and method pair, or lists them by detergent id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;

import java.util.List;

public interface DetergentDao extends GenericDao<Detergent> {
    public List<Detergent> getDetergentsForType(ConsumableType type);
    public List<Detergent> getDetergentsForTypeAndAppmethod(ConsumableType type, Appmethod appmethod);
    public App2Det getDefaultConsumptionValue(Detergent detergent, Appmethod appmethod);
    public List<Detergent> getDetergentsForTypes(ConsumableType... types);
    /**
     * Varargs must come last, so the Appmethod leads here, while getDetergentsForTypeAndAppmethod
     * puts the type first.
     */
    public List<Detergent> getDetergentsForAppmethodAndTypes(Appmethod appmethod, ConsumableType... types);
    public Detergent getDetergentById(Long id);
    public List<App2Det> getDefaultConsumptionsForDetergentId(Long id);
}
