/*
 * Builds one consumable line for delivery planning from one of four sources: a quotation asset, a
 * quotation detergent, an additional article, or a sponge part with per-instance amounts. Each
 * constructor copies identity, schedule and unit fields. The asset constructor then runs
 * initializeConsumableAsset, which chooses the measurement unit, computes the per-delivery
 * quantity by consumable type and may raise a warning flag. Callers then record deliveries through
 * addDelivery, which scales an amount by quantity only when the caller asks and multiplyQuantity
 * was set during construction. The runIf methods dispatch an action by consumable type and
 * detergent usage, and equality uses only consumable type and ordnum.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.enumeration.ConsumableEntityTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.ConsumptionUnitEnum;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.service.MeasurementUnitService;
import com.bralador.asq.client.service.milking.CartridgeService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.LinerService;
import com.bralador.asq.client.service.milking.TubeService;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumableModel implements Serializable {

	private static final long serialVersionUID = -7285719436819772831L;
	
    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableModel.class);
	
	// Base fields
	private final Long objectId;
	/**
	 * Together with consumableType, the only field compared in equals and hashCode, so two models
	 * of the same type and ordnum are equal even when names or quantities differ.
	 */
	private final Integer ordnum;
	private final ConsumableType consumableType;
	private final String name;
	private final String articleNumber;
	private final LocalDate firstDeliveryDate;
	/**
	 * Unit depends on the constructor: the asset constructor treats -2 as a single delivery, the
	 * additional-article constructor stores days times 24, and the sponge constructor stores 30
	 * with consumptionIntervalUnit DAYS.
	 */
	private final Integer exchangeInterval;
	private final DetergentUsageTypeEnum usageTypeCode;
	/**
	 * Filled only by addDelivery, in call order; getDeliveries returns this list itself, so
	 * changes made by callers show up here.
	 */
	private final List<ConsumableDelivery> deliveries = new ArrayList<>();
	private final Integer usageStartMonth;
	private final Integer usageEndMonth;
	private final Long originalConsumableId;
	/**
	 * In the asset constructor this selects which branch of initializeConsumableAsset computes
	 * quantity; every other constructor sets it false.
	 */
	private final boolean dynamicallyAdded;
	private final boolean firstYearOnly;
	/**
	 * Only the asset constructor computes this value; the other three constructors fix it at 1.
	 */
	private final int downtimeDeliveryFrequency;

	// Changeable fields
	private MeasurementUnit measurementUnit; // Measurement unit defined is quotation
	/**
	 * Per-delivery factor used by addDelivery when multiplyQuantity is set; for assets it is
	 * recomputed by initializeConsumableAsset after the constructor's first assignment.
	 */
	private Integer quantity; // Measurement quantity defined is quotation
	private Integer quantityInPackage; // number of sponges/coil
	private MeasurementUnit quantityMeasurementUnit; // Measurement unit used for displaying quantity
	private Integer totalAmount;
	/**
	 * Stays null in the sponge constructor, and in the additional-article constructor when the
	 * total quantity conversion throws.
	 */
	private Integer calculatedAmount;
	/**
	 * Set only by defineWarnSign, or by setWarnSign from outside; the default is false.
	 */
	private boolean warnSign;
	private boolean singleDelivery;
	/**
	 * True when the asset's unit is a length or coils unit; it changes how the tube cases below
	 * compute quantity.
	 */
	private boolean meters;
	/**
	 * When false, addDelivery keeps amounts unchanged even if the caller passes checkMultiply.
	 */
	private boolean multiplyQuantity;
	private boolean showQuantityInPackage;
	private boolean replacementKit;
	private ConsumptionUnitEnum consumptionIntervalUnit;
	private MeasurementUnit consumptionMeasurementUnit;
	/**
	 * Set only by the sponge part constructor; null for all other sources.
	 */
	private Map<VmsInstanceModel, BigDecimal> spongeVmsInstances;

	public ConsumableModel(AssetModel asset) {
		this.ordnum = asset.getAssetOrdnum();
		final Consumable consumable = asset.getConsumable();
		this.objectId = consumable.getConsumableId();
		this.name = consumable.getName();
		// A missing article number falls back to a fixed string of eight zeros, so this field is
		// never null for assets.
		this.articleNumber = consumable.getConsumableArticleNumber() != null ? consumable.getConsumableArticleNumber() :  "00000000";
		this.consumableType = asset.getConsumableType();
		this.firstDeliveryDate = asset.getCalculationFirstDeliveryDate();
		this.exchangeInterval = asset.getExchangeInterval();
		this.measurementUnit = asset.getMeasurementUnit();
		this.usageTypeCode = null;
		this.usageStartMonth = asset.getUsageStartMonth();
		this.usageEndMonth = asset.getUsageEndMonth();
		// A null flag on the asset counts as false.
		this.firstYearOnly = asset.getFirstYearOnly() == null ? false : asset.getFirstYearOnly().booleanValue();
		
		this.calculatedAmount = (asset.getConsumableQuantity() != null) ? asset.getConsumableQuantity().intValue() : 0;
		this.quantity = (consumable.getConsumableQuantityInPackage() != null) ? consumable.getConsumableQuantityInPackage().intValue() : 0;
		this.quantityInPackage = (consumable.getConsumableQuantityInPackage() != null) ? consumable.getConsumableQuantityInPackage().intValue() : 0;
		this.quantityMeasurementUnit = UserSession.getInstance().getPiecesUnit();
		// Only the exact value -2 marks a single delivery; a null interval gives false.
		this.singleDelivery = exchangeInterval != null && exchangeInterval.equals(-2);
		this.showQuantityInPackage = false;
		this.dynamicallyAdded = asset.getDynamicallyAdded();
		this.replacementKit = asset.getReplacementKit();
		this.downtimeDeliveryFrequency = SeasonalMilkingHelper.calculateDowntimeDeliveryFrequency(asset, consumableType);
		this.originalConsumableId = null;
		// Must run last, because it reads measurementUnit, consumableType and quantityInPackage
		// set above and overwrites quantity, measurementUnit and quantityMeasurementUnit.
		initializeConsumableAsset(asset);
	}

	/**
	 * Detergents never set meters, singleDelivery or multiplyQuantity, so addDelivery never scales
	 * their amounts.
	 */
	public ConsumableModel(QuotationDetergent detergent) {
		this.ordnum = detergent.getOrdnum();
		this.objectId = detergent.getDetergentId();
		this.name = detergent.getDetergent().getName();
		this.articleNumber = detergent.getDetergent().getConsumableArticleNumber() != null ? detergent.getDetergent().getConsumableArticleNumber() : "00000000";
		this.quantity = (detergent.getDetergent().getConsumableQuantityInPackage() != null) ? detergent.getDetergent().getConsumableQuantityInPackage().intValue() : 0;
		this.quantityInPackage = (detergent.getDetergent().getConsumableQuantityInPackage() != null) ? detergent.getDetergent().getConsumableQuantityInPackage().intValue() : 0;
		this.consumableType = detergent.getDetergent().getConsumableType();
		this.firstDeliveryDate = TemporalUtils.asLocalDate(detergent.getFirstDeliveryDate());
		this.exchangeInterval = detergent.getExchangeInterval();
		this.measurementUnit = detergent.getDetergent().getMeasurementUnit();
		this.quantityMeasurementUnit = UserSession.getInstance().getPiecesUnit();
		// Only this constructor sets a usage type, so only detergents can match the combined types
		// in the runIf dispatch methods.
		this.usageTypeCode = detergent.getUsageTypeCode();
		this.usageStartMonth = detergent.getUsageStartMonth();
		this.usageEndMonth = detergent.getUsageEndMonth();

		this.calculatedAmount = (detergent.getConsumableQuantity() != null) ? detergent.getConsumableQuantity().intValue() : 0;
		this.dynamicallyAdded = false;
		this.showQuantityInPackage = false;
		// A null flag counts as false.
		this.firstYearOnly = (detergent.getFirstYearOnly() != null && detergent.getFirstYearOnly()) ? true : false;
		this.originalConsumableId = null;
		this.downtimeDeliveryFrequency = 1;
	}

	/**
	 * quantityInPackage is never assigned here and stays null.
	 */
	public ConsumableModel(AdditionalArticleModel article) {
		this.ordnum = article.getIndex();
		this.objectId = article.getId();
		this.name = article.getArticleName();
		this.articleNumber = article.getArticleNumber();
		this.quantity = article.getArticleQuantity().intValue();
		this.consumableType = ConsumableTypeEnum.ADDITIONAL.getConsumableType();
		this.firstDeliveryDate = article.getDeliveryDate();
		// Delivery interval in days becomes hours, for example 7 days gives 168; a null interval
		// would throw here.
		this.exchangeInterval = BigDecimal.valueOf(article.getDeliveryInterval().longValue()).multiply(BigDecimal.valueOf(24L), MathContext.DECIMAL64)
				.intValue(); // converting days to hours
		this.measurementUnit = null;
		this.quantityMeasurementUnit = UserSession.getInstance().getPiecesUnit();
		this.usageTypeCode = null;
		this.usageStartMonth = null;
		this.usageEndMonth = null;
		// Must follow the quantity and exchangeInterval assignments, since the check reads both.
		if (isAdditionalArticleSingleDelivery()) {
			this.singleDelivery = true;
		}
		// If the conversion throws ArithmeticException, the error is logged and calculatedAmount
		// stays null.
		try {
			this.calculatedAmount = article.getTotalQuantity().intValue();
		} catch (ArithmeticException ex) {
	        LOGGER.error("ArithmeticException in constructor of ConsumableModel: {}", ex);
		}
		
		this.showQuantityInPackage = false;
		this.dynamicallyAdded = false;
		this.firstYearOnly = false;
		// With this flag set, addDelivery with checkMultiply multiplies each amount by the article
		// quantity.
		this.multiplyQuantity = true;
		this.originalConsumableId = article.getOriginalEntityId();
		this.downtimeDeliveryFrequency = 1;
	}

	/**
	 * Sponges use ordnum 0, so any two sponge models compare equal. Interval, quantity 1 and
	 * package size 10 are fixed, multiplyQuantity stays false, and no first delivery date is set.
	 */
	public ConsumableModel(Part part, Map<VmsInstanceModel, BigDecimal> spongeVmsInstances) {
		this.ordnum = 0;
		this.consumableType = ConsumableTypeEnum.SPONGES.getConsumableType();
		this.objectId = part.getPartId();
		this.name = part.getName();
		this.articleNumber = part.getPartArticleNumber();
		this.exchangeInterval = 30;
		this.consumptionIntervalUnit = ConsumptionUnitEnum.DAYS;
		this.quantity = 1;
		this.quantityInPackage = 10;
		this.spongeVmsInstances = spongeVmsInstances;
		this.showQuantityInPackage = true;
		this.measurementUnit = UserSession.getInstance().getPiecesUnit();
		this.firstDeliveryDate = null;
		this.usageTypeCode = null;
		this.usageStartMonth = null;
		this.usageEndMonth = null;
		this.dynamicallyAdded = false;
		this.firstYearOnly = false;
		this.originalConsumableId = null;
		this.downtimeDeliveryFrequency = 1;
	}

	/**
	 * Computes the per-delivery quantity for an asset. Dynamically added assets use their own
	 * multiplier and interval unit; all others first choose a display unit and then apply a rule
	 * per consumable type.
	 */
	private void initializeConsumableAsset(AssetModel asset) {
		final Consumable consumable = asset.getConsumable();
		final QuotationModel quotation = asset.getQuotation();
		final ConversionHelper conversionHelper = new ConversionHelper();

		if (asset.getDynamicallyAdded()) {
			BigDecimal consumptionMultiplier = BigDecimal.ONE;

			if (asset.getConsumptionMultiplier() != null) {
				consumptionMultiplier = asset.getConsumptionMultiplier();
			}

			// Truncates toward zero: quantity 2.5 with multiplier 3 gives 7.5, stored as 7; a null
			// multiplier counts as 1.
			this.quantity = asset.getQuantity().multiply(consumptionMultiplier, MathContext.DECIMAL64).setScale(0, RoundingMode.DOWN).intValue();
			this.consumptionIntervalUnit = asset.getConsumptionIntervalUnit();
			this.consumptionMeasurementUnit = asset.getConsumptionMeasuremenUnit();
			this.showQuantityInPackage = true;
		} else {
			final boolean isLength = conversionHelper.isLength(this.measurementUnit);
			final boolean isCoils = conversionHelper.verifyMeasurementUnitType(MeasurementUnit.COILS_UNIT, this.measurementUnit);
			this.meters = (isLength || isCoils);

			BigDecimal assetQuantity = asset.getQuantity();
			// Length units switch to the consumable's own unit, and the asset quantity is
			// converted into it before the type rules below.
			if (isLength) {
				this.quantityMeasurementUnit = consumable.getMeasurementUnit();
				this.measurementUnit = consumable.getMeasurementUnit();
                assetQuantity = conversionHelper.convertToNative(assetQuantity, this.measurementUnit);
			} else if (isCoils) {
				final Long measurementUnitMetersId = Utils.getInstanceId("Measurement Unit Meters");
				MeasurementUnit metersUnit = null;
				if (measurementUnitMetersId != null) {
					final MeasurementUnitService unitService = new MeasurementUnitService();
					try {
						metersUnit = unitService.getMeasurementUnit(measurementUnitMetersId);
					} catch (ServiceException e) {
						LOGGER.error(e.getMessage(), e);
					}
				}

				// If the meters id is missing or the lookup fails, both units keep the values set
				// by the constructor.
				if (metersUnit != null) {
					if (metersUnit.getMeasurementSystemId().equals(this.measurementUnit.getMeasurementSystemId())) {
						this.quantityMeasurementUnit = metersUnit;
						this.measurementUnit = metersUnit;
					} else {
						final MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);
						final MeasurementUnit meterAnalogueInConsumableMeasurementSystem = measurementService.getMeasurementUnit(metersUnit.getMeasurementUnitTypeId(),
								this.measurementUnit.getMeasurementSystemId());
						LOGGER.debug("Measurement Unit ID {} is analog for meters in Measurement System ID {}.", meterAnalogueInConsumableMeasurementSystem.getMeasurementUnitId(),
								this.measurementUnit.getMeasurementSystemId());
						this.quantityMeasurementUnit = meterAnalogueInConsumableMeasurementSystem;
						this.measurementUnit = meterAnalogueInConsumableMeasurementSystem;
					}
				}
			} else {
				this.quantityMeasurementUnit = UserSession.getInstance().getPiecesUnit();
			}

			// Consumable specific quantity processing
			final ConsumableTypeEnum consumableTypeEnum = ConsumableTypeEnum.getEnum(this.consumableType);

			switch (consumableTypeEnum) {
			case SHORT_PULSE_TUBE: {
				// Milking units times asset quantity, rounded up: 8 units with 1.3 gives 10.4,
				// stored as 11. A missing milking-unit parameter gives 0.
				this.quantity = getNumberOfMilkingUnits(quotation);
				// number of milking units * assetQuantity
				this.quantity = BigDecimal.valueOf(this.quantity).multiply(assetQuantity, MathContext.DECIMAL64).setScale(0, RoundingMode.UP).intValue();
				if (!meters) {
					this.showQuantityInPackage = true;
				}
				this.multiplyQuantity = true;
				break;
			}
			case MILK_TUBE:
			case TWIN_PULSE_TUBE: {
				// Without a length or coils unit the quantity is just the number of milking units;
				// with one it is multiplied by the asset quantity and rounded up.
				this.quantity = getNumberOfMilkingUnits(quotation);
				if (meters) {
					// number of milking units * assetQuantity
					this.quantity = BigDecimal.valueOf(this.quantity).multiply(assetQuantity, MathContext.DECIMAL64).setScale(0, RoundingMode.UP).intValue();
				}
				this.multiplyQuantity = true;
				break;
			}
			case ADDITIONAL_TUBE: {
				// Rounded up, so 2.1 becomes 3. Only length or coils units turn on multiplication;
				// otherwise the package quantity is shown instead.
				this.quantity = assetQuantity.setScale(0, RoundingMode.UP).intValue();
				if (meters) {
					this.multiplyQuantity = true;
				} else {
					this.showQuantityInPackage = true;
				}
				break;
			}
			// Voluntary quotations take the asset quantity rounded up. Otherwise the result is
			// milking units × asset quantity / quantityInPackage, rounded up: 8 units × 2 / 10 =
			// 1.6 gives 2. A package quantity of 0 leaves quantity at 0.
			case SHORT_MILK_TUBE: {
				if (quotation.isVoluntary()) {
					this.quantity = assetQuantity.setScale(0, RoundingMode.UP).intValue();
				} else if (this.quantityInPackage.intValue() != 0) {
					this.quantity = BigDecimal.valueOf(getNumberOfMilkingUnits(quotation)).multiply(assetQuantity, MathContext.DECIMAL64)
									.divide(BigDecimal.valueOf(this.quantityInPackage), MathContext.DECIMAL64).setScale(0, RoundingMode.UP).intValue();
				}
				this.multiplyQuantity = true;
				break;
			}
			case UDDER_TOWEL: {
				this.quantity = assetQuantity.setScale(0, RoundingMode.UP).intValue();
				this.multiplyQuantity = true;
				break;
			}
			case LINER:
			case CARTRIDGE: {
				// For voluntary quotations the package quantity from the constructor is kept, and
				// multiplyQuantity stays false.
				if (quotation.isVoluntary()) {
					break;
				}
				this.quantity = assetQuantity.setScale(0, RoundingMode.UP).intValue();
				this.multiplyQuantity = true;
				break;
			}
			default:
				// Other types keep the package quantity, 0 when it is missing, and never multiply.
				this.quantity = (consumable.getConsumableQuantityInPackage() != null) ? consumable.getConsumableQuantityInPackage().intValue() : 0;
				break;
			}
		}

		// Warning Sign verification
		if ((asset.getRequestedMilkingsNumber() != null) && (asset.getRequestedMilkingsNumber().intValue() != 0)) {
			defineWarnSign(asset);
		}
	}

	/**
	 * Reads the quotation's milking-unit parameter and truncates it to an int; a missing parameter
	 * yields 0, which zeroes quantity in the tube cases that multiply by it.
	 */
	private int getNumberOfMilkingUnits(QuotationModel quotation) {
		final BigDecimal value = quotation.getParameterValue("Param Number Of Milking Units");
		return (value == null) ? 0 : value.intValue();
	}

	/**
	 * Sets warnSign when the consumable's replacement limit is below the requested number of
	 * milkings. For example, a liner frequency of 2500 against 3000 requested milkings warns,
	 * while 3000 against 3000 does not. A service failure is logged and leaves the flag unchanged.
	 */
	private void defineWarnSign(AssetModel asset) {
		final Consumable consumable = asset.getConsumable();
		final ConsumableEntityTypeEnum consumableEntityTypeEnum = ConsumableEntityTypeEnum.getEnum(consumable.getConsumableEntityType());

		switch (consumableEntityTypeEnum) {
		case LINER: {
			final LinerService linerService = new LinerService();
			try {
				final Liner liner = linerService.getLiner(consumable.getId());
				if (liner.getLinerReplaceFrequency().compareTo(asset.getRequestedMilkingsNumber()) < 0) {
					warnSign = true;
				}
			} catch (ServiceException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
			break;
		}
		case CARTRIDGE: {
			final CartridgeService cartridgeService = ApplicationContext.getBean(CartridgeService.class);
			try {
				final Cartridge cartridge = cartridgeService.getObject(consumable.getId());
				if (cartridge.getReplaceFrequency().compareTo(asset.getRequestedMilkingsNumber()) < 0) {
					warnSign = true;
				}
			} catch (ServiceException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
			break;
		}
		case TUBE: {
			final TubeService tubeService = new TubeService();
			try {
				final Tube tube = tubeService.getTube(consumable.getId());
				if (tube.getTubeMaxInterval().compareTo(asset.getRequestedMilkingsNumber()) < 0) {
					warnSign = true;
				}
			} catch (ServiceException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
			break;
		}
		default:
			break;
		}
	}
	
	public Long getObjectId() {
		return objectId;
	}

	public final ConsumableType getConsumableType() {
		return consumableType;
	}

	public final LocalDate getFirstDeliveryDate() {
		return firstDeliveryDate;
	}

	public final Integer getExchangeInterval() {
		return exchangeInterval;
	}

	public final Integer getOrdnum() {
		return ordnum;
	}

	public boolean isFirstYearOnly() {
		return firstYearOnly;
	}

	public final Integer getTotalAmount() {
		return totalAmount;
	}

	public final void setTotalAmount(Integer totalAmount) {
		this.totalAmount = totalAmount;
	}

	public final Integer getCalculatedAmount() {
		return calculatedAmount;
	}

	public final void setCalculatedAmount(Integer calculatedAmount) {
		this.calculatedAmount = calculatedAmount;
	}

	public final DetergentUsageTypeEnum getUsageTypeCode() {
		return usageTypeCode;
	}

	public final String getName() {
		return name;
	}

	public final String getArticleNumber() {
		return articleNumber;
	}

	public final Integer getQuantity() {
		return quantity;
	}

	public Integer getQuantityInPackage() {
		return quantityInPackage;
	}

	/**
	 * add delivery with amount that is not checked for multiply
	 * 
	 * @param date
	 *            delivery date
	 * @param amount
	 *            delivery amount
	 * @return generated {@link ConsumableDelivery}
	 */
	public ConsumableDelivery addDelivery(LocalDate date, int amount) {
		// Always records the amount as given, ignoring multiplyQuantity.
		return addDelivery(date, amount, false);
	}

	/**
	 * add delivery with amount that could be checked for multiply
	 * 
	 * @param date
	 *            delivery date
	 * @param amount
	 *            delivery amount
	 * @param checkMultiply
	 *            flag determining if delivery amount should be multiplied, if true - then multiplication in specific cases will be performed
	 * @return generated {@link ConsumableDelivery}
	 */
	public ConsumableDelivery addDelivery(LocalDate date, int amount, boolean checkMultiply) {
		int adjustedAmount;
		// Scaling needs both the caller's flag and the model's flag: amount 3 with quantity 8
		// records 24.
		if (checkMultiply && multiplyQuantity) {
			adjustedAmount = amount * quantity.intValue();
		} else {
			adjustedAmount = amount;
		}
		final ConsumableDelivery consumableDelivery = new ConsumableDelivery(date, adjustedAmount);
		// Each call appends a new entry; deliveries on the same date are not merged.
		deliveries.add(consumableDelivery);
		return consumableDelivery;
	}

	public final List<ConsumableDelivery> getDeliveries() {
		return deliveries;
	}
	
	/**
	 * Only deliveries with a positive amount are listed, in the order they were added; zero-amount
	 * entries remain in getDeliveries.
	 */
	public List<LocalDate> getDeliveryDates() {
		List<LocalDate> dates = new ArrayList<>();
		deliveries.forEach(delivery -> {
			if (delivery.getAmount() > 0) {
				dates.add(delivery.getDate());
			}
		});
		return dates;
	}
	
	/**
	 * Same filter as getDeliveryDates, with each date at midnight.
	 */
	public List<LocalDateTime> getDeliveryDateTimes() {
		List<LocalDateTime> dates = new ArrayList<>();
		deliveries.forEach(delivery -> {
			if (delivery.getAmount() > 0) {
				dates.add(delivery.getDate().atStartOfDay());
			}
		});
		return dates;
	}

	public final MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	public final MeasurementUnit getQuantityMeasurementUnit() {
		return quantityMeasurementUnit;
	}

	/**
	 * Runs the action only when the predicate accepts this model.
	 */
	public void runIfTrue(Predicate<ConsumableModel> predicate, InvocableMethod<ConsumableModel> action) {
		if (predicate.test(this))
			action.invoke(this);
	}

	/**
	 * Matches the pure pre-dipping type, or the combined dipping type when the detergent usage is
	 * pre-dipping. Models without a usage type never match the combined type.
	 */
	public void runIfPreDipping(InvocableMethod<ConsumableModel> action) {
		if (consumableType.equals(ConsumableTypeEnum.PRE_DIPPING.getConsumableType()) || ((consumableType.equals(ConsumableTypeEnum.PRE_POST_DIPPING.getConsumableType()) && usageTypeCode == DetergentUsageTypeEnum.PRE_DIPPING)))
			action.invoke(this);
	}

	public void runIfPostDipping(InvocableMethod<ConsumableModel> action) {
		if (consumableType.equals(ConsumableTypeEnum.POST_DIPPING.getConsumableType()) || ((consumableType.equals(ConsumableTypeEnum.PRE_POST_DIPPING.getConsumableType()) && usageTypeCode == DetergentUsageTypeEnum.POST_DIPPING)))
			action.invoke(this);
	}

	public void runIfAlkaline(InvocableMethod<ConsumableModel> action) {
		if (consumableType.equals(ConsumableTypeEnum.ALKALINE.getConsumableType()) || ((consumableType.equals(ConsumableTypeEnum.ALKALINE_SANITIZER.getConsumableType()) && usageTypeCode == DetergentUsageTypeEnum.ALKALINE)))
			action.invoke(this);
	}

	/**
	 * Matches the pure acid type, or the acid-sanitizer type when its usage is acid.
	 */
	public void runIfAcid(InvocableMethod<ConsumableModel> action) {
		if (consumableType.equals(ConsumableTypeEnum.ACID.getConsumableType()) || (consumableType.equals(ConsumableTypeEnum.ACID_SANITIZER.getConsumableType()) && usageTypeCode == DetergentUsageTypeEnum.ACID))
			action.invoke(this);
	}

	/**
	 * Sanitizer usage is accepted from either combined type, alkaline or acid.
	 */
	public void runIfSanitizer(InvocableMethod<ConsumableModel> action) {
		if (consumableType.equals(ConsumableTypeEnum.SANITIZER.getConsumableType())
				|| (consumableType.equals(ConsumableTypeEnum.ALKALINE_SANITIZER.getConsumableType()) && usageTypeCode == DetergentUsageTypeEnum.SANITIZER)
				|| (consumableType.equals(ConsumableTypeEnum.ACID_SANITIZER.getConsumableType()) && usageTypeCode == DetergentUsageTypeEnum.SANITIZER))
			action.invoke(this);
	}

	public Integer getUsageStartMonth() {
		return usageStartMonth;
	}

	public Integer getUsageEndMonth() {
		return usageEndMonth;
	}

	public boolean isSingleDelivery() {
		return singleDelivery;
	}
	
	public boolean isMeters() {
		return meters;
	}
	
	public boolean isMultiplyQuantity() {
		return multiplyQuantity;
	}

	public boolean hasWarnSign() {
		return warnSign;
	}
	
	public void setWarnSign(boolean warnSign) {
		this.warnSign = warnSign;
	}

	public boolean isShowQuantityInPackage() {
		return showQuantityInPackage;
	}

	public boolean isDynamicallyAdded() {
		return dynamicallyAdded;
	}

	public ConsumptionUnitEnum getConsumptionIntervalUnit() {
		return consumptionIntervalUnit;
	}

	public MeasurementUnit getConsumptionMeasurementUnit() {
		return consumptionMeasurementUnit;
	}

	public Map<VmsInstanceModel, BigDecimal> getSpongeVmsInstances() {
		return spongeVmsInstances;
	}

	public int getDowntimeDeliveryFrequency() {
		return downtimeDeliveryFrequency;
	}

	public boolean isReplacementKit() {
		return replacementKit;
	}

	public void setReplacementKit(boolean replacementKit) {
		this.replacementKit = replacementKit;
	}

	/**
	 * Sponges and additional articles get report labels from the bundle; every other type uses its
	 * own name in the session's active locale. An additional article with an original consumable
	 * uses a label for that consumable's entity type.
	 */
	public String getConsumableTypeName(ResourceBundle resourceBundle) {
		String result = resourceBundle.getString("consumableReport.additionalConsumable");

		if (consumableType.equals(ConsumableTypeEnum.SPONGES.getConsumableType())) {
			result = resourceBundle.getString("consumableReport.sponges");
		} else if (consumableType.equals(ConsumableTypeEnum.ADDITIONAL.getConsumableType())) {
			// Without an original id, a failed lookup, or an unlisted entity type name, the
			// generic additional-consumable label is kept.
			if (originalConsumableId != null) {
				final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
				Consumable consumable = null;
				try {
					consumable = consumableService.getConsumable(originalConsumableId);
				} catch (ServiceException ex) {
					LOGGER.error(ex.getMessage(), ex);
				}

				if (consumable != null && consumable.getConsumableType() != null && consumable.getConsumableType().getEntityTypeName() != null) {
					switch (consumable.getConsumableType().getEntityTypeName()) {
					case "liner":
						result = resourceBundle.getString("consumableReport.liner");
						break;
					case "cartridge":
						result = resourceBundle.getString("consumableReport.cartridge");
						break;
					case "tube":
						result = resourceBundle.getString("consumableReport.tube");
						break;
					case "filter":
						result = resourceBundle.getString("consumableReport.filter");
						break;
					case "oil":
						result = resourceBundle.getString("consumableReport.oil");
						break;

					case "teatdip":
						result = resourceBundle.getString("consumableReport.teatdip");
						break;
					case "towel":
						result = resourceBundle.getString("consumableReport.udderTowel");
						break;
					case "detergent":
						result = resourceBundle.getString("consumableReport.detergent");
						break;
					default:
						break;
					}
				}
			}

		} else {
			final AsqLocale locale = UserSession.getInstance().getActiveLocale();
			result = consumableType.getName(locale);
		}
		return result;
	}
	
	/**
	 * exchangeInterval is already in hours here, but 0 days still gives 0; a null quantity would
	 * throw when unboxed.
	 */
	private boolean isAdditionalArticleSingleDelivery() {
		// if exchange interval for additional article equals 0 and quantity greater than 0 - then this article is single delivery
		return (exchangeInterval != null && exchangeInterval.intValue() == 0) && quantity > 0;
	}

	/**
	 * Requires the exact same class and compares only consumableType and ordnum, matching
	 * hashCode.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ConsumableModel other = (ConsumableModel) obj;
		return Objects.equals(this.consumableType, other.consumableType) && Objects.equals(this.ordnum, other.ordnum);
	}

	@Override
	public final int hashCode() {
		// Combines the same two fields as equals, so equal models always hash alike.
		int prime = 28;
		int hash = 17;
		hash = prime * hash + Objects.hashCode(this.consumableType);
		hash = prime * hash + Objects.hashCode(this.ordnum);
		return hash;
	}

	@Override
	public final String toString() {
		// Leaves out deliveries, objectId, spongeVmsInstances and the consumption units.
		return "ConsumableModel{" + "name=" + this.name + ", consumableType=" + this.consumableType + ", articleNumber=" + this.articleNumber + ", quantity=" + this.quantity + ", measurementUnit="
				+ this.measurementUnit + ", quantityMeasurementUnit=" + this.quantityMeasurementUnit + ", firstDeliveryDate=" + this.firstDeliveryDate + ", exchangeInterval=" + this.exchangeInterval
				+ ", consumptionIntervalUnit=" + this.consumptionIntervalUnit + ", ordnum=" + this.ordnum + ", usageTypeCode=" + this.usageTypeCode + ", usageStartMonth=" + this.usageStartMonth
				+ ", usageEndMonth=" + this.usageEndMonth + ", singleDelivery=" + singleDelivery + ", meters=" + meters + ", warnSign=" + warnSign + ", totalAmount=" + this.totalAmount + ", calculatedAmount="
				+ this.calculatedAmount + ", quantityInPackage=" + this.quantityInPackage + ", firstYearOnly=" + this.firstYearOnly + ", replacementKit=" + this.replacementKit + ", dynamicallyAdded=" + this.dynamicallyAdded
				+ ", originalConsumableId=" + this.originalConsumableId + '}';
	}
}
