/*
 * Lays out the maintenance visit schedule for one VMS instance, from its agreed first service date
 * to its contract end, in steps of four months, or six for batch milking. doCalculate rewrites the
 * inherited visit list in place: it reuses existing VisitModel objects by position, appends new
 * ones, and stamps each with a running visit time, a date and a visit type. It then drops entries
 * whose visit time runs past the total. initVisits restamps only the visit times, and visit types
 * are looked up by ordinal in the application cache.
 */
package com.bralador.asq.client.model.milking.vms;

import com.bralador.asq.client.model.AbstractMaintenancePlan;
import com.bralador.asq.client.model.SystemVisitFrequency;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.VisitTypeFactoryBean;
import com.bralador.asq.database.entities.VisitType;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmsMaintenancePlan extends AbstractMaintenancePlan {
    private static final Logger LOGGER = LoggerFactory.getLogger(VmsMaintenancePlan.class);

    private static final long serialVersionUID = 3391297618162321050L;

    public static final int VISIT_FREQUENCY = 4;

    public static final int BATCH_MILKING_VISIT_FREQUENCY = 6;

    private final VmsInstanceModel instance;

    public VmsMaintenancePlan(VmsInstanceModel instance) {
        this.instance = instance;
    }

    @Override
    protected void doCalculate() {

        LOGGER.debug("*** START CALCULATION OF MILKING VMS MAINTENANCE PLAN ***");

        LOGGER.debug("visit's list size = {}", visits.size());

        // Without all three agreed values no schedule can be built, so every visit is removed;
        // calculated is still set to true below.
        if (instance.getContractEndDate() == null
                || instance.getAgreedFirstServiceDate() == null
                || instance.getAgreedFirstVisitType() == null) {
            visits.clear();
        } else {
            LocalDate currDate = instance.getAgreedFirstServiceDate();
            int visitTypeOrdnum = instance.getAgreedFirstVisitType().getOrdnum();

            // Worked case: the contract ends twelve months after the first service and the
            // frequency is 4. Visits fall at months 0, 4, 8 and 12 (the end date itself counts),
            // get times 4, 8, 12 and 16, and totalVisitTime ends at 16.
            int visitIndex = 0;
            int totalVisitTime = 0;
            while (currDate.isBefore(instance.getContractEndDate())
                    || currDate.isEqual(instance.getContractEndDate())) {
                VisitModel visit;
                // Reusing the existing object keeps whatever else it holds; only its time, date
                // and type are overwritten.
                if (visitIndex < visits.size()) {
                    visit = visits.get(visitIndex);
                } else {
                    visit = new VisitModel(instance);
                    visits.add(visit);
                }

                totalVisitTime += getVisitFrequency();
                visit.setVisitTime(totalVisitTime);
                visit.setVisitDate(currDate);
                visit.setVisitType(this.getVisitType(visitTypeOrdnum));

                visitIndex++;
                currDate = currDate.plusMonths(getVisitFrequency());
                // The visit type ordinal cycles through 1 to 12: 11 becomes 12, and 12 becomes 1.
                if (visitTypeOrdnum >= 12) {
                    visitTypeOrdnum -= 11;
                } else {
                    visitTypeOrdnum++;
                }
            }

            // For batch milking, visits past the contract end get a time beyond the total,
            // so they are dropped below.
            if (instance.isBatchMilking() && visitIndex < visits.size()) {
                for (int i = visitIndex; i < visits.size(); i++) {
                    int removedTotalVisitTime = totalVisitTime;
                    removedTotalVisitTime += getVisitFrequency();
                    visits.get(i).setVisitTime(removedTotalVisitTime);
                }
            }

            // Remove remaining visits.
            for (Iterator<VisitModel> iterator = visits.iterator(); iterator.hasNext(); ) {
                final VisitModel visit = iterator.next();
                if (visit.getVisitTime() > totalVisitTime) {
                    iterator.remove();
                }
            }

        }

        this.calculated = true;
        LOGGER.debug("new visit's list size = {}", visits.size());
        LOGGER.debug("*** END CALCULATION OF MILKING VMS MAINTENANCE PLAN ***");
    }

    @Override
    public void initVisits() {
        // Stamps times from list order alone: with frequency 4, three visits get 4, 8 and 12.
        // Dates and types are left as they are.
        int totalVisitTime = 0;
        for (final VisitModel visit : visits) {
            totalVisitTime += getVisitFrequency();
            visit.setVisitTime(totalVisitTime);
        }
    }

    @Override
    protected VisitType fetchVisitType(String systemInstanceName, int ordnum) {
        // Both ids are resolved before the guard. A null id or an ordinal of 0 yields null instead
        // of a map lookup, and an ordinal with no entry in the map also yields null.
        final Long systemId = Utils.getInstanceId(systemInstanceName);
        final Long modelId = Utils.getInstanceId("Model VMS");
        final VisitTypeFactoryBean visitTypeFactoryBean = ApplicationCache.getInstance()
                .getCacheBean(VisitTypeFactoryBean.class);
        final Map<SystemVisitFrequency, VisitType> visitTypes = visitTypeFactoryBean.getVisitTypeMap();
        if ((systemId != null) && (modelId != null) && (ordnum != 0)) {
            final SystemVisitFrequency svf = new SystemVisitFrequency(systemId, modelId, ordnum);
            return visitTypes.get(svf);
        }
        return null;
    }

    @Override
    public VisitType getVisitType(int ordnum) {
        return this.fetchVisitType("System Milking", ordnum);
    }

    @Override
    public LocalDate getPlantStartDate() {
        return this.instance.getVmsAsset() != null ? this.instance.getVmsAsset().getInstallationDate() : null;
    }

    @Override
    public Integer calculateNextVisitFrequency(Integer currentVisitFrequency) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Months between visits; the same amount is also added to the running visit time for each
     * visit.
     */
    private int getVisitFrequency() {
        return this.instance.isBatchMilking() ? BATCH_MILKING_VISIT_FREQUENCY : VISIT_FREQUENCY;
    }
}
