/*
 * Keeps a maintenance plan's visits in one mutable list, which subclasses fill, prune with
 * removeObsoleteVisits and order with sortVisits. The first, last and next-visit queries all read
 * that list, and the next-visit queries return the first match in list order, so they give the
 * earliest future visit only once the list is sorted. calculate runs the subclass's doCalculate
 * only while the calculated flag is false, so something must set the flag true before later calls
 * will skip the work. Visit types come from the application cache, keyed by system id and
 * frequency.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.VisitTypeFactoryBean;
import com.bralador.asq.database.entities.VisitType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Minimum definition for MaintenancePlan
 *
 */
public abstract class AbstractMaintenancePlan implements MaintenancePlan {
	private static final long serialVersionUID = -7689009500706621376L;
	/**
	 * getVisits returns this same list, so changes made through it skip addVisit and removeVisit.
	 */
	protected final List<VisitModel> visits = new ArrayList<VisitModel>();
	/**
	 * Boxed flag that calculate unboxes, so it must not be set to null.
	 */
	protected Boolean calculated = false;
	/**
	 * Tell's if the parameters used in calculation changed (service level)
	 */
	protected boolean paramsChanged;

	@Override
	public final VisitModel addVisit(VisitModel visit) {
		visits.add(visit);
		return visit;
	}

	@Override
	public final List<VisitModel> getVisits() {
		return visits;
	}

	@Override
	public final VisitModel getFirstVisit() {
		return visits.isEmpty() ? null : visits.get(0);
	}

	@Override
	public final VisitType getFirstVisitType() {
		// A null first entry gives null here instead of throwing.
		if (!visits.isEmpty() && (visits.getFirst() != null)) {
			return visits.getFirst().getVisitType();
		}
		return null;
	}

	@Override
	public final void removeVisit(VisitModel rec) {
		// Removes only the first entry equal to rec, as judged by VisitModel's equals.
		visits.remove(rec);
	}

	@Override
	public String getFullDetails() {
		final String separator = "\n         ";
		final StringBuilder sb = new StringBuilder(64);
		final Iterator<VisitModel> it = visits.iterator();
		sb.append("\nMaintenance Plan:").append(this).append("\nVisits:");
		while (it.hasNext()) {
			final VisitModel visit = it.next();
			// Null entries print as #NULL#, and a newline plus indent goes between entries but not
			// after the last one.
			sb.append((visit != null) ? visit.toString() : "#NULL#");
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	@Override
	public final void calculate() {
		// This method never sets the flag itself, so doCalculate runs again on each call until
		// doCalculate or setCalculated makes it true.
		if (!calculated) {
			doCalculate();
		}
	}

	/**
	 * Calculates the maintenance plan
	 */
	protected abstract void doCalculate();

	@Override
	public final Boolean isCalculated() {
		return calculated;
	}

	@Override
	public final void setCalculated(Boolean calculated) {
		this.calculated = calculated;
	}

	/**
	 * Gets the VisitType at given frequency for given system instance name
	 * 
	 * @param systemInstanceName The system instance name
	 * @param frequency The VisitType's frequency
	 * @return The VisitType at given frequency and for given system instance name
	 */
	protected VisitType fetchVisitType(String systemInstanceName, int frequency) {
		// The map is fetched first, but a lookup needs both a resolved instance id and a nonzero
		// frequency. For example, frequency 0 returns null even when the id resolves.
		final Long systemId = Utils.getInstanceId(systemInstanceName);
		final VisitTypeFactoryBean visitTypeFactoryBean = ApplicationCache.getInstance()
				.getCacheBean(VisitTypeFactoryBean.class);
		final Map<SystemVisitFrequency, VisitType> visitTypes = visitTypeFactoryBean.getVisitTypeMap();
		if (systemId != null && frequency != 0) {
			final SystemVisitFrequency svf = new SystemVisitFrequency(systemId, frequency);
			return visitTypes.get(svf);
		}
		return null;
	}

	@Override
	public VisitType getNextVisitType() {
		for (final VisitModel visit : visits) {
			// The date must be strictly after today, so a visit dated today, or one with no date,
			// is skipped.
			if (visit.getVisitDate() != null && visit.getVisitDate().isAfter(LocalDate.now())) {
				return visit.getVisitType();
			}
		}
		return null;
	}

	@Override
	public VisitModel getNextVisit() {
		for (final VisitModel visit : visits) {
			if (visit.getVisitDate() != null && visit.getVisitDate().isAfter(LocalDate.now())) {
				return visit;
			}
		}
		return null;
	}

	@Override
	public LocalDate getNextServiceDate() {
		for (final VisitModel visit : visits) {
			if (visit.getVisitDate() != null && visit.getVisitDate().isAfter(LocalDate.now())) {
				return visit.getVisitDate();
			}
		}
		return null;
	}

	@Override
	public int getRecommendedServiceInterval() {
		// Default of 0, which quotation plans replace with a stored value.
		return 0;
	}

	@Override
	public int getFrequencyOfVisits() {
		return 0;
	}

	@Override
	public boolean isParamsChanged() {
		return paramsChanged;
	}

	@Override
	public void setParamsChanged(boolean paramsChanged) {
		this.paramsChanged = paramsChanged;
	}

	@Override
	public VisitModel getLastVisit() {
		if (!visits.isEmpty()) {
			// This is the last entry in list order, which is the latest date only after
			// sortVisits.
			return visits.get(visits.size() - 1);
		}
		return null;
	}

	/**
	 * Removes obsolete visits
	 */
	protected void removeObsoleteVisits() {
		visits.removeIf(VisitModel::isObsolete);
	}

	/**
	 * Sorts visits list
	 */
	protected void sortVisits() {
		visits.sort((visit1, visit2) -> {
			// Undated visits sort after dated ones, so dates [null, 5 Mar, 1 Mar] become [1 Mar, 5
			// Mar, null].
			if (visit1.getVisitDate() == null) {
				return visit2.getVisitDate() == null ? 0 : 1;
			}
			if (visit2.getVisitDate() == null) {
				return -1;
			}
			return visit1.getVisitDate().compareTo(visit2.getVisitDate());
		});
	}

}
