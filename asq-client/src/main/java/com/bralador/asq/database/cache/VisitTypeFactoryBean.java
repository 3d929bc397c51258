/*
 * Caches visit types in one map keyed by SystemVisitFrequency, built on first use from
 * QuotationService. It fills the map for three systems found by instance name, plus one system and
 * model pair. getObject and reInitCache both go through getVisitTypeMap, and resetCache drops the
 * map so the next call rebuilds it.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.SystemVisitFrequency;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Cache of the visit types, keyed by system and visit frequency (or system, model and order number).
 */
@Component
public class VisitTypeFactoryBean extends AbstractCacheBean<SystemVisitFrequency, VisitType> {

    /**
     * Null until the first getVisitTypeMap call and again after resetCache; the fill helpers write
     * into this field, so it must exist before they run.
     */
    private Map<SystemVisitFrequency, VisitType> visitTypeMap;

    @Override
    public Map<SystemVisitFrequency, VisitType> getObject() {
        return getVisitTypeMap();
    }

    public Map<SystemVisitFrequency, VisitType> getVisitTypeMap() {
        // The map is assigned before filling, so if a fill call throws, the partly filled map
        // stays in place and later calls return it without refilling.
        if (visitTypeMap == null) {
            visitTypeMap = new HashMap<>();
            fillMapForSystem("System Milking");
            fillMapForSystem("System Feeding");
            fillMapForSystem("System Cooling");
            // System Milking is added a second time with its model, keyed by order number instead
            // of visit frequency.
            fillMapForSystemAndModel("System Milking", "Model VMS");
        }
        return visitTypeMap;
    }

    public Class<Map> getObjectType() {
        return Map.class;
    }

    public boolean isSingleton() {
        return true;
    }

    @Override
    public void resetCache() {
        // Only drops the reference; the map is rebuilt on the next getVisitTypeMap or reInitCache
        // call.
        visitTypeMap = null;
    }

    @Override
    public void reInitCache() {
        getVisitTypeMap(); //populates cached value;
    }

    /**
     * Keys each visit type by system id and its visit frequency; a later type whose key equals an
     * earlier one replaces it.
     */
    private void fillMapForSystem(String systemInstanceName) {
        Long systemId = Utils.getInstanceId(systemInstanceName);
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);

        List<VisitType> visitTypeList = quotationService.getVisitTypes(systemId);
        for (VisitType visitType : visitTypeList) {
            SystemVisitFrequency svf = new SystemVisitFrequency(systemId, visitType.getVisitFrequency());
            visitTypeMap.put(svf, visitType);
        }
    }

    /**
     * Keys by system id, model id and the type's ordnum rather than its frequency; a later type
     * with an equal key replaces the earlier one.
     */
    private void fillMapForSystemAndModel(String systemInstanceName, String modelInstanceName) {
        Long systemId = Utils.getInstanceId(systemInstanceName);
        Long modelId = Utils.getInstanceId(modelInstanceName);
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);

        List<VisitType> visitTypeList = quotationService.getVisitTypes(systemId, modelId);
        for (VisitType visitType : visitTypeList) {
            SystemVisitFrequency svf = new SystemVisitFrequency(systemId, modelId, visitType.getOrdnum());
            visitTypeMap.put(svf, visitType);
        }
    }

}
