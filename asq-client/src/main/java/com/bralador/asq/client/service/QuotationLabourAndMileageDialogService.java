package com.bralador.asq.client.service;

import com.bralador.asq.client.model.AbstractCalculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/** Business Service for the Quotation Labour and Mileage Dialog. */
@Service("quotationLabourAndMileageDialogService")
public class QuotationLabourAndMileageDialogService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(QuotationLabourAndMileageDialogService.class);

    /** The Constructor. */
    public QuotationLabourAndMileageDialogService()
    {
        super();
    }

    /**
     * Calculates a Total column.
     *
     * @param multiplier
     *            The multiplier value to use in the multiplication operation.
     * @param multiplicable
     *            The multiplicable value to use in the multiplication operation.
     * @return BigDecimal result of the multiplication operation.
     */
    public BigDecimal calculateMultiplication(BigDecimal multiplier, BigDecimal multiplicable)
    {
        LOGGER.debug("calculateTotalLabourByVisitColumn({}, {})", multiplier, multiplicable);
        // Rounds half-up to two decimals after the full-precision product, e.g. 1.005 × 3 = 3.015
        // gives 3.02. A null argument throws NullPointerException.
        return multiplier.multiply(multiplicable).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Calculates a Total field.
     *
     * @param totalFields
     *            The Total field values that will be used for the operation.
     * @return BigDecimal value ot the total calculation.
     */
    public BigDecimal calculateTotalField(List<BigDecimal> totalFields)
    {
        LOGGER.debug("calculateTotalField({})", totalFields);
        // An empty list gives 0.00 because the sum starts from ZERO. A null element throws
        // NullPointerException. Only the final sum is rounded, not each element.
        return totalFields.stream().reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2,
                RoundingMode.HALF_UP);
    }

    /**
     * Calculates the Mileage Cost column.
     *
     * @param labour
     *            The labour value.
     * @param labourTravelCost
     *            The labour travel cost.
     * @param labourTravelDistance
     *            The labour travel distance.
     * @param countVisit
     *            The number of visits.
     * @param countVmsInstances
     *            The number of VMS instances.
     * @return BigDecimal value of the Mileage Cost calculation.
     */
    public BigDecimal calculateMileageCostColumn(BigDecimal labour, BigDecimal labourTravelCost,
            BigDecimal labourTravelDistance, BigDecimal countVisit, BigDecimal countVmsInstances)
    {
        LOGGER.debug("calculateMileageCostColumn({}, {}, {}, {}, {})", labour, labourTravelCost, labourTravelDistance,
                countVisit, countVmsInstances);

        BigDecimal mileageCost = labourTravelCost.multiply(labourTravelDistance).multiply(countVisit)
                .multiply(AbstractCalculator.TIME_RATE_MILEAGE_COST);

        // The check is strictly greater, so a labour value equal to DEFAULT_TIME_MILEAGE_COST does
        // not trigger it. Above that value, TIME_RATE_MILEAGE_COST is applied a second time.
        if (labour.compareTo(AbstractCalculator.DEFAULT_TIME_MILEAGE_COST) > 0)
        {
            mileageCost = mileageCost.multiply(AbstractCalculator.TIME_RATE_MILEAGE_COST);
        }

        // Rounding happens once, at the end, so the intermediate products keep full precision.
        return mileageCost.setScale(2, RoundingMode.HALF_UP);
    }

}
