package com.bralador.asq.client.report.beans.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.ReportElement;
import com.bralador.asq.client.report.ReportUtils;
import com.bralador.asq.client.report.beans.milking.vms.VmsConsumablesDeliveryTable;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * <p>
 * This is the base class that can be extended by other summary reports.
 * </p>
 */
@Slf4j
public class MilkingSummary extends ReportElement {
  
  /**
   * Returned by the discount getters when a discount is hidden, so the report line renders blank
   * instead of showing a zero amount.
   */
  protected static final String EMPTY_TEXT = "";
  
  /**
   * Read once when the report is built, so every amount in this report carries the same currency
   * name even if the active currency changes later.
   */
  protected final String currencyName = Utils.getActiveCurrencyName();
  
  private final QuotationService quotationService;
  
  /**
   * Stays null until setQuotation is called; every calculate and get method below dereferences it,
   * so setQuotation must run first.
   */
  protected MilkingQuotation quotation;
  protected MilkingCalculator calculator;
  protected MilkingMaintenancePlanTable planTable;
  protected MilkingConsumablesDeliveryTable consumablesDeliveryTable;
  /**
   * When false, calculateSumWithDiscount returns the gross sum unchanged, so every calculateXxxSum
   * that goes through it reports amounts before discount.
   */
  protected boolean applyDiscountInSum = true;
  /**
   * Scale used for almost every displayed amount; the per kg of milk figure uses a fixed 5
   * instead.
   */
  protected int decimalPrecisionInSum = 2;

  /**
   * Default Constructor .
   */
  public MilkingSummary() {
    super();
    // The service is looked up once here and reused by fetchSfcs and setQuotation.
    quotationService = ApplicationContext.getBean(QuotationService.class);
  }
  
  /**
   * Returns the sum with discount.
   *
   * @return BigDecimal
   */
  protected BigDecimal calculateSumWithDiscount(BigDecimal sum, BigDecimal discountSum) {
    BigDecimal result = sum;
    if (applyDiscountInSum) {
      result = result.subtract(discountSum, MathContext.DECIMAL64);
    }
    log.debug("calculateSumWithDiscount: {} - {} = {}. Discount applied: {}", sum, discountSum, result, applyDiscountInSum);
    return result;
  }
  
  /**
   * Returns the SFCs of the given component.
   *
   * @return List of Sfc
   */
  public final List<Sfc> fetchSfcs(Component component) {
    return quotationService.getSfcs(component);
  }
    
  /**
   * Returns the total original parts with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculatePartsSum() {
    return calculateSumWithDiscount(quotation.getPartSum(), quotation.getPartDiscountSum());
  }
  
  /**
   * Returns the total non additional original parts with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateNonAdditionalPartsSum() {
    // Subtracts the same part discount sum as calculatePartsSum, not a separate one for the
    // non-additional parts.
    return calculateSumWithDiscount(quotation.getNonAdditionalPartSum(), quotation.getPartDiscountSum());
  }

  /**
   * The total udderHygienePrice with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateUdderHygieneSum() {
    return calculateSumWithDiscount(quotation.getUdderHygieneSum(), quotation.getUdderHygieneDiscountSum());
  }

  /**
   * The total cipCleaningPrice with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateCipCleaningSum() {
    return calculateSumWithDiscount(quotation.getCipCleaningSum(), quotation.getCipCleaningDiscountSum());
  }
  
  /**
   * The total milkFiltersPrice with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateMilkFiltersSum() {
    return calculateSumWithDiscount(quotation.getFilterSum(), quotation.getFilterDiscountSum());
  }

  /**
   * The total oilPrice with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateOilSum() {
    return calculateSumWithDiscount(quotation.getOilSum(), quotation.getOilDiscountSum());
  }

  /**
   * Returns the total consumableSum with discount without additional consumables.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateNonAdditionalConsumableSum() {
    return calculateSumWithDiscount(quotation.getNonAdditionalConsumableSum(), quotation.getConsumableDiscountSum());
  }

  /**
   * Returns the total additionalPartsSum with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateAdditionalPartSum() {
    return calculateSumWithDiscount(quotation.getAdditionalPartSum(), quotation.getAdditionalPartsDiscountSum());
  }
  
  /**
   * Returns the total additionalConsumablesSum with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateAdditionalConsumableSum() {
    return calculateSumWithDiscount(quotation.getAdditionalConsumableSum(), quotation.getAdditionalConsumablesDiscountSum());
  }
  
   /**
   * Returns the total technical services with discounts.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateTechnicalServicesSum() {
    return calculateSumWithDiscount(quotation.getAdvisoryTechnicalServicesSum(), quotation.getAdvisoryServicesDiscountSum());
  }

   /**
    * Returns the total advisory  services.
    *
    * @return BigDecimal
    */
   public BigDecimal calculateAdvisoryServicesSum() {
     // Returned as stored; this amount is not reduced by any discount and ignores
     // applyDiscountInSum.
     return quotation.getAdvisoryContractServicesSum();
   }
 
  /**
   * Returns the total digital services with discounts.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateDigitalServicesSum() {
    return calculateSumWithDiscount(quotation.getDigitalServicesSum(), quotation.getDigitalServicesDiscountSum());
  }

  /**
   * Returns the total labour cost with discount.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateLaborTotalSum() {
    return calculateSumWithDiscount(quotation.getLaborTotalSum(), quotation.getLaborDiscountSum());
  }

  @Override
  public String getParameterName() {
    return "summary";
  }

  /**
   * Returns the investment per cow.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateInvestmentPerCow() {
    // Per cow, unit, day, month, year and working hour figures come from the calculator; here they
    // are only rounded to decimalPrecisionInSum with HALF_UP.
    return calculator.getQuotationTotalSumPerCow().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
  }

  /**
   * Returns the investment per cow formatted with 2 decimals.
   *
   * @return String
   */
  public String getInvestmentPerCow() {
    BigDecimal value = calculateInvestmentPerCow();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.perCow"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * Returns the investment per unit.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateInvestmentPerUnit() {
    return calculator.getQuotationTotalSumPerUnit().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
  }

  /**
   * Returns the investment per unit formatted with 2 decimals.
   * 
   * @return String
   */
  public String getInvestmentPerUnit() {
    BigDecimal value = calculateInvestmentPerUnit();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.perMilkingUnit"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * Returns the investment per days.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateInvestmentPerDay() {
    return calculator.getQuotationTotalSumPerDay().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
  }

  /**
   * Returns the investment per days formatted with 2 decimals and the currency name at the end.
   * 
   * @return String
   */
  public String getInvestmentPerDay() {
    BigDecimal value = calculateInvestmentPerDay();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.perDay"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * Returns the investment per months.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateInvestmentPerMonth() {
    return calculator.getQuotationTotalSumPerMonth().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
  }

  /**
   * Returns the investment per months formatted with 2 decimals and the currency name at the end.
   * 
   * @return String
   */
  public String getInvestmentPerMonth() {
    BigDecimal value = calculateInvestmentPerMonth();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.perMonth"),
            ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * Returns the investment per year.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateInvestmentPerYear() {
    return calculator.getQuotationTotalSumPerYear().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
  }

  /**
   * Returns the investment  per year formatted with 2 decimals and the currency name at the end.
   * 
   * @return String
   */
  public String getInvestmentPerYear() {
    BigDecimal value = calculateInvestmentPerYear();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.perYear"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * Returns the investment per kg of milk.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateInvestmentPerKgOfMilk() {
    // A null value from the calculator is passed through as null instead of being rounded; 5
    // decimals are kept because the value per kg is small.
    return calculator.getQuotationInvestmentPerKgOfMilk() != null ? calculator.getQuotationInvestmentPerKgOfMilk()
        .setScale(5, RoundingMode.HALF_UP) : null;
  }

  /**
   * Returns the investment per kg of milk formatted with 5 decimals and the currency name at the end.
   *
   * @return String
   */
  public String getInvestmentPerKgOfMilk() {
    String result = StringUtils.convertBigDecimalToReport(calculateInvestmentPerKgOfMilk(), 5);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.perKgOfMilk"),
        ReportUtils.formatResultWithCurrency(result, "N/A", currencyName));
  }

  /**
   * Returns the investment for working hours.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateInvestmentPerWorkingHours() {
    return calculator.getQuotationTotalSumPerWorkingHours()
        .setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
  }

  /**
   * The investment for total different original parts.
   * 
   * @return String
   */
  public String getTotalPartsSum() {
    BigDecimal value = calculatePartsSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.originalParts"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }


  /**
   * The investment for total consumables.
   * 
   * @return String
   */
  public String getTotalConsumablesSum() {
    BigDecimal value = calculateTotalConsumables().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalConsumables"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * The investment for total different labour cost.
   * 
   * @return String
   */
  public String getTotalLaborSum() {
    BigDecimal value = calculateLaborTotalSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(super.resourceBundle.getString("summaryReport.laborCost"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * Returns the total additionalPartsSum.
   * 
   * @return String
   */
  public String getAdditionalPartsSum() {
    BigDecimal value = calculateAdditionalPartSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.additionalParts"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * Returns the total additionalConsumablesSum.
   * 
   * @return String
   */
  public String getAdditionalConsumablesSum() {
    BigDecimal value = calculateAdditionalConsumableSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.additionalConsumables"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * Returns the total additional investment for the quotation.
   *
   * @return String
   */
  public String getAdditionalInvestmentSum() {
    // Built from the raw additional part and consumable sums, so no additional-article discount is
    // subtracted here, whatever applyDiscountInSum says.
    BigDecimal sum = quotation.getAdditionalPartSum().add(quotation.getAdditionalConsumableSum(),
        MathContext.DECIMAL64).setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(sum);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalAdditionalInvestment"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * Returns the total non additional parts sum (articles+discount).
   *
   * @return String
   */
  public String getNonAdditionalPartsSum() {
    BigDecimal value = calculateNonAdditionalPartsSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.originalParts"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * Returns the total non additional consumables sum (articles+discount).
   *
   * @return String
   */
  public String getNonAdditionalConsumablesSum() {
    BigDecimal value = calculateNonAdditionalConsumableSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.originalConsumables"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * Returns the total original investment.
   *
   * @return String
   */
  public String getOriginalInvestmentSum() {
    // Each term below is already net of its own discount; the total is rounded only once, so it
    // can differ by a cent from the sum of the rounded lines.
    BigDecimal nonAdditionalPartsSum = calculateNonAdditionalPartsSum();
    BigDecimal laborTotalSum = calculateLaborTotalSum();
    BigDecimal technicalServicesSum = calculateTechnicalServicesSum();
    BigDecimal originalLinersAndTubesSum = calculateLinersAndTubesSum();
    BigDecimal nonAdditionalConsumableSum = calculateNonAdditionalConsumableSum();

    // Digital services, support fee and additional articles are not included in this total.
    BigDecimal value = nonAdditionalPartsSum.add(laborTotalSum, MathContext.DECIMAL64).
        add(technicalServicesSum, MathContext.DECIMAL64).add(originalLinersAndTubesSum, MathContext.DECIMAL64).
            add(nonAdditionalConsumableSum, MathContext.DECIMAL64).setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalOriginalInvestment"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }
  
  /**
   * Returns the discount sum for parts.
   *
   * @return String
   */
  public String getDiscountPartsSum() {
    // Part discounts use the quotation's own flag instead of a DiscountInterest type.
    if (quotation.isShowPartDiscount()) {
      BigDecimal value = quotation.getPartDiscountSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountParts"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }
  
  /**
   * Returns the discount sum for consumables.
   *
   * @return String
   */
  public String getDiscountConsumablesSum() {
    // The consumables discount line appears if any one of the four consumable discount types is
    // flagged for display; the amount is the combined consumable discount sum.
    if (quotation.getDiscountInterest(DiscountInterestTypeEnum.CIP_CLEANING).isShowDiscount() ||
        quotation.getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS).isShowDiscount() ||
        quotation.getDiscountInterest(DiscountInterestTypeEnum.OIL).isShowDiscount() ||
        quotation.getDiscountInterest(DiscountInterestTypeEnum.UDDER_HYGIENE).isShowDiscount()) {
      BigDecimal value = quotation.getConsumableDiscountSum().setScale(decimalPrecisionInSum, 
          RoundingMode.HALF_UP);
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.consumablesDiscountTotal"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }
  
  /**
   * Returns the discount sum for liners and tubes.
   *
   * @return String
   */
  public String getDiscountLinersAndTubesSum() {
    // Shown when either the liner or the tube discount is flagged; the amount is the combined
    // liners and tubes discount.
    if (quotation.getDiscountInterest(DiscountInterestTypeEnum.LINERS).isShowDiscount() ||
        quotation.getDiscountInterest(DiscountInterestTypeEnum.TUBES).isShowDiscount()) {
      BigDecimal value = quotation.getLinersAndTubesDiscountSum()
          .setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.linersAndTubesDiscountTotal"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }
  
  
  /**
   * Returns the discount sum for labor.
   *
   * @return String
   */
  public String getDiscountLaborSum() {
    // Labour discount visibility also comes from a quotation flag, not from a DiscountInterest
    // type.
    if (quotation.isShowLaborDiscount()) {
      BigDecimal value = quotation.getLaborDiscountSum()
          .setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountLabor"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }
  
  /**
   * Returns the discount sum for additional articles.
   *
   * @return String
   */
  public String getDiscountAdditionalArticlesSum() {
    DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.ADDITIONAL_ARTICLES);
    if (discount.isShowDiscount()) {
      BigDecimal value = quotation.getAdditionalArticlesDiscountSum()
          .setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountAdditionalArticles"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }

  /**
   * Returns the discount sum for liners.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateDiscountLinersSum() {
    // The amount is the base multiplied by a percentage, e.g. 1,250.00 × 7.5 / 100 = 93.75. A null
    // base gives zero rather than failing.
    if (quotation.getLinerOrCartridgeSum() != null) {
      DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.LINERS);
      // The base here is the liner-or-cartridge sum, not getLinersSum, which calculateLinersSum
      // uses.
      return quotation.getLinerOrCartridgeSum().multiply(discount.getDiscount(), MathContext.DECIMAL64)
          .divide(BigDecimal.valueOf(100), MathContext.DECIMAL64).setScale(decimalPrecisionInSum,
              RoundingMode.HALF_UP);
    }
    return BigDecimal.ZERO;
  }

  /**
   * Returns the discount sum for liners.
   *
   * @return String
   */
  public String getDiscountLinerSum() {
    DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.LINERS);
    if (discount.isShowDiscount()) {
      BigDecimal value = calculateDiscountLinersSum();
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountLiners"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }

  /**
   * Returns the discount sum for tubes.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateDiscountTubesSum() {
    if (quotation.getTubeSum() != null) {
      DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.TUBES);
      return quotation.getTubeSum().multiply(discount.getDiscount(), MathContext.DECIMAL64)
          .divide(BigDecimal.valueOf(100), MathContext.DECIMAL64).setScale(decimalPrecisionInSum,
              RoundingMode.HALF_UP);
    }
    return BigDecimal.ZERO;
  }

  /**
   * Returns the discount sum for tubes.
   *
   * @return String
   */
  public String getDiscountTubeSum() {
    DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.TUBES);
    if (discount.isShowDiscount()) {
      BigDecimal value = calculateDiscountTubesSum();
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountTubes"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }
  
  /**
   * Returns the discount sum for udder hygiene.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateDiscountUdderHygieneSum() {
    // Unlike the liner, tube, filter and oil discounts, this takes the stored discount sum as is
    // instead of applying the percentage again.
    if (quotation.getUdderHygieneDiscountSum() != null) {
      return quotation.getUdderHygieneDiscountSum().setScale(decimalPrecisionInSum,
          RoundingMode.HALF_UP);
    }
    return BigDecimal.ZERO;
  }

  /**
   * Returns the discount sum for udder hygiene.
   *
   * @return String
   */
  public String getDiscountUdderHygieneSum() {
    DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.UDDER_HYGIENE);
    if (discount.isShowDiscount()) {
      BigDecimal value = calculateDiscountUdderHygieneSum();
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountUdderHygiene"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }

  /**
   * Returns the discount sum for cip cleaning.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateDiscountCipCleaningSum() {
    // Same as udder hygiene: uses the stored discount sum, with zero when it is null.
    if (quotation.getCipCleaningDiscountSum() != null) {
      return quotation.getCipCleaningDiscountSum().setScale(decimalPrecisionInSum,
          RoundingMode.HALF_UP);
    }
    return BigDecimal.ZERO;
  }

  /**
   * Returns the discount sum for cip cleaning.
   *
   * @return String
   */
  public String getDiscountCipCleaningSum() {
    DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.CIP_CLEANING);
    if (discount.isShowDiscount()) {
      BigDecimal value = calculateDiscountCipCleaningSum();
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountCipCleaning"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }

  /**
   * Returns the discount sum for filters.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateDiscountMilkFiltersSum() {
    if (quotation.getFilterSum() != null) {
      DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS);
      // Percentage applied to the gross filter sum; intermediate results use DECIMAL64 and are
      // rounded only once, at the end.
      return quotation.getFilterSum().multiply(discount.getDiscount(), MathContext.DECIMAL64)
          .divide(BigDecimal.valueOf(100), MathContext.DECIMAL64).setScale(decimalPrecisionInSum,
          RoundingMode.HALF_UP);
    }
    return BigDecimal.ZERO;
  }

  /**
   * Returns the discount sum for filters.
   *
   * @return String
   */
  public String getDiscountFilterSum() {
    DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.MILK_FILTERS);
    if (discount.isShowDiscount()) {
      BigDecimal value = calculateDiscountMilkFiltersSum();
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountMilkFilters"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }

  /**
   * Returns the discount sum for oil price.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateDiscountOilSum() {
    if (quotation.getOilSum() != null) {
      DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.OIL);
      return quotation.getOilSum().multiply(discount.getDiscount(), MathContext.DECIMAL64)
          .divide(BigDecimal.valueOf(100), MathContext.DECIMAL64).setScale(decimalPrecisionInSum,
          RoundingMode.HALF_UP);
    }
    return BigDecimal.ZERO;
  }

  /**
   * Returns the discount sum for oil price.
   *
   * @return String
   */
  public String getDiscountOilSum() {
    DiscountInterest discount = quotation.getDiscountInterest(DiscountInterestTypeEnum.OIL);
    if (discount.isShowDiscount()) {
      BigDecimal value = calculateDiscountOilSum();
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.discountOil"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }
  
  /**
   * Returns true when discount must be shown.
   * 
   * @return Boolean
   */
  public Boolean isShowTotalDiscount() {
    // Every enum constant is looked up, so getDiscountInterest must return a non-null
    // DiscountInterest for each type, or this throws NullPointerException.
    for (DiscountInterestTypeEnum discountType : DiscountInterestTypeEnum.values()) {
      DiscountInterest discount = quotation.getDiscountInterest(discountType);
      if (discount.isShowDiscount()) {
        return true;
      }
    }
    // Part and labour discounts have their own flags on the quotation and are checked only if no
    // typed discount is shown.
    return (quotation.isShowPartDiscount() || quotation.isShowLaborDiscount());
  }

  /**
   * Returns the quotation discount sum.
   *
   * @return String
   */
  public String getQuotationDiscountSum() {
    // Unlike the other discount getters, this returns only the amount with currency and no
    // caption.
    if (isShowTotalDiscount()) {
      BigDecimal value = quotation.getDiscountSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatResultWithCurrency(result, currencyName);
    }
    return EMPTY_TEXT;
  }

  /**
   * The investment for technical services.
   * 
   * @return String
   */
  public String getTechnicalServicesSum() {
    BigDecimal value = calculateTechnicalServicesSum().setScale(decimalPrecisionInSum, 
        RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.technicalServices"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * The investment for technical services.
   * 
   * @return String
   */
  public String getAdvisoryServicesSum() {
    BigDecimal value = calculateTechnicalServicesSum().setScale(decimalPrecisionInSum, 
        RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(
        resourceBundle.getString("summaryReport.technicalServices"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * Returns the discount sum for advisory services.
   *
   * @return String
   */
  public String getDiscountAdvisoryServicesSum() {
    DiscountInterest discount = quotation
        .getDiscountInterest(DiscountInterestTypeEnum.ADVISORY_TECHNICAL_SERVICES);
    if (discount.isShowDiscount()) {
      BigDecimal value = quotation.getAdvisoryServicesDiscountSum().
          setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
      String result = StringUtils.convertCurrencyToReport(value);
      return ReportUtils.formatCaption(
          resourceBundle.getString("summaryReport.discountAdvisoryServices"),
          ReportUtils.formatResultWithCurrency(result, currencyName));
    }
    return EMPTY_TEXT;
  }
  
  /**
   * Returns the quotation total sum.
   *
   * @return String
   */
  public String getQuotationTotalSum() {
    BigDecimal value = quotation.getTotalSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatResultWithCurrency(result, currencyName);
  }

  /**
   * Returns the plan table.
   * 
   * @return MilkingMaintenancePlanTable
   */
  public final MilkingMaintenancePlanTable getPlanTable() {
    return planTable;
  }

  /**
   * Returns the quotation.
   * 
   * @return MilkingQuotation
   */
  public final MilkingQuotation getQuotation() {
    return quotation;
  }

  /**
   * Sets the quotation.
   *
   * @param quotation quotation 
   */
  public void setQuotation(MilkingQuotation quotation) {
    this.quotation = quotation;
    // The cast assumes the quotation's calculator is a MilkingCalculator; any other type fails
    // here with ClassCastException.
    this.calculator = (MilkingCalculator) quotation.getCalculator();
    // Voluntary quotations get only the VMS consumables table; planTable is not touched in that
    // branch, so it stays null unless an earlier call set it, and getPlanTable returns that value.
    if (quotation.isVoluntary()) {
      consumablesDeliveryTable = new VmsConsumablesDeliveryTable();
      initReportElements(consumablesDeliveryTable);
    } else {
      // The plan table is built from the service types currently returned by the service and gets
      // the quotation before it is registered with initReportElements.
      List<ServiceType> serviceTypeList = quotationService.getServiceTypes();
      this.planTable = new MilkingMaintenancePlanTable(serviceTypeList);
      this.planTable.setQuotation(quotation);
      this.consumablesDeliveryTable = new MilkingConsumablesDeliveryTable();
      initReportElements(planTable, consumablesDeliveryTable);  
    }
    // Runs for both branches, after the table has been registered, so whichever table was created
    // always receives the quotation.
    consumablesDeliveryTable.setQuotation(quotation);    
  }

  /**
   * Returns the consumables delivery table.
   * 
   * @return MilkingConsumablesDeliveryTable
   */
  public final MilkingConsumablesDeliveryTable getConsumablesDeliveryTable() {
    return consumablesDeliveryTable;
  }
  
  /**
   * Returns the quotation billing frequency.
   * 
   * @return String
   */
  public String getQuotationBillingFrequency() {
    Integer frequency = quotation.getBillingFrequency();
    // A null frequency is shown as monthly.
    String result = frequency != null ? Utils.getQuotationBillingFrequency(resourceBundle, frequency, 
        false) : resourceBundle.getString("frequency.value.monthly");
    
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.billingFrequency"),
        result);
  }
  
  /**
   * Returns the quotation payment term.
   *
   * @return String
   */
  public String getQuotationPaymentTerm() {
    StringBuilder sb = new StringBuilder(100);
    // A null payment term falls back to 30 days.
    String term = StringUtils.convertInteger(quotation.getPaymentTerm());
    if (term == null) {
      // The fallback 30 and a stored term are formatted the same way, as the number followed by
      // the localized days label.
      sb.append(30).append(' ').append(resourceBundle.getString("summaryReport.label.days"));
    } else {
      sb.append(term).append(' ').append(resourceBundle.getString("summaryReport.label.days"));
    }
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.paymentTerm"), sb.toString());
  }

  /**
   * Returns the total investment period.
   *
   * @return String
   */
  public String getTotalInvestmentPeriod() {
    LocalDate startDate = quotation.getContractStartDate();
    LocalDate endDate = quotation.getContractEndDate();
    return Utils.getTotalInvestmentPeriodByDates(startDate, endDate);
  }

  /**
   * Returns the quotation summary message.
   *
   * @return String
   */
  public String getQuotationSummary() {
    long activeMeasurementSysId = UserSession.getInstance().getMeasurementSystem().getMeasurementSystemId();
    String disclaimerValue;
    // measurement system 2 uses US units
    if (2 == activeMeasurementSysId) {
      disclaimerValue = resourceBundle.getString("summaryReport.milking.disclaimer.usUnits");
    } else {
      disclaimerValue = resourceBundle.getString("summaryReport.milking.disclaimer");
    }
    return disclaimerValue;
  }

  /**
   * Returns the some of all services whithout split additional.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateTotalServicesSum() {
    // The result is not rounded, so callers apply their own scale; consumables and liners and
    // tubes are not included.
    BigDecimal nonAdditionalPartsSum = calculateNonAdditionalPartsSum();
    BigDecimal additionalPartsSum = calculateAdditionalPartSum();
    BigDecimal laborTotalSum = calculateLaborTotalSum();
    BigDecimal advisoryServicesSum = calculateTechnicalServicesSum();
    BigDecimal digitalServicesSum = calculateDigitalServicesSum();
    // The support fee is added as stored, with no discount subtracted.
    BigDecimal supportFeeSum = quotation.getSupportFeeSum();

    return nonAdditionalPartsSum.add(additionalPartsSum, MathContext.DECIMAL64).
        add(laborTotalSum, MathContext.DECIMAL64).
        add(advisoryServicesSum, MathContext.DECIMAL64).
        add(digitalServicesSum, MathContext.DECIMAL64).
        add(supportFeeSum, MathContext.DECIMAL64);
  }

  /**
   * Returns the some of all services whithout split additional.
   *
   * @return String
   */
  public String getTotalServicesSum() {
    BigDecimal value = calculateTotalServicesSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalServices"),
        ReportUtils.formatResultWithCurrency(result, currencyName));
  }

  /**
   * Returns the contract start date.
   * 
   * @return LocalDate
   */
  protected LocalDate getContractStartDate() {
    return quotation.getContractStartDate();
  }

  /**
   * Returns the contract end date.
   * 
   * @return LocalDate
   */
  protected LocalDate getContractEndDate() {
    return quotation.getContractEndDate();
  }

  /**
   * Returns the number of billing intervals.
   *
   * @return BigDecimal.
   */
  public BigDecimal getNumberOfBillingIntervals() {
    // Returns the divisor for the per billing interval amounts and is never below 1, so those
    // divisions cannot divide by zero.
    LocalDate startDate = getContractStartDate();
    LocalDate endDate = getContractEndDate();
    BigDecimal result;
    // A missing start or end date counts as a single billing interval.
    if (ObjectUtils.atLeastOneIsNull(startDate, endDate)) {
      result = BigDecimal.ONE;
    } else {
      Integer frequency = quotation.getBillingFrequency();
      // Codes follow getTextPerBillingFrequency: 1 annually, 2 monthly, 3 bi-monthly, 4 quarterly,
      // 5 half year, 6 four months.
      BigDecimal monthsInQuotation = BigDecimal.valueOf(TemporalUtils.monthsBetween(startDate, endDate));

      if (frequency != null) {
        switch (frequency) {
          case 2:
            result = monthsInQuotation;
            break;
          case 3:
            // Whole months are divided and the remainder is dropped, e.g. 13 months bi-monthly
            // gives 6.5, which becomes 6 intervals.
            result = monthsInQuotation.divide(BigDecimal.valueOf(2), MathContext.DECIMAL64).setScale(0,
                RoundingMode.DOWN);
            break;
          case 4:
            result = monthsInQuotation.divide(BigDecimal.valueOf(3), MathContext.DECIMAL64).setScale(0,
                RoundingMode.DOWN);
            break;
          case 5:
            result = monthsInQuotation.divide(BigDecimal.valueOf(6), MathContext.DECIMAL64).setScale(0,
                RoundingMode.DOWN);
            break;
          case 6:
            // Unlike codes 3 to 5 this rounds up, e.g. 13 months gives 3.25, which becomes 4
            // intervals, while 12 months gives exactly 3.
            result = monthsInQuotation.divide(BigDecimal.valueOf(4), MathContext.DECIMAL64).setScale(0,
                RoundingMode.UP);
            break;
          case 1:
            BigDecimal check;
            // Annual billing is counted in days rather than months; the days are converted to
            // years using 365.24 days per year.
            BigDecimal yearsInQuotation = BigDecimal.valueOf(TemporalUtils.daysBetween(startDate, endDate));
            // Years are cut to 2 decimals first, e.g. 548 days / 365.24 = 1.5004, which becomes
            // 1.50.
            yearsInQuotation = yearsInQuotation.divide(BigDecimal.valueOf(AsqConstants.DAYS_PER_YEAR_PRECISE), MathContext.DECIMAL64).
                setScale(2, RoundingMode.HALF_DOWN);
            // The remainder modulo 2 lies in [0, 2); the two ranges tested below both mean a
            // fractional part of at least .5, so the year count is rounded half up.
            check = yearsInQuotation.remainder(AsqConstants.BIG_DECIMAL_TWO);
            // Example: 1.50 years rounds to 2 intervals, 1.37 years (500 days) to 1, and 0.40
            // years to 0, which becomes 1 further down.
            if (check.compareTo(BigDecimal.valueOf(0.5)) >= 0 && check.compareTo(BigDecimal.valueOf(1)) < 0 || check.compareTo(BigDecimal.valueOf(1.5)) >= 0 && check.compareTo(BigDecimal.valueOf(2)) < 0) {
              yearsInQuotation = yearsInQuotation.setScale(0, RoundingMode.UP);
            } else {
              yearsInQuotation = yearsInQuotation.setScale(0, RoundingMode.DOWN);
            }
            result = yearsInQuotation;
            break;
          // An unknown frequency code counts as one interval, as does a null frequency below.
          default:
            result = BigDecimal.ONE;
        }
      } else {
        result = BigDecimal.ONE;
      }
    }
    // Short contracts can produce 0 intervals, e.g. 2 months half-yearly; forcing 1 keeps the
    // callers' divide from failing. equals is scale-sensitive, but every branch above yields scale
    // 0 here.
    if (result.equals(BigDecimal.ZERO)) {
      result = BigDecimal.ONE;
    }
    return result;
  }

  
  /**
   * Returns the sum of all services with discounts per billing interval whithout split additional.
   *
   * @return the sum of all services with discounts per billing interval
   */
  public BigDecimal calculateTotalServicesSumPerBillingInterval() {
    // Per interval amounts round HALF_DOWN, while the totals in this class round HALF_UP, so a
    // value ending exactly in 5 at the third decimal can differ by one cent between the two.
    return calculateTotalServicesSum().divide(getNumberOfBillingIntervals(), MathContext.DECIMAL64).
        setScale(decimalPrecisionInSum, RoundingMode.HALF_DOWN);
  }
  
  /**
   * Returns the sum of all services whithout split additional.
   * 
   * @return String the sum of all services.
   */
  public String getTotalServicesSumPerBillingInterval() {
    BigDecimal value = calculateTotalServicesSumPerBillingInterval();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatResultWithCurrency(result, currencyName);
  }

  /**
   * Returns the total liner sum with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateLinersSum() {
    return calculateSumWithDiscount(quotation.getLinersSum(), quotation.getLinersDiscountSum());
  }

  /**
   * Returns the total tube sum with discount.
   * 
   * @return BigDecimal
   */
  public BigDecimal calculateTubesSum() {
    return calculateSumWithDiscount(quotation.getTubesSum(), quotation.getTubesDiscountSum());
  }

  /**
   * Returns the total liner and tube sum with discount.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateLinersAndTubesSum() {
    return calculateSumWithDiscount(quotation.getLinersAndTubesSum(), quotation.getLinersAndTubesDiscountSum());
  }

  /**
   * Returns the sum of the total liners and tubes services, with discount, per billing interval.
   *
   * @return the sum of the total liners and tubes services, with discounts, per billing interval
   */
  public BigDecimal calculateTotalLinersAndTubesSumPerBillingInterval() {
    return calculateLinersAndTubesSum().divide(getNumberOfBillingIntervals(), MathContext.DECIMAL64).
        setScale(decimalPrecisionInSum, RoundingMode.HALF_DOWN);
  }

  /**
   * Returns the sum of the total liners and tubes services per billing interval.
   * 
   * @return the sum of the total liners and tubes services.
   */
  public String getTotalLinersAndTubesSumPerBillingInterval() {
    BigDecimal value = calculateTotalLinersAndTubesSumPerBillingInterval();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatResultWithCurrency(result, currencyName);
  }

  /**
   * Returns the sum of all consumables.
   *
   * @return BigDecimal
   */
  public BigDecimal calculateTotalConsumables() {
    BigDecimal nonAdditionalConsumableSum = calculateNonAdditionalConsumableSum();
    BigDecimal additionalConsumableSum = calculateAdditionalConsumableSum();

    // Not rounded; getTotalConsumablesSum and the per interval method round it afterwards.
    return additionalConsumableSum.add(nonAdditionalConsumableSum, MathContext.DECIMAL64);
  }

  /**
   * Returns the sum of all consumables with discounts per billing interval.
   *
   * @return the sum of all consumables with discounts per billing interval
   */
  public BigDecimal calculateTotalConsumablesSumPerBillingInterval() {
    return calculateTotalConsumables().divide(getNumberOfBillingIntervals(), MathContext.DECIMAL64).
        setScale(decimalPrecisionInSum, RoundingMode.HALF_DOWN);
  }

  /**
   * Returns the sum of all consumables per billing interval.
   * 
   * @return String
   */
  public String getTotalConsumablesSumPerBillingInterval() {
    BigDecimal value = calculateTotalConsumablesSumPerBillingInterval();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatResultWithCurrency(result, currencyName);
  }

  /**
   * Returns the sum of all services and the product, with discounts, per billing interval.
   *
   * @return the sum of all services and the product, with discounts, per billing interval
   */
  public BigDecimal calculateTotalInvestmentPerBillingInterval() {
    // Example: a total of 12,000.00 with monthly billing over 24 months gives 500.00 per interval.
    return quotation.getTotalSum().divide(getNumberOfBillingIntervals(), MathContext.DECIMAL64).
        setScale(decimalPrecisionInSum, RoundingMode.HALF_DOWN);
  }

  /**
   * Returns the sum of all services and the product per billing interval.
   *
   * @return String
   */
  public String getTotalInvestmentPerBillingInterval() {
    BigDecimal value = calculateTotalInvestmentPerBillingInterval();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatResultWithCurrency(result, currencyName);
  }
  
    /**
   * Returns the original liners and tubes sum.
   *
   * @return String
   */
  public String getOriginalLinersAndTubesSum() {
    // Uses the same value as getTotalLinersAndTubesSum; only the caption key differs.
    BigDecimal value = calculateLinersAndTubesSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.originalLinersAndTubes"),
        ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(value),
            currencyName));
  }
  
    /**
   * Returns the total liners and tubes sum.
   *
   * @return String
   */
  public String getTotalLinersAndTubesSum() {
    BigDecimal value = calculateLinersAndTubesSum().setScale(decimalPrecisionInSum, RoundingMode.HALF_UP);
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalLinersAndTubes"),
        ReportUtils.formatResultWithCurrency(StringUtils.convertCurrencyToReport(value),
            currencyName));
  }

  /**
   * Returns the total investment for the quotation.
   *
   * @return String
   */
  public String getTotalInvestment() {
    // Reuses getQuotationTotalSum, so the caption wraps the same rounded total with currency.
    return ReportUtils.formatCaption(resourceBundle.getString("summaryReport.totalInvestment"),
            getQuotationTotalSum());
  }

  /**
   * Returns the value per billing frequency.
   *
   * @return String
   */
  public String getValuePerBillingFrequency() {
    BigDecimal value = calculateTotalInvestmentPerBillingInterval();
    String result = StringUtils.convertCurrencyToReport(value);
    return ReportUtils.formatResultWithCurrency(result, currencyName);
  }

  /**
   * Returns the text per billing frequency.
   *
   * @return String
   */
  public String getTextPerBillingFrequency() {
    // Codes match those used in getNumberOfBillingIntervals.
    Integer frequency = quotation.getBillingFrequency();

    String result;
    if (frequency != null) {
      String key;
      switch (frequency) {
        case 1:
          key = "summaryReport.billingFrequency.value.annually";
          break;
        case 2:
        key = "summaryReport.billingFrequency.value.monthly";
          break;
        case 3:
          key = "summaryReport.billingFrequency.value.biMonthly";
          break;
        case 4:
          key = "summaryReport.billingFrequency.value.quarterly";
          break;
        case 5:
          key = "summaryReport.billingFrequency.value.halfYear";
          break;
        case 6:
          key = "summaryReport.billingFrequency.value.fourMonths";
          break;
        default:
          key = "";
          break;
      }
      result = key;
    } else {
      result = "";
    }

    // For a null or unknown frequency the key stays empty, so the bundle is not queried and an
    // empty string fills the title template.
    return MessageFormat.format(resourceBundle.getString("summaryReport.billingFrequency.title.cost"),
        !StringUtils.isEmpty(result) ? resourceBundle.getString(result) : result);
  }
}
