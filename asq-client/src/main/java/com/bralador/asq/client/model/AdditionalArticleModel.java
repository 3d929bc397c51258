/*
 * Wraps one extra quotation line (a part, consumable, advisory, digital or contract service) as a
 * serializable model. Constructors copy the stored AdditionalArticle row into fields, and create()
 * or update() write the fields back. calculateTotalQuantity derives totalQuantity from the
 * quantity, the delivery settings and the contract end date, choosing the rule by the entity type
 * name. getTotalSum multiplies the price by that cached value, so it is only as current as the
 * last calculation. The discount and interest sums recalculate first, then apply the rate for the
 * line's discount/interest category; for consumables in a MilkingQuotation that category comes
 * from a ConsumableService lookup.
 */
package com.bralador.asq.client.model;

import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.CIP_CLEANING;
import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.CONSUMABLES;
import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.LINERS;
import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.MILK_FILTERS;
import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.OIL;
import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.PARTS;
import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.TUBES;
import static com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum.UDDER_HYGIENE;
import static com.bralador.asq.client.util.Utils.getVmsContractEndDate;
import static com.bralador.asq.utils.TemporalUtils.asDate;
import static com.bralador.asq.utils.TemporalUtils.asLocalDate;
import static com.bralador.asq.utils.TemporalUtils.asLocalDateTime;
import static com.bralador.asq.utils.TemporalUtils.daysBetween;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.ObjectUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Equality and hashing use only id, entityId and created, so two unsaved models with a null id and
 * the same entityId still differ by their creation time; getIndex relies on this through indexOf.
 */
@Slf4j
@EqualsAndHashCode(of = {"id", "entityId", "created"})
public class AdditionalArticleModel implements Serializable {

	private static final long serialVersionUID = -6496565602336838675L;

	// Fixed by the constructor; the no-argument constructor leaves quotation and group null, so
	// create(), update(), calculateTotalQuantity and getIndex need a model built with a quotation.
	private final QuotationModel quotation;

	private final GroupModel    group;
	// Filled by getAdvisoryTechnicalServiceQuantity with one generated visit per delivery;
	// transient, so readObject recreates it because the field initializer does not run on
	// deserialization.
	private transient List<VisitModel> visits = new ArrayList<>();

	private EntityType        entityType;
	// Backing row: update() writes the fields into it, while create() builds a separate new row.
	private AdditionalArticle entity;

	private Long          id;
	private Long          entityId;
	private String        articleNumber;
	private String        articleName;
	// The zero defaults hold only for new articles; the entity constructors overwrite them with
	// whatever the row holds, null included.
	private Long          articleQuantity = 0L;
	private BigDecimal    articlePrice    = BigDecimal.ZERO;
	private Long          deliveryInterval = 0L;
	// Comma-separated integers parsed in calculateTotalQuantity; a 0 among them makes the quantity
	// depend on deliveryDate being set.
	private String        deliveryVisits;

	private String shortName;

	// Compared with the day, hour and month unit ids of FrequencyUnits; null means a single
	// delivery in the advisory quantity rule.
	private Long          frequencyUnitId;
	private LocalDate     deliveryDate;
	private LocalDateTime created;
	private LocalDateTime updated;
	private Long          originalEntityId;
	private boolean       applyDiscount;
	private boolean       applyInterest;
	private boolean       systemDealerPrice;
	private boolean       deleted;
	// Cached result of the last calculateTotalQuantity call, reset to 0 at the start of each call.
	private Long          totalQuantity = 0L;

	// Transient, so it is null again after deserialization.
	private transient Part predefinedService;

	private Integer countVisits;

	public AdditionalArticleModel() {
		this.quotation = null;
		this.group = null;
	}

	// When the row has a group id, the group is loaded through GroupService; a ServiceException is
	// only logged at debug level and the group stays null. With a null entity only created is set.
	public AdditionalArticleModel(final QuotationModel quotation, final AdditionalArticle entity) {
		this.quotation = quotation;
		this.entity = entity;
		GroupModel groupModel = null;

		if (entity != null) {
			this.id = entity.getId();
			this.entityType = entity.getEntityType();
			this.entityId = entity.getEntityId();
			this.articleNumber = entity.getArticleNumber();
			this.articleName = entity.getArticleName();
			this.articlePrice = entity.getArticlePrice();
			this.articleQuantity = entity.getArticleQuantity();
			this.deliveryInterval = entity.getDeliveryInterval();
			this.deliveryVisits = entity.getDeliveryVisits();
			this.frequencyUnitId = entity.getFrequencyUnitId();
			this.deliveryDate = asLocalDate(entity.getDeliveryDate());
			this.shortName = entity.getShortName();
			this.originalEntityId = entity.getOriginalEntityId();
			this.applyDiscount = entity.isApplyDiscount();
			this.applyInterest = entity.isApplyInterest();
			this.systemDealerPrice = entity.isSystemDealerPrice();
			this.countVisits = entity.getCountVisits();
			this.created = asLocalDateTime(entity.getCreated());
			this.updated = asLocalDateTime(entity.getUpdated());

			if (entity.getGroupId() != null) {
				GroupService groupService = ApplicationContext.getBean(GroupService.class);
				try {
					Grouping grouping = groupService.getGrouping(entity.getGroupId());
					// The group model starts with an empty list; it is not filled here.
					groupModel = new GroupModel(grouping, new ArrayList<>());
				} catch (ServiceException ex) {
					log.debug(ex.getMessage(), ex);
				}
			}
		} else {
			// A new article gets the current time, which also makes it distinct under equals.
			this.created = LocalDateTime.now();
		}

		// Assigned once after the lookup because the final field cannot be set inside the try
		// block.
		group = groupModel;
	}

	// Same field copy as the constructor above, but the caller supplies the group, so no service
	// lookup happens.
	public AdditionalArticleModel(final QuotationModel quotation, final AdditionalArticle entity, final GroupModel group) {
		this.quotation = quotation;
		this.entity = entity;
		this.group = group;

		if (entity != null) {
			this.id = entity.getId();
			this.entityType = entity.getEntityType();
			this.entityId = entity.getEntityId();
			this.articleNumber = entity.getArticleNumber();
			this.articleName = entity.getArticleName();
			this.articlePrice = entity.getArticlePrice();
			this.articleQuantity = entity.getArticleQuantity();
			this.deliveryInterval = entity.getDeliveryInterval();
			this.deliveryVisits = entity.getDeliveryVisits();
			this.frequencyUnitId = entity.getFrequencyUnitId();
			this.deliveryDate = asLocalDate(entity.getDeliveryDate());
			this.shortName = entity.getShortName();
			this.originalEntityId = entity.getOriginalEntityId();
			this.applyDiscount = entity.isApplyDiscount();
			this.applyInterest = entity.isApplyInterest();
			this.systemDealerPrice = entity.isSystemDealerPrice();
			this.countVisits = entity.getCountVisits();
			this.created = asLocalDateTime(entity.getCreated());
			this.updated = asLocalDateTime(entity.getUpdated());
		} else {
			this.created = LocalDateTime.now();
		}
	}

	/**
	 * Create a new additional article.
	 *
	 * @param quotation         The {@code QuotationModel} corresponding to this additional article.
	 * @param predefinedService The {@code Part} assigned to this additional article.
	 * @param entityType        The {@code EntityType} assigned to this additional article.
	 */
	public AdditionalArticleModel(final QuotationModel quotation, final Part predefinedService, final EntityType entityType) {
		// Builds a new article from a catalogue part; group stays null.
		this.quotation = quotation;
		this.group = null;

		this.predefinedService = predefinedService;
		this.entityType = entityType;
		this.created = LocalDateTime.now();

		// Setting entityId from the part makes the isPredefined... checks true for this model.
		this.entityId = predefinedService.getPartId();
		this.articleName = predefinedService.getName();
		this.articleNumber = predefinedService.getPartArticleNumber();

		// With no price for the part in the quotation, articlePrice keeps its zero default.
		final Price price = quotation.getPartPrice(predefinedService.getPartId());
		if (price != null) {
			articlePrice = price.getPriceValue();
		}

		this.shortName = predefinedService.getShortName();

		// The row is built at once so later update() calls write into it; entityType must be
		// non-null here because create() reads its id.
		this.entity = create();
	}

	/**
	 * @return the quotation
	 */
	public final QuotationModel getQuotation() {
		return quotation;
	}

	/**
	 * @return the group
	 */
	public final GroupModel getGroup() {
		return group;
	}

	/**
	 * @return the entity
	 */
	public final AdditionalArticle getEntity() {
		return entity;
	}

	/**
	 * @param entity the entity to set
	 */
	public final void setEntity(final AdditionalArticle entity) {
		this.entity = entity;
	}

	/**
	 * @return the id
	 */
	public final Long getId() {
		return id;
	}

	/**
	 * @return the entityType
	 */
	public final EntityType getEntityType() {
		return entityType;
	}

	/**
	 * @param entityType the entityType to set
	 */
	public final void setEntityType(final EntityType entityType) {
		this.entityType = entityType;
	}

	/**
	 * @param id the id to set
	 */
	public final void setId(final Long id) {
		this.id = id;
	}

	/**
	 * @return the entityId
	 */
	public final Long getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public final void setEntityId(final Long entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the articleNumber
	 */
	public final String getArticleNumber() {
		return articleNumber;
	}

	/**
	 * @param articleNumber the articleNumber to set
	 */
	public final void setArticleNumber(final String articleNumber) {
		this.articleNumber = articleNumber;
	}

	/**
	 * @return the articleName
	 */
	public final String getArticleName() {
		return articleName;
	}

	/**
	 * @param articleName the articleName to set
	 */
	public final void setArticleName(final String articleName) {
		this.articleName = articleName;
	}

	public Long getArticleQuantity() {
		return articleQuantity;
	}

	/**
	 * @param articleQuantity the articleQuantity to set
	 */
	public final void setArticleQuantity(final Long articleQuantity) {
		this.articleQuantity = articleQuantity;
	}

	/**
	 * @return the articlePrice
	 */
	public BigDecimal getArticlePrice() {
		return articlePrice;
	}

	/**
	 * @param articlePrice the articlePrice to set
	 */
	public final void setArticlePrice(final BigDecimal articlePrice) {
		this.articlePrice = articlePrice;
	}

	/**
	 * @return the deliveryInterval
	 */
	public final Long getDeliveryInterval() {
		return deliveryInterval;
	}

	/**
	 * @param deliveryInterval the deliveryInterval to set
	 */
	public final void setDeliveryInterval(final Long deliveryInterval) {
		this.deliveryInterval = deliveryInterval;
	}

	/**
	 * @return the deliveryVisits
	 */
	public final String getDeliveryVisits() {
		return deliveryVisits;
	}

	/**
	 * @param deliveryVisits the deliveryVisits to set
	 */
	public final void setDeliveryVisits(final String deliveryVisits) {
		this.deliveryVisits = deliveryVisits;
	}

	/**
	 * @return the deliveryDate
	 */
	public final LocalDate getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * @param deliveryDate the deliveryDate to set
	 */
	public final void setDeliveryDate(final LocalDate deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	/**
	 * @return the created
	 */
	public final LocalDateTime getCreated() {
		return created;
	}

	/**
	 * @param created the created to set
	 */
	public final void setCreated(final LocalDateTime created) {
		this.created = created;
	}

	/**
	 * @return the updated
	 */
	public final LocalDateTime getUpdated() {
		return updated;
	}

	/**
	 * @param updated the updated to set
	 */
	public final void setUpdated(final LocalDateTime updated) {
		this.updated = updated;
	}

	/**
	 * @return the originalEntityId
	 */
	public Long getOriginalEntityId() {
		return originalEntityId;
	}

	/**
	 * @param originalEntityId the originalEntityId to set
	 */
	public void setOriginalEntityId(Long originalEntityId) {
		this.originalEntityId = originalEntityId;
	}

	public boolean isApplyDiscount() {
		return applyDiscount;
	}

	public void setApplyDiscount(boolean applyDiscount) {
		this.applyDiscount = applyDiscount;
	}

	public boolean isApplyInterest() {
		return applyInterest;
	}

	public void setApplyInterest(boolean applyInterest) {
		this.applyInterest = applyInterest;
	}

	public boolean isSystemDealerPrice() {
		return systemDealerPrice;
	}

	public void setSystemDealerPrice(boolean systemDealerPrice) {
		this.systemDealerPrice = systemDealerPrice;
	}

	/**
	 * @return the deleted
	 */
	public final boolean isDeleted() {
		return deleted;
	}

	/**
	 * @param deleted the deleted to set
	 */
	public final void setDeleted(final boolean deleted) {
		this.deleted = deleted;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Long getFrequencyUnitId() {
		return frequencyUnitId;
	}

	public void setFrequencyUnitId(Long frequencyUnitId) {
		this.frequencyUnitId = frequencyUnitId;
	}

	// Builds a fresh row from the current fields; id, created, updated and deleted are not copied,
	// and quotation and entityType must be non-null.
	public final AdditionalArticle create() {
		AdditionalArticle additionalArticle = new AdditionalArticle();
		additionalArticle.setQuotationId(quotation.getId());
		additionalArticle.setGroupId(group != null ? group.getId() : null);
		additionalArticle.setEntityTypeId(entityType.getId());
		additionalArticle.setEntityId(entityId);
		additionalArticle.setArticleNumber(articleNumber);
		additionalArticle.setArticleName(articleName);
		additionalArticle.setArticleQuantity(articleQuantity);
		additionalArticle.setArticlePrice(articlePrice);
		additionalArticle.setDeliveryInterval(deliveryInterval);
		additionalArticle.setDeliveryVisits(deliveryVisits);
		additionalArticle.setFrequencyUnitId(frequencyUnitId);
		additionalArticle.setDeliveryDate(asDate(deliveryDate));
		additionalArticle.setShortName(shortName);
		additionalArticle.setOriginalEntityId(originalEntityId);
		additionalArticle.setApplyDiscount(applyDiscount);
		additionalArticle.setApplyInterest(applyInterest);
		additionalArticle.setSystemDealerPrice(systemDealerPrice);
		additionalArticle.setCountVisits(countVisits);

		return additionalArticle;
	}

	// Writes the current fields into the existing row and returns it; without a row it returns a
	// new one from create(), which is not stored in entity.
	public final AdditionalArticle update() {
		if (entity != null) {
			entity.setQuotationId(quotation.getId());
			entity.setGroupId(group != null ? group.getId() : null);
			entity.setEntityTypeId(entityType.getId());
			entity.setEntityId(entityId);
			entity.setArticleNumber(articleNumber);
			entity.setArticleName(articleName);
			entity.setArticleQuantity(articleQuantity);
			entity.setArticlePrice(articlePrice);
			entity.setDeliveryInterval(deliveryInterval);
			entity.setDeliveryVisits(deliveryVisits);
			entity.setFrequencyUnitId(frequencyUnitId);
			entity.setDeliveryDate(asDate(deliveryDate));
			entity.setShortName(shortName);
			entity.setOriginalEntityId(originalEntityId);
			entity.setApplyDiscount(applyDiscount);
			entity.setApplyInterest(applyInterest);
			entity.setSystemDealerPrice(systemDealerPrice);
			entity.setCountVisits(countVisits);
		} else {
			return create();
		}

		return entity;
	}

	// Recomputes totalQuantity from the current fields and stores it; getTotalSum and the discount
	// and interest sums read the stored value.
	public void calculateTotalQuantity() {
		log.debug("calling calculateTotalQuantity({})...", this);

		List<Integer> visitIntervals = new ArrayList<>();
		// Each token goes to Integer.parseInt, which does not trim, so "1,2" parses while "1, 2"
		// throws NumberFormatException.
		if (StringUtils.isNotBlank(deliveryVisits)) {
			String[] strIds = deliveryVisits.split(",");
			for (String selectedVisit : strIds) {
				visitIntervals.add(Integer.parseInt(selectedVisit));
			}
		}
		this.totalQuantity = 0L;

		// Quantity stays 0 when the article quantity is null, when the visit list contains 0 and
		// no delivery date is set, or when there is no visit list, the interval is exactly 0 and
		// no delivery date is set; a null interval does not count as 0 here.
		boolean dateNotSet = false;
		if (articleQuantity == null) {
			dateNotSet = true;
		} else if (!visitIntervals.isEmpty()) {
			if (visitIntervals.contains(0) && deliveryDate == null) {
				dateNotSet = true;
			}
		} else if (Long.valueOf(0).equals(deliveryInterval) && deliveryDate == null) {
			dateNotSet = true;
		}

		if (dateNotSet) {
			log.debug("Article quantity is not set or one-time delivery selected and delivery date is not set.");
		} else {
			// Default result for AdvisoryContractService, unknown types, and DigitalService when
			// the feature flag is off.
			totalQuantity = articleQuantity;

			switch (entityType.getType()) {
				case "Part":
					totalQuantity = getPartQuantity();
					break;
				case "AdvisoryTechnicalService":
					totalQuantity = getAdvisoryTechnicalServiceQuantity(articleQuantity);
					break;
				case "DigitalService":
					AsqConfiguration asqConfiguration = ApplicationContext.getBean(AsqConfiguration.class);
					// Digital services use the advisory visit schedule only when the configuration
					// flag is on.
					if (asqConfiguration.isShowFrmFeature()) {
						totalQuantity = getAdvisoryTechnicalServiceQuantity(articleQuantity);
					}
					break;
				case "Consumable":
					// Non-voluntary quotations use their own contract end date; voluntary ones
					// derive it from the VMS instances.
					if (!quotation.isVoluntary()) {
						totalQuantity = getConsumableQuantity(quotation.getContractEndDate());
					} else {
						LocalDate contractEndDate = getVmsContractEndDate(quotation.getVmsInstances());
						totalQuantity = getConsumableQuantity(contractEndDate);
					}
					break;
				case "AdvisoryContractService":
				default:
					break;
			}
		}

		log.debug("totalQuantity after calculation = {}", totalQuantity);
	}

	// Result is the number of visit tasks from the quotation calculator times the article
	// quantity, e.g. 4 tasks × 3 = 12. On a ServiceException it logs the cause's message, or the
	// exception's own if there is no cause, and returns 0.
	private Long getPartQuantity() {
		try {
			QuotationCalculator calculator = this.quotation.getCalculator();
			int taskCount = calculator.calculateVisitTasks(this);
			return taskCount * articleQuantity;
		} catch (ServiceException ex) {
			String exceptionMessage;
			if (ex.getCause() != null) {
				exceptionMessage = ex.getCause().getMessage();
			} else {
				exceptionMessage = ex.getMessage();
			}
			log.error("Exception in calculateTotalQuantity:\nException: {}\nAdditional article details: {}", exceptionMessage, this);
			log.debug(exceptionMessage, ex);
		}

		return 0L;
	}

	// The quantity argument is the amount per delivery; the local articleQuantity shadows the
	// field. visits is cleared first so repeated calls do not add up visits.
	public Long getAdvisoryTechnicalServiceQuantity(final Long quantity) {
		long articleQuantity = 0;

		visits.clear();

		if (frequencyUnitId == null) {
			// One time delivery
			articleQuantity = quantity;

			if (articleQuantity > 0) {
				visits.add(createVisit(deliveryDate));
			}
		} else {
			// deliveryInterval must be non-null whenever frequencyUnitId is set, since it is
			// unboxed here; a zero or negative interval yields 0.
			if (deliveryInterval > 0) {
				LocalDate contractEndDate;
				BigDecimal hoursPerDay;
				// Voluntary milking contracts refresh the calculator before reading its end date
				// and use pump operation hours; other milking contracts use the quotation end date
				// and operation hours; any other quotation counts 24 hours a day.
				if (quotation instanceof MilkingQuotation) {
					MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;

					if (milkingQuotation.isVoluntary()) {
						// it is voluntary contract;
						MilkingCalculator calculator = (MilkingCalculator) milkingQuotation.getCalculator();
						calculator.actualizeQuotationParameters();
						contractEndDate = calculator.getContractEndDate();
						hoursPerDay = milkingQuotation.getLengthOfPumpOperationHoursDay();
					} else {
						// simple contract (not voluntary)
						contractEndDate = quotation.getContractEndDate();
						hoursPerDay = milkingQuotation.lengthOfOperationHoursDay();
					}
				} else {
					contractEndDate = quotation.getContractEndDate();
					hoursPerDay = BigDecimal.valueOf(24);
				}

				// Converts the interval to days: day units as given, hours divided by hours per
				// day and floored (100 h at 24 h/day = 4.17, so 4 days; 12 h gives 0), months as
				// 30 days each; an unknown unit or zero hours per day gives 0.
				long visitFrequencyDays = 0;
				if (ObjectUtils.isEqual(FrequencyUnits.getInstance().getDayUnit().getId(), frequencyUnitId)) {
					visitFrequencyDays = deliveryInterval;
				} else if (ObjectUtils.isEqual(FrequencyUnits.getInstance().getHourUnit().getId(), frequencyUnitId)) {
					BigDecimal visitFrequencyHours = BigDecimal.valueOf(deliveryInterval);
					visitFrequencyDays = NumericUtils.areBigDecimalsEqual(hoursPerDay, BigDecimal.ZERO) ? 0
							: visitFrequencyHours.divide(hoursPerDay, MathContext.DECIMAL64).setScale(0, RoundingMode.DOWN).longValue();
				} else if (ObjectUtils.isEqual(FrequencyUnits.getInstance().getMonthUnit().getId(), frequencyUnitId)) {
					visitFrequencyDays = 30 * deliveryInterval;
				}

				LocalDate currentDeliveryDate = deliveryDate;
				// The positive-frequency check keeps the loop from running forever. Dates run
				// inclusive of the end date: start on the 1st, every 10 days, end on the 21st
				// gives visits on the 1st, 11th and 21st, so 3 × quantity.
				if ((currentDeliveryDate != null) && (visitFrequencyDays > 0) && (quantity > 0) && (contractEndDate != null)) {
					while (currentDeliveryDate.isBefore(contractEndDate) || currentDeliveryDate.isEqual(contractEndDate)) {
						visits.add(createVisit(currentDeliveryDate));
						articleQuantity += quantity;
						currentDeliveryDate = currentDeliveryDate.plusDays(visitFrequencyDays);
					}
				}
			}
		}

		return articleQuantity;
	}

	// Builds an unsaved visit for display; the visit type name falls back to articleName when
	// shortName is empty.
	private VisitModel createVisit(final LocalDate visitDate) {
		VisitModel visitModel = new VisitModel();
		visitModel.setVisitDate(visitDate);
		visitModel.setNotes(articleName);
		VisitType visitType = new VisitType();
		visitType.setName(StringUtils.isEmpty(shortName) ? articleName : shortName);
		visitType.setVisitFrequency(NumericUtils.getInt(deliveryInterval));
		visitType.setVisitFrequencyUnitId(frequencyUnitId);
		visitModel.setVisitType(visitType);
		return visitModel;
	}

	// Deliveries = daysBetween(deliveryDate, end) ÷ interval, rounded up, times the article
	// quantity: 100 days at 30 gives 3.33, so 4 deliveries, and 60 days gives exactly 2. When the
	// interval is null or not positive, or the end date is null, the article quantity is returned
	// unchanged.
	private Long getConsumableQuantity(final LocalDate contractEndDate) {
		Long totalConsumableQuantity = articleQuantity;

		if ((deliveryInterval != null) && (deliveryInterval > 0) && (contractEndDate != null)) {
			BigDecimal days = new BigDecimal(daysBetween(deliveryDate, contractEndDate));

			// When days equal the interval the quotient is exactly 1, giving one delivery.
			if (days.compareTo(BigDecimal.valueOf(deliveryInterval)) == 0) {
				totalConsumableQuantity = days.divide(BigDecimal.valueOf(deliveryInterval), MathContext.DECIMAL64).setScale(2, RoundingMode.DOWN).longValue();
			} else {
				totalConsumableQuantity = days.divide(BigDecimal.valueOf(deliveryInterval), MathContext.DECIMAL64).setScale(0, RoundingMode.UP).longValue();
			}

			totalConsumableQuantity = totalConsumableQuantity * articleQuantity;
		}

		return totalConsumableQuantity;
	}

	// Returns the cached value without recalculating.
	public Long getTotalQuantity() {
		return totalQuantity;
	}

	// Price times the last computed total quantity, e.g. 12.50 × 4 = 50.00; a null price gives
	// zero.
	public BigDecimal getTotalSum() {
		if (articlePrice == null) {
			return BigDecimal.ZERO;
		}
		return articlePrice.multiply(BigDecimal.valueOf(totalQuantity), MathContext.DECIMAL64);
	}

	// Position of this model in the quotation list for its type; indexOf uses equals on id,
	// entityId and created and gives -1 when absent. Service types cast the quotation to
	// MilkingQuotation and return 0 for predefined entries.
	public int getIndex() {
		switch (entityType.getType()) {
			case "Part":
			case "Consumable":
				return quotation.getAdditionalArticles().indexOf(this);
			case "AdvisoryTechnicalService":
			case "DigitalService":
				return ((entityId == null) ? getMilkingQuotation().getAdditionalAdvisoryServices().indexOf(this) : 0);
			case "AdvisoryContractService":
				return ((entityId == null) ? getMilkingQuotation().getAdditionalPartAdvisoryContractServices().indexOf(this) : 0);
			default:
				break;
		}

		return 0;
	}

	private MilkingQuotation getMilkingQuotation() {
		return ((MilkingQuotation) quotation);
	}

	// Restores the transient visits list, which would otherwise be null after deserialization.
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		visits = new ArrayList<>();
	}

	// Each type check below needs a non-null entityType; "predefined" means entityId is set.
	public boolean isAdvisoryService() {
		return entityType.getType().equals("AdvisoryTechnicalService");
	}

	public boolean isPredefinedAdvisoryTechnicalService() {
		return (entityId != null) && entityType.getType().equals("AdvisoryTechnicalService");
	}

	public boolean isPredefinedAdvisoryContractService() {
		return (entityId != null) && entityType.getType().equals("AdvisoryContractService");
	}

	public boolean isDigitalService() {
		return entityType.getType().equals("DigitalService");
	}

	public boolean isPredefinedDigitalService() {
		return (entityId != null) && entityType.getType().equals("DigitalService");
	}

	/**
	 * Get the current predefined service.
	 *
	 * @return The {@code Part} corresponding to this additional article.
	 */
	public Part getPredefinedService() {
		return predefinedService;
	}

	/**
	 * Set the current predefined service.
	 */
	public void setPredefinedService(Part predefinedService) {
		this.predefinedService = predefinedService;
	}

	public Integer getCountVisits() {
		return countVisits;
	}

	public void setCountVisits(Integer countVisits) {
		this.countVisits = countVisits;
	}

	public List<VisitModel> getVisits() {
		return visits;
	}

	// Only for lines with originalEntityId and applyDiscount set. It recalculates quantity, takes
	// the sum with interest and applies the discount as a percentage, e.g. 200 with 5 gives 10.
	// Types without a category leave the discount null, giving zero.
	public BigDecimal getDiscountSum() {
		BigDecimal discountSum = BigDecimal.ZERO;
		if ((originalEntityId != null) && applyDiscount) {
			calculateTotalQuantity();
			BigDecimal totalSum = getTotalSumWithInterest();
			BigDecimal discount = null;
			switch (entityType.getType()) {
				case "Part":
					discount = quotation.getDiscountInterest(PARTS).getDiscount();
					break;
				case "Consumable":
					// In a milking quotation the consumable's type name picks the category; a
					// failed lookup or unmatched name leaves the discount null. Other quotations
					// use the general consumables rate.
					if (quotation instanceof MilkingQuotation) {
						ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
						Consumable consumable = null;
						try {
							consumable = consumableService.getConsumable(originalEntityId);
						} catch (ServiceException ex) {
							log.error(ex.getMessage(), ex);
						}
						if (consumable != null && consumable.getConsumableType() != null && consumable.getConsumableType().getEntityTypeName() != null) {
							switch (consumable.getConsumableType().getEntityTypeName()) {
								case "liner":
								case "cartridge":
									discount = quotation.getDiscountInterest(LINERS).getDiscount();
									break;
								case "tube":
									discount = quotation.getDiscountInterest(TUBES).getDiscount();
									break;
								case "filter":
									discount = quotation.getDiscountInterest(MILK_FILTERS).getDiscount();
									break;
								case "oil":
									discount = quotation.getDiscountInterest(OIL).getDiscount();
									break;
								case "teatdip":
								case "towel":
									discount = quotation.getDiscountInterest(UDDER_HYGIENE).getDiscount();
									break;
								case "detergent":
									discount = quotation.getDiscountInterest(CIP_CLEANING).getDiscount();
									break;
								default:
									break;
							}
						}
						break;
					} else {
						discount = quotation.getDiscountInterest(CONSUMABLES).getDiscount();
						break;
					}
				default:
					break;
			}
			if (discount != null) {
				discountSum = totalSum.multiply(discount, MathContext.DECIMAL64).divide(BigDecimal.valueOf(100), MathContext.DECIMAL64);
			}
		}
		return discountSum;
	}

	// With originalEntityId and applyInterest set, it recalculates quantity and lets the quotation
	// calculator add interest for the line's category; otherwise it returns the plain total from
	// the cached quantity.
	public BigDecimal getTotalSumWithInterest() {
		if ((originalEntityId != null) && applyInterest) {
			calculateTotalQuantity();
			return calculateSumWithInterestByEntityType();
		}
		return getTotalSum();
	}

	// Only parts and consumables carry interest; any other type with applyInterest set yields
	// zero.
	private BigDecimal calculateSumWithInterestByEntityType() {
		switch (entityType.getType()) {
			case "Part":
				return calculateSumWithInterest(PARTS);
			case "Consumable":
				return calculateSumWithInterestByConsumableEntityType();
			default:
				return BigDecimal.ZERO;
		}
	}

	// A milking quotation with a typed consumable maps the type name to a category, and an
	// unmatched name yields zero; without a typed consumable, or outside milking quotations, the
	// general consumables category applies.
	private BigDecimal calculateSumWithInterestByConsumableEntityType() {
		if (quotation instanceof MilkingQuotation) {
			Consumable consumable = getConsumable();
			if (isConsumableWithEntityType(consumable)) {
				String entityTypeName = consumable.getConsumableType().getEntityTypeName();
				switch (entityTypeName) {
					case "liner":
					case "cartridge":
						return calculateSumWithInterest(LINERS);
					case "tube":
						return calculateSumWithInterest(TUBES);
					case "filter":
						return calculateSumWithInterest(MILK_FILTERS);
					case "oil":
						return calculateSumWithInterest(OIL);
					case "teatdip":
					case "towel":
						return calculateSumWithInterest(UDDER_HYGIENE);
					case "detergent":
						return calculateSumWithInterest(CIP_CLEANING);
					default:
						return BigDecimal.ZERO;
				}
			}
		}
		return calculateSumWithInterest(CONSUMABLES);
	}

	// The calculator receives the plain total, so calculateTotalQuantity must have run first.
	private BigDecimal calculateSumWithInterest(DiscountInterestTypeEnum discountInterestTypeEnum) {
		return quotation.getCalculator().calculateSumWithInterest(discountInterestTypeEnum, getTotalSum());
	}

	private boolean isConsumableWithEntityType(Consumable consumable) {
		return consumable != null && consumable.getConsumableType() != null && consumable.getConsumableType().getEntityTypeName() != null;
	}

	// Loads the consumable by originalEntityId; a ServiceException is logged and null returned.
	private Consumable getConsumable() {
		ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
		Consumable consumable = null;
		try {
			consumable = consumableService.getConsumable(originalEntityId);
		} catch (ServiceException exception) {
			log.error(exception.getMessage(), exception);
		}
		return consumable;
	}

	// Related objects appear only as ids, with "#NULL#" for missing ones; calculateTotalQuantity
	// and getPartQuantity log this text.
	@Override
	public String toString() {
		return String.format(
				"AdditionalArticleModel [id=%s, quotationId=%s, groupId=%s, entityType=%s, entityId=%s, articleNumber=%s, articleName=%s, articleQuantity=%s, articlePrice=%s, deliveryInterval=%s, "
						+ "deliveryVisits=%s, frequencyUnitId=%s, deliveryDate=%s, shortName=%s, created=%s, updated=%s, originalEntityId=%s, applyDiscount=%s, applyInterest=%s, systemDealerPrice=%s, "
						+ "countVisits=%s]", id, quotation != null ? quotation.getId() : "#NULL#", group != null ? group.getId() : "#NULL#", entityType != null ? entityType.getId() : "#NULL#",
				entityId, articleNumber, articleName, articleQuantity, articlePrice, deliveryInterval, deliveryVisits, frequencyUnitId, deliveryDate, shortName, created, updated,
				originalEntityId, applyDiscount, applyInterest, systemDealerPrice, countVisits);
	}

}
