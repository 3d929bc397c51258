/*
 * Holds one service line's catalog defaults next to the values a quotation requests, so that
 * callers can tell whether an interval, a maximum interval or a unit was overridden or excluded.
 * One setDetails overload fills the defaults from a catalog Sfc, one fills the requested values
 * from a quotation part and then looks up the matching Sfc, and one fills both from a quotation
 * entry by loading task, part, component and unit through services. A service failure is logged,
 * and that field keeps its earlier value. setAsset then overwrites the asset-derived ids, so the
 * order of calls decides which ids stay.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.Sfc;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * SfcModel with all defaults definitions
 *
 */
@Slf4j
public abstract class AbstractSfcModel implements SfcModel {
	private static final long serialVersionUID = 5101451915082317324L;
	protected AssetModel asset;
	protected Integer assetOrdnum;
	protected Component component;
	protected ServiceTask serviceTask;
	/**
	 * Kept next to serviceTask so that getServiceTaskId still answers when only the id is known,
	 * as after the QuotationPart overload.
	 */
	protected Integer serviceTaskId;
	protected Part part;
	protected Long subsystemId;
	protected Long groupId;
	protected Integer frequency;
	protected FrequencyUnit frequencyUnit;
	protected Integer interval;
	protected Integer requiredQuantity;
	protected String quantityFormula;
	protected Integer quantityProduct;
	/**
	 * Requested counterpart of frequency, which isIntervalOverridden compares against.
	 */
	protected Integer requestedServiceInterval;
	protected String requestedFixedSchedule;
	protected FrequencyUnit requestedFrequencyUnit;
	protected BigDecimal discountPrice;
	@Getter
	@Setter
	protected Integer sfcStatus;
	protected Sfc sfc;
	protected Integer taskId;
	protected boolean oneTime;
	protected boolean requestedOneTime;
	/**
	 * Requested counterpart of interval, where null or 0 means no request and -1 means excluded.
	 */
	protected Integer requestedMaxInterval;
	protected boolean optional;
	protected boolean requestedOptional;

	@Override
	public void setDetails(Sfc sfc) {
		// Copies catalog defaults and leaves the requested values, asset, subsystem and group as
		// they were. sfc.getServiceTask() must be non-null.
		this.sfc = sfc;
		this.component = sfc.getComponent();
		this.serviceTask = sfc.getServiceTask();
		this.serviceTaskId = sfc.getServiceTask().getId().intValue();
		this.part = sfc.getPart();
		this.frequency = sfc.getFrequency();
		this.interval = sfc.getInterval();
		this.oneTime = sfc.isOneTime();
		this.requiredQuantity = sfc.getRequiredQuantity();
		this.quantityFormula = sfc.getQuantityFormula();
		this.quantityProduct = sfc.getQuantityProduct();
		this.sfcStatus = sfc.getSfcStatus();
		this.taskId = sfc.getTaskId();
		this.optional = sfc.isOptional();
		// The unit is resolved only when an id is present. If the lookup fails, the error is
		// logged and frequencyUnit keeps its earlier value.
		if (sfc.getFrequencyUnitId() != null) {
			try {
				final FrequencyUnitService frequencyUnitService = ApplicationContext
						.getBean(FrequencyUnitService.class);
				this.frequencyUnit = frequencyUnitService.getFrequencyUnit(sfc.getFrequencyUnitId());
			} catch (ServiceException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setDetails(QuotationPart quotePart) {
		// Frequency, interval and serviceTask are not touched here, so getServiceTaskId falls back
		// to serviceTaskId unless a task was set earlier.
		this.component = quotePart.getComponent();
		this.part = quotePart.getPart();
		this.requestedServiceInterval = quotePart.getRequestedServiceInterval();
		this.requestedFixedSchedule = quotePart.getRequestedFixedSchedule();
		this.requestedFrequencyUnit = quotePart.getFrequencyUnit();
		this.discountPrice = quotePart.getDiscountPrice();
		this.serviceTaskId = quotePart.getServiceTaskId();
		// getSubsystemId must be non-null, because the value is unboxed.
		this.subsystemId = quotePart.getSubsystemId().longValue();
		this.groupId = quotePart.getGroupId();
		this.assetOrdnum = quotePart.getAssetOrdnum();
		this.requestedOneTime = quotePart.isRequestedOneTime();
		this.requestedMaxInterval = quotePart.getRequestedMaxInterval();
		this.requestedOptional = quotePart.isRequestedOptional();
		final SfcService sfcService = ApplicationContext.getBean(SfcService.class);
		// The catalog Sfc is matched by component, service task and part id. If the lookup fails,
		// the error is logged and sfc keeps its previous value.
		try {
			this.sfc = sfcService.getSfc(quotePart.getComponentId(),
					Long.valueOf(quotePart.getServiceTaskId().longValue()), quotePart.getPartId());
		} catch (ServiceException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public final void setDetails(QuotationSfc quotationSfc) {
		// Defaults come from the linked Sfc and requested values from the quotation entry. Each
		// service lookup stands alone, so one failure does not stop the rest. Unlike the
		// QuotationPart overload, this one does not copy discountPrice, requestedFixedSchedule or
		// requestedOptional.
		final Sfc linkedSfc = quotationSfc.getSfc();
		this.sfc = quotationSfc.getSfc();
		this.serviceTaskId = linkedSfc.getServiceTaskId().intValue();
		final ServiceTaskService serviceTaskService = ApplicationContext.getBean(ServiceTaskService.class);
		try {
			this.serviceTask = serviceTaskService.getServiceTask(linkedSfc.getServiceTaskId());
		} catch (ServiceException ex) {
			log.error(ex.getMessage(), ex);
		}
		final Long partId = linkedSfc.getPartId();
		// Without a part id, part keeps whatever it held.
		if (partId != null) {
			final PartService partService = ApplicationContext.getBean(PartService.class);
			try {
				this.part = partService.getPart(partId);
			} catch (ServiceException ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		this.frequency = linkedSfc.getFrequency();
		this.interval = linkedSfc.getInterval();
		this.requiredQuantity = linkedSfc.getRequiredQuantity();
		this.quantityFormula = linkedSfc.getQuantityFormula();
		this.quantityProduct = linkedSfc.getQuantityProduct();
		this.sfcStatus = linkedSfc.getSfcStatus();
		if (linkedSfc.getFrequencyUnitId() != null) {
			try {
				final FrequencyUnitService frequencyUnitService = ApplicationContext
						.getBean(FrequencyUnitService.class);
				this.frequencyUnit = frequencyUnitService.getFrequencyUnit(linkedSfc.getFrequencyUnitId());
			} catch (ServiceException e) {
				log.error(e.getMessage(), e);
			}
		}
		this.requestedServiceInterval = quotationSfc.getRequestedServiceInterval();
		this.requestedFrequencyUnit = quotationSfc.getFrequencyUnit();
		this.groupId = quotationSfc.getGroupId();
		final Long componentId = linkedSfc.getComponentId();
		if (componentId != null) {
			final ComponentService componentService = ApplicationContext.getBean(ComponentService.class);
			try {
				// subsystemId comes from the loaded component, so it stays unchanged when
				// componentId is null or the lookup fails.
				final Component loadedComponent = componentService.getComponent(componentId);
				this.component = loadedComponent;
				this.subsystemId = loadedComponent.getSubsystemId();
			} catch (ServiceException ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		this.assetOrdnum = quotationSfc.getAssetOrdnum();
		this.oneTime = linkedSfc.isOneTime();
		this.optional = linkedSfc.isOptional();
		this.requestedOneTime = quotationSfc.isRequestedOneTime();
		this.requestedMaxInterval = quotationSfc.getRequestedMaxInterval();
	}

	@Override
	public final AssetModel getAsset() {
		return asset;
	}

	@Override
	public final void setAsset(AssetModel asset) {
		// Replaces any assetOrdnum, subsystemId and groupId that a setDetails overload set
		// earlier. The asset's subsystem and its group must both be non-null.
		this.asset = asset;
		this.assetOrdnum = asset.getAssetOrdnum();
		this.subsystemId = asset.getSubsystem().getId();
		this.groupId = asset.getSubsystem().getGroup().getId();
	}

	@Override
	public Boolean isIntervalOverridden() {
		// Null means nothing was requested, so there is no override.
		if (requestedServiceInterval == null) {
			return false;
		}
		// -1 marks an excluded interval, 0 means no requested interval
		switch (requestedServiceInterval) {
			case -1:
				return true;
			case 0:
				return false;
			default:
				// A different value counts as an override, and so does a different unit when a
				// unit was requested. For example, requested 6 against frequency 6 with unit ids 2
				// and 3 gives true, and the same values with no requested unit give false. Both
				// frequency and frequencyUnit must be non-null on this path.
				if (this.requestedFrequencyUnit != null) {
					return ((requestedServiceInterval.compareTo(frequency) != 0)
							|| (requestedFrequencyUnit.getId().compareTo(frequencyUnit.getId()) != 0));
				} else {
					return (requestedServiceInterval.compareTo(frequency) != 0);
				}
		}
	}

	@Override
	public final Boolean isIntervalExcluded() {
		if (requestedServiceInterval == null) {
			return false;
		}
		// Only exactly -1 matches, and null was already handled above.
		return requestedServiceInterval.equals(-1);
	}

	@Override
	public Boolean isMaxIntervalOverridden() {
		// Null and 0 mean no request. Any other value, -1 included, counts when it differs from
		// interval: requested 12 against interval 12 gives false, and 18 gives true. interval must
		// be non-null whenever a request is present.
		return (requestedMaxInterval != null && !requestedMaxInterval.equals(0))
			&& (requestedMaxInterval.compareTo(this.interval) != 0);
	}

	@Override
	public final Boolean isMaxIntervalExcluded() {
		if (requestedMaxInterval == null) {
			return false;
		}
		return requestedMaxInterval.equals(-1);
	}

	@Override
	public final FrequencyUnit getFrequencyUnit() {
		return frequencyUnit;
	}

	@Override
	public final void setFrequencyUnit(FrequencyUnit frequencyUnit) {
		this.frequencyUnit = frequencyUnit;
	}

	@Override
	public final Integer getRequestedServiceInterval() {
		return requestedServiceInterval;
	}

	@Override
	public final void setRequestedServiceInterval(Integer requestedServiceInterval) {
		this.requestedServiceInterval = requestedServiceInterval;
	}

	@Override
	public String getRequestedFixedSchedule() {
		return requestedFixedSchedule;
	}

	@Override
	public void setRequestedFixedSchedule(String requestedFixedSchedule) {
		this.requestedFixedSchedule = requestedFixedSchedule;
	}

	@Override
	public final BigDecimal getDiscountPrice() {
		return discountPrice;
	}

	@Override
	public final void setDiscountPrice(BigDecimal discountPrice) {
		this.discountPrice = discountPrice;
	}

	@Override
	public final Integer getTaskId() {
		return taskId;
	}

	@Override
	public final void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	@Override
	public final Integer getAssetOrdnum() {
		return assetOrdnum;
	}

	@Override
	public final void setAssetOrdnum(Integer assetOrdnum) {
		this.assetOrdnum = assetOrdnum;
	}

	@Override
	public final Component getComponent() {
		return component;
	}

	@Override
	public final void setComponent(Component component) {
		this.component = component;
	}

	@Override
	public final ServiceTask getServiceTask() {
		return serviceTask;
	}

	@Override
	public final void setServiceTask(ServiceTask serviceTask) {
		this.serviceTask = serviceTask;
	}

	@Override
	public final Integer getServiceTaskId() {
		// Prefers the loaded task's id, and otherwise serviceTaskId must be non-null.
		// setServiceTask does not update serviceTaskId, so the two can differ.
		return (serviceTask != null) ? serviceTask.getId().intValue() : serviceTaskId.intValue();
	}

	@Override
	public final Part getPart() {
		return part;
	}

	@Override
	public final void setPart(Part part) {
		this.part = part;
	}

	@Override
	public final Long getSubsystemId() {
		return subsystemId;
	}

	public final void setSubsystemId(Long subsystemId) {
		this.subsystemId = subsystemId;
	}

	@Override
	public final Long getGroupId() {
		return groupId;
	}

	public final void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	@Override
	public final Integer getFrequency() {
		return frequency;
	}

	@Override
	public final void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	@Override
	public final Integer getInterval() {
		return interval;
	}

	@Override
	public final void setInterval(Integer interval) {
		this.interval = interval;
	}

	@Override
	public final Integer getRequiredQuantity() {
		return requiredQuantity;
	}

	@Override
	public void setRequiredQuantity(Integer requiredQuantity) {
		this.requiredQuantity = requiredQuantity;
	}

	@Override
	public final String getQuantityFormula() {
		return quantityFormula;
	}

	@Override
	public final void setQuantityFormula(String quantityFormula) {
		this.quantityFormula = quantityFormula;
	}

	@Override
	public final Integer getQuantityProduct() {
		return quantityProduct;
	}

	@Override
	public final void setQuantityProduct(Integer quantityProduct) {
		this.quantityProduct = quantityProduct;
	}

	@Override
	public final boolean hasPart() {
		// True only when a part is present and it carries a part id.
		return (this.part != null && this.part.getPartId() != null);
	}

	@Override
	public final FrequencyUnit getRequestedFrequencyUnit() {
		return requestedFrequencyUnit;
	}

	@Override
	public final void setRequestedFrequencyUnit(FrequencyUnit requestedFrequencyUnit) {
		this.requestedFrequencyUnit = requestedFrequencyUnit;
	}

	@Override
	public boolean isOneTime() {
		return oneTime;
	}

	@Override
	public void setOneTime(boolean oneTime) {
		this.oneTime = oneTime;
	}

	@Override
	public boolean isRequestedOneTime() {
		return requestedOneTime;
	}

	@Override
	public void setRequestedOneTime(boolean requestedOneTime) {
		this.requestedOneTime = requestedOneTime;
	}

	@Override
	public Integer getRequestedMaxInterval() {
		return requestedMaxInterval;
	}

	@Override
	public void setRequestedMaxInterval(Integer requestedMaxInterval) {
		this.requestedMaxInterval = requestedMaxInterval;
	}

	@Override
	public boolean isOptional() {
		return optional;
	}

	@Override
	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	@Override
	public boolean isRequestedOptional() {
		return requestedOptional;
	}

	@Override
	public void setRequestedOptional(boolean requestedOptional) {
		this.requestedOptional = requestedOptional;
	}

	@Override
	public Sfc getSfc() {
		return sfc;
	}

	@Override
	public void setSfc(Sfc sfc) {
		this.sfc = sfc;
	}

	@Override
	public String getFullDetails() {
		// Returns the same text as toString.
		return this.toString();
	}

	@Override
	public String toString() {
		// Component, part and service task print their ids or #NULL#, while the other nested
		// objects print through their own toString.
		return "SfcModel{" + "asset=" + asset + ", componentId="
				+ ((component != null) ? component.getComponentId() : "#NULL#") + ", partId="
				+ ((part != null) ? part.getPartId() : "#NULL#") + ", serviceTask="
				+ ((serviceTask != null) ? serviceTask.getId() : "#NULL#") + ", frequency=" + frequency
				+ ", frequencyUnit=" + frequencyUnit + ", interval=" + interval + ", requiredQuantity="
				+ requiredQuantity + ", quantityProduct=" + quantityProduct + ", quantityFormula=" + quantityFormula
				+ ", requestedServiceInterval=" + requestedServiceInterval + ", requestedFixedSchedule="
				+ requestedFixedSchedule + ", requestedFrequencyUnit=" + requestedFrequencyUnit + ", discountPrice="
				+ discountPrice + ", assetOrdnum=" + assetOrdnum + ", sfcStatus=" + sfcStatus + ", subsystemId="
				+ subsystemId + ", serviceTaskId=" + serviceTaskId + ", groupId=" + groupId
				+ ", sfc=" + sfc + ", oneTime=" + oneTime + ", requestedOneTime=" + requestedOneTime
				+ ", requestedMaxInterval=" + requestedMaxInterval + ", optional=" + optional
				+ ", requestedOptional=" + requestedOptional + '}';
	}
}
