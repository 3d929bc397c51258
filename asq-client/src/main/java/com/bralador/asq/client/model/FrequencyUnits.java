/*
 * Holds one shared instance that lazily loads and caches four FrequencyUnit records (day, week,
 * month, hour) and converts an interval in one of these units to days. Each getter fetches its
 * unit on the first call through the FrequencyUnitService bean from ApplicationContext, keyed by
 * the id Utils.getInstanceId returns for a fixed name, and returns the cached value afterwards. A
 * ServiceException during loading is logged and rethrown as AsqInitializationException, leaving
 * the field null so a later call tries again. getIntervalDays relies on these getters and on
 * FrequencyUnit.equals to identify the unit.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqInitializationException;
import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.FrequencyUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrequencyUnits {

  private static final Logger LOGGER = LoggerFactory.getLogger(FrequencyUnits.class);

  /**
   * Created eagerly when the class loads; the private constructor keeps it the only instance.
   */
  private static final FrequencyUnits INSTANCE = new FrequencyUnits();

  /**
   * Each field stays null until its getter first loads it.
   */
  private FrequencyUnit weekUnit;
  private FrequencyUnit monthUnit;
  private FrequencyUnit dayUnit;
  private FrequencyUnit hourUnit;

  private FrequencyUnits() {
  }

  public static FrequencyUnits getInstance() {
    return INSTANCE;
  }

  public FrequencyUnit getDayUnit() {
    if (dayUnit == null) {
      try {
        FrequencyUnitService frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);
        dayUnit = frequencyUnitService.getFrequencyUnit(Utils.getInstanceId("Frequency Unit Days"));
      } catch (ServiceException e) {
        LOGGER.error("ServiceException while trying to load frequency units");
        throw new AsqInitializationException(e);
      }
    }
    return dayUnit;
  }

  public FrequencyUnit getWeekUnit() {
    if (weekUnit == null) {
      try {
        FrequencyUnitService frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);
        weekUnit = frequencyUnitService.getFrequencyUnit(Utils.getInstanceId("Frequency Unit Weeks"));
      } catch (ServiceException e) {
        LOGGER.error("ServiceException while trying to load frequency units");
        throw new AsqInitializationException(e);
      }
    }
    return weekUnit;
  }

  public FrequencyUnit getMonthUnit() {
    if (monthUnit == null) {
      try {
        FrequencyUnitService frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);
        monthUnit = frequencyUnitService.getFrequencyUnit(Utils.getInstanceId("Frequency Unit Months"));
      } catch (ServiceException e) {
        LOGGER.error("ServiceException while trying to load frequency units");
        throw new AsqInitializationException(e);
      }
    }
    return monthUnit;
  }

  public FrequencyUnit getHourUnit() {
    if (hourUnit == null) {
      try {
        FrequencyUnitService frequencyUnitService = ApplicationContext.getBean(FrequencyUnitService.class);
        hourUnit = frequencyUnitService.getFrequencyUnit(Utils.getInstanceId("Frequency Unit Hours"));
      } catch (ServiceException e) {
        LOGGER.error("ServiceException while trying to load frequency units");
        throw new AsqInitializationException(e);
      }
    }
    return hourUnit;
  }

  /**
   * Returns 0 when interval or unit is null, and for any unit other than day, week or month,
   * including the hour unit. Weeks count as 7 days and months as 30, so 2 months gives 60 and 3
   * weeks gives 21. Comparing against the getters may trigger a service load.
   */
  public int getIntervalDays(Integer interval, FrequencyUnit unit) {
    int result = 0;
    if (interval != null && unit != null) {
      if (unit.equals(getDayUnit())) {
        result = interval;
      } else if (unit.equals(getWeekUnit())) {
        result = interval * 7;
      } else if (unit.equals(getMonthUnit())) {
        result = interval * 30;
      }
    }
    return result;
  }
}
