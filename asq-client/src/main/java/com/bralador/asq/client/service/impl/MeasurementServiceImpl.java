/*
 * Read-only service over MeasurementDao that lists measurement systems and units and looks up
 * single units and conversion factors between two units. Each method delegates to the DAO. Only
 * getMeasurementConversion adds logic: it returns one for identical units and null when no factor
 * is known.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.database.dao.MeasurementDao;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitConversion;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of MeasurementService
 *
 */
@Service("measurementService")
public class MeasurementServiceImpl implements MeasurementService {

	private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementServiceImpl.class);

	@Autowired
	private MeasurementDao measurementDao;

	@Override
	public List<MeasurementSystem> getAvailableMeasurementSystems() {
		return measurementDao.getAvailableMeasurementSystems();
	}

	@Override
	public List<MeasurementUnit> getAvailableStandardMeasurementUnits(Long measurementUnitTypeId) {
		return measurementDao.getAvailableStandardMeasurementUnits(measurementUnitTypeId);
	}

	@Override
	public List<MeasurementUnit> getAvailableCategoryMeasurementUnits(Long measurementCategory) {
		return measurementDao.getAvailableCategoryMeasurementUnits(measurementCategory);
	}

	@Override
	public MeasurementUnit getMeasurementUnit(Long measurementUnitId) {
		return measurementDao.findMeasurementUnitById(measurementUnitId);
	}

	@Override
	public MeasurementUnit getMeasurementUnit(Long measurementUnitTypeId, Long measurementSystemId) {
		// Looks up the unit of the given unit type that belongs to the given measurement system.
		return measurementDao.getMeasurementUnit(measurementUnitTypeId, measurementSystemId);
	}

	@Override
	public BigDecimal getMeasurementConversion(Long measurementUnitFromId, Long measurementUnitToId) {
		LOGGER.debug("Getting measurement conversion value from {} to {} ", measurementUnitFromId, measurementUnitToId);

		BigDecimal value = null;

		// A null id on either side skips the lookup, so the method returns null.
		if (measurementUnitFromId != null && measurementUnitToId != null) {
			// The same unit on both sides gives BigDecimal.ONE without a query; e.g. from 5 to 5
			// returns 1, and compareTo matches two distinct Long objects holding 5.
			if (measurementUnitFromId.compareTo(measurementUnitToId) == 0) {
				return BigDecimal.ONE;
			}
			MeasurementUnitConversion conversion = measurementDao.getMeasurementConversion(measurementUnitFromId,
					measurementUnitToId);
			// With no conversion row for this ordered pair, value stays null; the reverse
			// direction is not tried.
			if (conversion != null) {
				value = conversion.getConversionValue();

			}
		}

		LOGGER.debug("Conversion value = {} ", value);
		return value;
	}

}
