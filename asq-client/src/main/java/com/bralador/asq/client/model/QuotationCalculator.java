/*
 * Contract for computing a quotation's costs: calculate produces a CalculationResult that
 * getResult returns. The other methods cover visits and their tasks, part and consumable
 * quantities, prices looked up by id, interest on a price, mileage cost, and per-group visit maps
 * keyed by Long ids.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.Price;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface QuotationCalculator extends Serializable {

    public CalculationResult calculate();
    
    public CalculationResult getResult();
    
    public List<VisitModel> getVisits();

    void actualizeQuotationParameters();

    BigDecimal calculateOneVisitQuantity(SfcModel sfc);

    public BigDecimal calculatePartQuantity(SfcModel sfc);

    void prepareVisitTasks(SfcModel sfc);

    /**
     * This is the only method here that declares the checked ServiceException, which callers must
     * catch or propagate.
     */
    public int calculateVisitTasks(AdditionalArticleModel article) throws ServiceException;

    public BigDecimal calculateConsumable(AssetModel asset);
    
    public BigDecimal calculateLinkedConsumable(AssetModel asset);

    void calculateDynamicConsumableConsumptionAndQuantity(AssetModel asset, Consumable linkedConsumable);

    public BigDecimal calculateSumWithInterest(DiscountInterestTypeEnum interestType, BigDecimal price);
    
    /**
     * Takes the same inputs as calculateSumWithInterest, an interest type and a price, and returns
     * a BigDecimal.
     */
    public BigDecimal calculateInterestFromSumWithInterest(DiscountInterestTypeEnum interestType, BigDecimal price);

    Price getPartPrice(Long filterId);

    Price getConsumablePrice(Long id);

    Map<Long, List<VisitModel>> getGroupVisitModels();
    
    Map<Long, BigDecimal> getGroupCountVisits();

    Map<Long, BigDecimal> getGroupMaxCountVmsVisits();

    BigDecimal calculateMileageCost(BigDecimal vehicleCostPerHour, BigDecimal vehicleKm, BigDecimal farmerAverageWage,
            BigDecimal distance);
    
    public Map<Long, MaintenanceVisitTypeLabourTime> getVisitTypeLabourTimeGroupByVisitType(); 
}
