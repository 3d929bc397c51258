/*
 * Describes one service line of a quotation: the component, service task and part it concerns, its
 * frequency, interval, required quantity and quantity formula, and requested values kept beside
 * the plain ones. SfcBuilder chooses the implementation and fills it from an Sfc, a QuotationPart
 * or a QuotationSfc through the setDetails overloads.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.Sfc;

import java.io.Serializable;
import java.math.BigDecimal;

public interface SfcModel extends Serializable {
	/**
	 * Reserved interval codes -2, -1 and 0, all distinct; code that compares requested intervals
	 * should use these names rather than raw numbers.
	 */
	public static final int REQUEST_INTERVAL_NONE = -2;
	public static final int REQUEST_INTERVAL_EXCLUDED = -1;
	public static final int REQUEST_INTERVAL_NOT_SET = 0;

	/**
	 * One overload per source entity; which one runs is chosen by the static type of the argument,
	 * as SfcBuilder's with-methods show.
	 */
	void setDetails(Sfc sfc);
	
	void setDetails(QuotationPart quotationPart);
	
	void setDetails(QuotationSfc quotationSfc);

	AssetModel getAsset();
	
	void setAsset(AssetModel asset);
		
	Integer getAssetOrdnum();
		
	void setAssetOrdnum(Integer assetOrdnum);
	
	/**
	 * The requested accessors (service interval, fixed schedule, frequency unit, max interval,
	 * one-time, optional) sit beside the plain ones, so a requested value can be held apart from
	 * the one in force.
	 */
	Integer getRequestedServiceInterval();

	void setRequestedServiceInterval(Integer requestedServiceInterval);
	
	String getRequestedFixedSchedule();
	
	void setRequestedFixedSchedule(String requestedFixedSchedule);
	
	FrequencyUnit getRequestedFrequencyUnit();
	
	void setRequestedFrequencyUnit(FrequencyUnit requestedFrequencyUnit);
	
	BigDecimal getDiscountPrice();
	
	void setDiscountPrice(BigDecimal discountPrice);

	FrequencyUnit getFrequencyUnit();

	void setFrequencyUnit(FrequencyUnit frequencyUnit);

	/**
	 * These return Boolean objects rather than boolean, so a null result is allowed by the type
	 * and unboxing it in a condition would throw.
	 */
	Boolean isIntervalOverridden();

	Boolean isIntervalExcluded();

	Boolean isMaxIntervalOverridden();

	Boolean isMaxIntervalExcluded();

	Boolean hasProblems();
	
	Component getComponent();

	void setComponent(Component component);

	ServiceTask getServiceTask();

	void setServiceTask(ServiceTask serviceTask);

	Integer getServiceTaskId();

	Part getPart();

	void setPart(Part part);

	boolean hasPart();

	Integer getFrequency();

	void setFrequency(Integer frequency);

	Integer getInterval();

	void setInterval(Integer interval);

	Integer getRequiredQuantity();

	void setRequiredQuantity(Integer requiredQuantity);

	String getQuantityFormula();

	void setQuantityFormula(String quantityFormula);

	Integer getQuantityProduct();

	void setQuantityProduct(Integer quantityProduct);

	/**
	 * No setters are declared for the subsystem and group ids, so they cannot be changed through
	 * this interface.
	 */
	Long getSubsystemId();

	Long getGroupId();

	Sfc getSfc();

	void setSfc(Sfc sfc);
	
	String getFullDetails();

	Integer getTaskId();

	void setTaskId(Integer taskId);

	boolean isRequestedOneTime();

	void setRequestedOneTime(boolean requestedOneTime);

	Integer getRequestedMaxInterval();

	void setRequestedMaxInterval(Integer requestedMaxInterval);

	boolean isOneTime();

	void setOneTime(boolean isOneTime);

	boolean isOptional();

	void setOptional(boolean optional);

	boolean isRequestedOptional();

	void setRequestedOptional(boolean requestedOptional);
}
