/*
 * Selects and flags the quotation detergents used for udder hygiene. A predicate keeps the entries
 * whose detergent matches a requested consumable type, or that are pre/post dipping with a
 * matching usage code. consumableService then returns the set of compatible detergent ids for the
 * quotation and application method. Every detergent whose id is missing from that set gets its
 * incompatible flag set to true. The incompatible flag lives on the Detergent objects themselves,
 * so it is visible to every holder of those objects.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * DependsOn makes Spring initialise the consumableService bean before this one.
 */
@Service("udderHygieneDetergentService")
@DependsOn("consumableService")
public class UdderHygieneDetergentService {
    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(UdderHygieneDetergentService.class);

    @Autowired
    private ConsumableService consumableService;

    /**
     * Returns a filtered view backed by the given list rather than a copy. Only the entries that
     * pass getFilteredCell have their detergents checked for compatibility.
     */
    public ObservableList<QuotationDetergent> getFilteredCellByDipping(
            final MilkingQuotation quotation,
            final ConsumableTypeEnum consumableTypeEnum,
            final DetergentUsageTypeEnum detergentUsageTypeEnum,
            final ApplicationMethodTypeEnum applicationMethodType,
            final List<QuotationDetergent> quotationDetergents) {
        LOGGER.debug("getFilteredCellByDipping({})", quotationDetergents);
        ObservableList<QuotationDetergent> filteredQuotationDetergent = FXCollections.observableList(quotationDetergents)
                .filtered(quotationDetergent -> getFilteredCell(consumableTypeEnum, detergentUsageTypeEnum, quotationDetergent));
        // Runs over the filtered view, so detergents in entries that were filtered out keep
        // whatever flag they already had.
        initIncompatibleForQuotationDetergents(quotation, applicationMethodType, filteredQuotationDetergent);

        return filteredQuotationDetergent;
    }

    /**
     * Gathers each entry's detergent, asks consumableService for the compatible ids, then flags
     * every detergent whose id is not among them. Each entry needs a non-null detergent, because
     * checkAndInitIncompatible reads its id.
     */
    public void initIncompatibleForQuotationDetergents(final MilkingQuotation quotation,
                                                       final ApplicationMethodTypeEnum applicationMethodType,
                                                       final List<QuotationDetergent> quotationDetergents) {
        LOGGER.debug("initIncompatibleForQuotationDetergents({})", quotationDetergents);

        List<Detergent> detergents = quotationDetergents.stream().map(QuotationDetergent::getDetergent).collect(Collectors.toList());
        Set<Long> compatibleDetergents = consumableService.initCompatibleForDetergents(quotation, applicationMethodType, detergents);
        quotationDetergents.forEach(quotationDetergent -> checkAndInitIncompatible(quotationDetergent.getDetergent(), compatibleDetergents));
    }

    /**
     * Same check as above for bare detergents. It also returns the compatible id set so the caller
     * can reuse it without asking consumableService again.
     */
    public Set<Long> initIncompatibleForDetergents(final MilkingQuotation quotation,
                                                   final ApplicationMethodTypeEnum applicationMethodType,
                                                   final List<Detergent> detergents) {
        LOGGER.debug("initIncompatibleForDetergents({})", detergents);

        Set<Long> compatibleDetergents = consumableService.initCompatibleForDetergents(quotation, applicationMethodType, detergents);
        detergents.forEach(detergent -> checkAndInitIncompatible(detergent, compatibleDetergents));

        return compatibleDetergents;
    }

    /**
     * Only ever sets the flag to true and never clears it, so a detergent flagged earlier stays
     * flagged. Example: with compatible ids {3, 7}, a detergent with id 5 is flagged, while one
     * with id 7 is left unchanged.
     */
    public void checkAndInitIncompatible(final Detergent detergent, final Set<Long> compatibleDetergents) {
        LOGGER.debug("checkAndInitIncompatible({})", detergent);
        if (!compatibleDetergents.contains(detergent.getId())) {
            detergent.setIncompatible(true);
        }
    }

    /**
     * Filter predicate. It is true when the detergent's consumable type equals the requested one.
     * It is also true when that type is PRE_POST_DIPPING and the entry's usage code equals the
     * requested usage. A pre/post dipping detergent therefore passes for a different requested
     * type only through its usage code.
     */
    private boolean getFilteredCell(final ConsumableTypeEnum consumableTypeEnum,
                                    final DetergentUsageTypeEnum detergentUsageTypeEnum,
                                    final QuotationDetergent quotationDetergent) {
        Detergent detergent = quotationDetergent.getDetergent();
        // Entries without a detergent are rejected.
        if ((detergent != null)) {
            ConsumableTypeEnum currentConsumableTypeEnum = ConsumableTypeEnum.getEnum(detergent.getConsumableType());
            // A consumable type that ConsumableTypeEnum.getEnum returns null for also rejects the
            // entry.
            if (currentConsumableTypeEnum != null) {
                return currentConsumableTypeEnum.equals(consumableTypeEnum) ||
                        (currentConsumableTypeEnum.equals(ConsumableTypeEnum.PRE_POST_DIPPING) &&
                                quotationDetergent.getUsageTypeCode().equals(detergentUsageTypeEnum));
            }
        }
        return false;
    }
}
