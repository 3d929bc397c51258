/*
 * Holds a point-in-time copy of a quotation's plant parameters, tied to a snapshot by snapshotId,
 * and loads the same fields from a REST model. The quotation constructor reads a different set of
 * parameters for each system type, so fields outside that set stay null. The REST path copies
 * every field at once, including the inherited id. Equality and hashing rest on that id alone, so
 * an entity's identity changes when init assigns it.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotPlantParameterRestModel;
import com.bralador.asq.utils.NumericUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

public class SnapshotPlantParameter extends SyncEntity implements Serializable {

	private static final long serialVersionUID = 8926510377156129074L;

	private Long snapshotId;
	private BigDecimal milkingUnitsNumber;
	private BigDecimal milkingCowsNumber;
	private BigDecimal milkingSessionsNumber;
	private BigDecimal cowsMilkedInOneHour;
	private BigDecimal cowsMilkedAt34Session;
	private BigDecimal cleaningCycleLength;
	private BigDecimal numberOfCleaningSessions;
	private BigDecimal waterHardness;
	private BigDecimal cleaningWaterVolume;
	private Long waterVolumeMeasurementUnitId;
	private BigDecimal pumpRunningHours;
	private BigDecimal compressorRunningHours;
	private BigDecimal dailyCleaningSessions;
	/**
	 * Stored as an Integer, unlike the BigDecimal fields; the quotation path converts the
	 * parameter value with NumericUtils.getInt.
	 */
	private Integer applyCleaningRoutineOrnum;

	private BigDecimal frequencyOfVisits;
	/**
	 * Filled only by the cooling and feeding branches of the quotation constructor, or by init;
	 * the milking branch never sets it.
	 */
	private BigDecimal agreedFirstServiceType;

	/**
	 * Read from the quotation parameter keyed "Agreed First Service Time", and from
	 * getStartOfCalculationsHours on the REST model.
	 */
	private BigDecimal startOfCalcHours;
	private BigDecimal agreedServiceIntervalDays;

	public SnapshotPlantParameter() {
	}

	/**
	 * The quotation and its system must be non-null, since both are dereferenced before any check.
	 * The three system tests run in order and the first match wins; a system that matches none
	 * leaves every field but snapshotId null.
	 */
	public SnapshotPlantParameter(QuotationModel quotation, Long snapshotId) {
		this.snapshotId = snapshotId;

		// which parameters are captured depends on the quotation's system type
		if (Utils.isInstanceKeyFound("System Milking", quotation.getSystem().getSystemId())) {
			this.milkingCowsNumber = quotation.getParameterValue("Param Number Of Milking Cows");
			this.milkingUnitsNumber = quotation.getParameterValue("Param Number Of Milking Units");
			this.milkingSessionsNumber = quotation
					.getParameterValue("Param Number Of Milking Sessions");
			this.cowsMilkedInOneHour = quotation
					.getParameterValue("Param Number Of Cows Milked In Hour");
			this.cowsMilkedAt34Session = quotation
					.getParameterValue("Param Number Of Cows Milked At 3rd or 4th Session");
			this.cleaningCycleLength = quotation
					.getParameterValue("Param Length Of One Cleaning Cycle (hours)");
			this.numberOfCleaningSessions = quotation
					.getParameterValue("Param Number Of Cleaning Sessions");
			this.waterHardness = quotation.getParameterValue("Param Water Hardness");
			// The whole parameter model is fetched, not just its value, because the measurement
			// unit is also needed. The model is dereferenced directly, so the parameter must exist
			// on milking quotations.
			ParameterModel cleaningWaterVolume = quotation
					.getParameterModel("Param Cleaning Water volume");
			this.cleaningWaterVolume = cleaningWaterVolume.getParameterValue();
			// When no unit is attached, waterVolumeMeasurementUnitId stays null while the volume
			// itself is still copied.
			if (cleaningWaterVolume.getParameterMeasurementUnit() != null) {
				this.waterVolumeMeasurementUnitId = cleaningWaterVolume.getParameterMeasurementUnit()
						.getMeasurementUnitId();
			}
			this.frequencyOfVisits = quotation
					.getParameterValue("Param Frequency Of Visits every ... hours");
			this.agreedServiceIntervalDays = quotation
					.getParameterValue("Param Agreed Service Interval every ... days");
			this.startOfCalcHours = quotation.getParameterValue("Param Agreed First Service Time");

			// These four parameters are read only for voluntary quotations. For other milking
			// quotations, pump hours, compressor hours, daily cleaning sessions and the routine
			// flag stay null.
			if (quotation.isVoluntary()) {
				this.pumpRunningHours = quotation.getParameterValue("Param VMS Pump running hours per day");
				this.compressorRunningHours = quotation.getParameterValue(
						"Param VMS Compressor running hours per year");
				this.dailyCleaningSessions = quotation
						.getParameterValue("Param Number of Daily Cleaning Sessions");
				this.applyCleaningRoutineOrnum = NumericUtils.getInt(
						quotation.getParameterValue("Param Apply cleaning routine to all VMS"));
			}

		} else if (Utils.isInstanceKeyFound("System Cooling", quotation.getSystem().getSystemId())) {
			// The cooling and feeding branches each fill only two or three fields.
			// frequencyOfVisits is read from a different parameter key in each system branch, so
			// its meaning depends on the system type.
			this.frequencyOfVisits = quotation.getParameterValue("Param Cooling frequency of visits");
			this.agreedFirstServiceType = quotation
					.getParameterValue("Param Cooling agreed first service type");
			// For cooling, the milking-sessions field holds the value of the parameter keyed
			// "Cleaning cycle count"; readers must know the system type to interpret it.
			this.milkingSessionsNumber = quotation.getParameterValue("Param Cleaning cycle count");
		} else if (Utils.isInstanceKeyFound("System Feeding", quotation.getSystem().getSystemId())) {
			this.agreedFirstServiceType = quotation
					.getParameterValue("Param Agreed first service type");
			this.frequencyOfVisits = quotation.getParameterValue("Param Frequency of visits in months");
		}

	}

	/**
	 * Overwrites every field, including id, from the REST model; a null model leaves the entity
	 * untouched. Unlike the quotation constructor, no system type is consulted, so whatever the
	 * REST side sends is copied as is.
	 */
	public void init(SnapshotPlantParameterRestModel rm) {
		if (rm != null) {
			// Replacing id here changes the result of equals and hashCode. An instance already
			// stored in a hash-based collection should not be re-initialised while it is inside.
			this.id = NumericUtils.getLong(rm.getId());
			this.snapshotId = NumericUtils.getLong(rm.getSnapshotId());
			this.milkingCowsNumber = rm.getMilkingCowsNumber();
			this.milkingUnitsNumber = rm.getMilkingUnitsNumber();
			this.milkingSessionsNumber = rm.getMilkingSessionsNumber();
			this.cowsMilkedInOneHour = rm.getCowsMilkedInOneHour();
			this.cowsMilkedAt34Session = rm.getCowsMilkedAt34Session();
			this.cleaningCycleLength = rm.getCleaningCycleLength();
			this.numberOfCleaningSessions = rm.getNumberOfCleaningSessions();
			this.waterHardness = rm.getWaterHardness();
			this.cleaningWaterVolume = rm.getCleaningWaterVolume();
			this.waterVolumeMeasurementUnitId = NumericUtils.getLong(rm.getWaterVolumeMeasurementUnitId());
			this.frequencyOfVisits = rm.getFrequencyOfVisits();
			this.agreedServiceIntervalDays = rm.getAgreedServiceIntervalDays();
			// The REST getter name differs from the local field name; both carry the same value.
			this.startOfCalcHours = rm.getStartOfCalculationsHours();
			this.pumpRunningHours = rm.getPumpRunningHours();
			this.compressorRunningHours = rm.getCompressorRunningHours();
			// The REST getter is singular, getDailyCleaningSession, while the field is plural.
			this.dailyCleaningSessions = rm.getDailyCleaningSession();
			// The REST side spells this getter "Ordnum" and the field here "Ornum"; the value
			// passes through unchanged.
			this.applyCleaningRoutineOrnum = rm.getApplyCleaningRoutineOrdnum();
			this.agreedFirstServiceType = rm.getAgreedFirstServiceType();
		}
	}

	public Long getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(Long snapshotId) {
		this.snapshotId = snapshotId;
	}

	public BigDecimal getMilkingUnitsNumber() {
		return milkingUnitsNumber;
	}

	public void setMilkingUnitsNumber(BigDecimal milkingUnitsNumber) {
		this.milkingUnitsNumber = milkingUnitsNumber;
	}

	public BigDecimal getMilkingCowsNumber() {
		return milkingCowsNumber;
	}

	public void setMilkingCowsNumber(BigDecimal milkingCowsNumber) {
		this.milkingCowsNumber = milkingCowsNumber;
	}

	public BigDecimal getMilkingSessionsNumber() {
		return milkingSessionsNumber;
	}

	public void setMilkingSessionsNumber(BigDecimal milkingSessionsNumber) {
		this.milkingSessionsNumber = milkingSessionsNumber;
	}

	public BigDecimal getCowsMilkedInOneHour() {
		return cowsMilkedInOneHour;
	}

	public void setCowsMilkedInOneHour(BigDecimal cowsMilkedInOneHour) {
		this.cowsMilkedInOneHour = cowsMilkedInOneHour;
	}

	public BigDecimal getCowsMilkedAt34Session() {
		return cowsMilkedAt34Session;
	}

	public void setCowsMilkedAt34Session(BigDecimal cowsMilkedAt34Session) {
		this.cowsMilkedAt34Session = cowsMilkedAt34Session;
	}

	public BigDecimal getCleaningCycleLength() {
		return cleaningCycleLength;
	}

	public void setCleaningCycleLength(BigDecimal cleaningCycleLength) {
		this.cleaningCycleLength = cleaningCycleLength;
	}

	public BigDecimal getNumberOfCleaningSessions() {
		return numberOfCleaningSessions;
	}

	public void setNumberOfCleaningSessions(BigDecimal numberOfCleaningSessions) {
		this.numberOfCleaningSessions = numberOfCleaningSessions;
	}

	public BigDecimal getWaterHardness() {
		return waterHardness;
	}

	public void setWaterHardness(BigDecimal waterHardness) {
		this.waterHardness = waterHardness;
	}

	public BigDecimal getCleaningWaterVolume() {
		return cleaningWaterVolume;
	}

	public void setCleaningWaterVolume(BigDecimal cleaningWaterVolume) {
		this.cleaningWaterVolume = cleaningWaterVolume;
	}

	public Long getWaterVolumeMeasurementUnitId() {
		return waterVolumeMeasurementUnitId;
	}

	public void setWaterVolumeMeasurementUnitId(Long waterVolumeMeasurementUnitId) {
		this.waterVolumeMeasurementUnitId = waterVolumeMeasurementUnitId;
	}

	public BigDecimal getPumpRunningHours() {
		return pumpRunningHours;
	}

	public void setPumpRunningHours(BigDecimal pumpRunningHours) {
		this.pumpRunningHours = pumpRunningHours;
	}

	public BigDecimal getCompressorRunningHours() {
		return compressorRunningHours;
	}

	public void setCompressorRunningHours(BigDecimal compressorRunningHours) {
		this.compressorRunningHours = compressorRunningHours;
	}

	public BigDecimal getDailyCleaningSessions() {
		return dailyCleaningSessions;
	}

	public void setDailyCleaningSessions(BigDecimal dailyCleaningSessions) {
		this.dailyCleaningSessions = dailyCleaningSessions;
	}

	public Integer getApplyCleaningRoutineOrnum() {
		return applyCleaningRoutineOrnum;
	}

	public void setApplyCleaningRoutineOrnum(Integer applyCleaningRoutineOrnum) {
		this.applyCleaningRoutineOrnum = applyCleaningRoutineOrnum;
	}

	public BigDecimal getFrequencyOfVisits() {
		return frequencyOfVisits;
	}

	public void setFrequencyOfVisits(BigDecimal frequencyOfVisits) {
		this.frequencyOfVisits = frequencyOfVisits;
	}

	public BigDecimal getAgreedFirstServiceType() {
		return agreedFirstServiceType;
	}

	public void setAgreedFirstServiceType(BigDecimal agreedFirstServiceType) {
		this.agreedFirstServiceType = agreedFirstServiceType;
	}

	public BigDecimal getStartOfCalcHours() {
		return startOfCalcHours;
	}

	public void setStartOfCalcHours(BigDecimal startOfCalcHours) {
		this.startOfCalcHours = startOfCalcHours;
	}

	public BigDecimal getAgreedServiceIntervalDays() {
		return agreedServiceIntervalDays;
	}

	public void setAgreedServiceIntervalDays(BigDecimal agreedServiceIntervalDays) {
		this.agreedServiceIntervalDays = agreedServiceIntervalDays;
	}

	@Override
	public int hashCode() {
		// Hashes id only. For example, a null id gives 13 * 8 + 0 = 104, and a non-null id gives
		// 104 plus id.hashCode(), so all unsaved instances share one bucket.
		final int prime = 13;
		int result = 8;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact-class comparison keeps a subclass instance from ever equalling a plain
		// instance, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		SnapshotPlantParameter other = (SnapshotPlantParameter) obj;
		// Objects.equals treats two null ids as equal, so any two instances not yet given an id
		// compare equal regardless of their parameter values.
		return Objects.equals(id, other.id);
	}

	@Override
	public String toString() {
		// Lists every field, including id, which is kept consistent with the fields copied by
		// init.
		return "SnapshotPlantParameter{" + "id=" + id + ", snapshotId=" + snapshotId + ", milkingUnitsNumber="
				+ milkingUnitsNumber + ", milkingCowsNumber=" + milkingCowsNumber + ", milkingSessionsNumber="
				+ milkingSessionsNumber + ", cowsMilkedInOneHour=" + cowsMilkedInOneHour + ", cowsMilkedAt34Session="
				+ cowsMilkedAt34Session + ", cleaningCycleLength=" + cleaningCycleLength + ", numberOfCleaningSessions="
				+ numberOfCleaningSessions + ", waterHardness=" + waterHardness + ", cleaningWaterVolume="
				+ cleaningWaterVolume + ", waterVolumeMeasurementUnitId=" + waterVolumeMeasurementUnitId
				+ ", pumpRunningHours=" + pumpRunningHours + ", compressorRunningHours=" + compressorRunningHours
				+ ", dailyCleaningSessions=" + dailyCleaningSessions + ", applyCleaningRoutineOrnum="
				+ applyCleaningRoutineOrnum + ", frequencyOfVisits=" + frequencyOfVisits + ", agreedFirstServiceType="
				+ agreedFirstServiceType + ", startOfCalcHours=" + startOfCalcHours + ", agreedServiceIntervalDays="
				+ agreedServiceIntervalDays + '}';
	}

}
