/*
 * Imports dealer prices from the first sheet of an XLSX workbook, then imports custom additional
 * article prices from a second sheet found by its localized name. doImportFile first maps every
 * known consumable and part article number to its entity ids. It then turns each priced row whose
 * number is in that map into one Price per matching entity, and saves the whole batch through a
 * fresh PriceService. Only after that does it evict the price caches and handle the additional
 * article sheet. Outcome and warnings go into importResult, and labels come from resourceBundle,
 * both inherited from FileImporter.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.util.PoiHelper;
import com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.enumeration.PriceType;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;

@Slf4j
public class PriceImporter extends FileImporter {

  /**
   * Null marker returned for rows that yield no additional article; the stream in
   * getImportedCustomAdditionalArticles filters these out.
   */
  public static final CustomAdditionalArticle EMPTY_CUSTOM_ADDITIONAL_ARTICLE = null;
  /**
   * Null marker for an entity type name that matches neither the consumable nor the part type.
   */
  public static final EntityType EMPTY_ENTITY_TYPE = null;
  /**
   * Substituted for a null string cell so that the isEmpty checks in
   * isRequiredCreationOfAdditionalArticle never see null.
   */
  private static final String EMPTY_CELL_VALUE = "";

  private final ExternalDealershipPriceVersionService externalDealershipPriceVersionService;
  private final UserService userService;
  private final ConsumableService consumableService;
  private final PartService partService;
  /**
   * Resolves the "Consumable" and "Part" entity types whose ids are stamped on each imported
   * price.
   */
  private final transient EntityTypeService entityTypeService;
  private final CustomAdditionalArticleService customAdditionalArticleService;

  /**
   * The caller supplies the file and two services, and the other four services are fetched from
   * ApplicationContext at construction time.
   */
  public PriceImporter(File file, ExternalDealershipPriceVersionService externalDealershipPriceVersionService, UserService userService) {
    super(file);
    this.externalDealershipPriceVersionService = externalDealershipPriceVersionService;
    this.userService = userService;
    this.consumableService = ApplicationContext.getBean(ConsumableService.class);
    this.partService = ApplicationContext.getBean(PartService.class);
    this.entityTypeService = ApplicationContext.getBean(EntityTypeService.class);
    this.customAdditionalArticleService = ApplicationContext.getBean(CustomAdditionalArticleService.class);
  }

  @Override
  protected void doValidation() {
    // No checks run before import, so validation always reports success.
    validationResult.setSuccessful(true);
  }

  /**
   * Both price caches are emptied so that later lookups see the newly saved dealer prices.
   */
  @Caching(evict = {@CacheEvict(value = "pricesAll", allEntries = true), @CacheEvict(value = "pricesByArticle", allEntries = true)})
  @Override
  protected void doImportFile() {
    try (FileInputStream fis = new FileInputStream(file)) {
      try (Workbook workbook = new XSSFWorkbook(fis)) {
        Sheet sheet = workbook.getSheetAt(0);
        log.debug("doImportFile() Sheet: {}", sheet.getSheetName());
        List<Price> prices = new ArrayList<>();
        // New prices start at midnight today, and endDate is midnight of the previous day; endDate
        // is passed to saveDealerPrices together with the batch.
        LocalDateTime startOfToday = LocalDate.now().atStartOfDay();
        Timestamp startDate = Timestamp.valueOf(startOfToday);
        Timestamp endDate = Timestamp.valueOf(startOfToday.minusDays(1));

        EntityType consumableEntityType = entityTypeService.getEntityTypeByType("Consumable");
        Long consumableEntityTypeId = consumableEntityType.getId();
        EntityType partEntityType = entityTypeService.getEntityTypeByType("Part");
        Long partEntityTypeId = partEntityType.getId();

        // One article number can map to several entities; if a consumable and a part share a
        // number, a single row produces two Price objects.
        Map<String, List<Article>> articleMap = new HashMap<>();
        List<Consumable> consumables = consumableService.getConsumables();
        for (Consumable consumable : consumables) {
          addArticleToMap(articleMap, consumable.getConsumableArticleNumber(), consumableEntityTypeId, consumable.getConsumableId());
        }
        List<Part> parts = partService.getParts();
        for (Part part : parts) {
          addArticleToMap(articleMap, part.getPartArticleNumber(), partEntityTypeId, part.getPartId());
        }

        // Rows with a missing or blank dealer price cell are skipped. A false result from
        // processRow ends the import at once, before anything is saved, and the return inside the
        // try also skips the success flag at the end.
        boolean isInvalidNumberFormat = false;
        for (Row row : sheet) {
          log.debug("doImportFile() Rownum: {}", row.getRowNum());
          if (isHeaderRow(row)) {
            continue;
          }
          Cell dealerPriceCell = row.getCell(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex());
          if (dealerPriceCell != null && !StringUtils.isEmpty(dealerPriceCell.toString())) {
            isInvalidNumberFormat = !processRow(row, dealerPriceCell, startDate, prices, articleMap);
            if (isInvalidNumberFormat) return;
          }
        }

        log.debug("{} prices will be saved.", prices.size());
        for (Price price : prices) {
          log.debug("Price: {}", price);
        }

        // The service is created directly rather than fetched from ApplicationContext like the
        // other services.
        PriceService priceService = new PriceService();
        // Saving happens only after every row has been read, so an aborted scan saves no prices.
        priceService.saveDealerPrices(prices, endDate);
        int updatedCount = priceService.adjustPriceStartDates();
        log.debug("{} records were updated with start date 1970-01-01.", updatedCount);
        // Eviction happens after adjustPriceStartDates, so cached prices reflect the adjusted
        // start dates too.
        evictPriceCaches();

        // Only these two types can be resolved by name on the additional article sheet.
        List<EntityType> entityTypes = Arrays.asList(consumableEntityType, partEntityType);
        doImportCustomAdditionalArticlePrice(workbook, entityTypes);
      }
    } catch (IOException | ServiceException ex) {
      log.error(ex.getMessage(), ex);
      importResult.setSuccessful(false);
      return;
    }
    importResult.setSuccessful(true);
  }

  /**
   * Creates the list for an article number the first time it is seen, then appends an
   * (entityTypeId, entityId) pair.
   */
  private void addArticleToMap(Map<String, List<Article>> articleMap, String articleNumber, Long entityTypeId, Long entityId) {
    List<Article> articleList;
    if (articleMap.containsKey(articleNumber)) {
      articleList = articleMap.get(articleNumber);
    } else {
      articleList = new ArrayList<>();
      articleMap.put(articleNumber, articleList);
    }
    articleList.add(new Article(entityTypeId, entityId));
  }

  private void evictPriceCaches() {
    ApplicationContext.evictCaches("pricesAll", "pricesByArticle");
  }

  /**
   * Returns false only to abort the whole import, which happens when an external dealer without
   * publish permission leaves the version cell empty; every other outcome, including skipped rows,
   * returns true. The dealer price is parsed once and shared by all prices built for the row.
   */
  private boolean processRow(Row row, Cell dealerPriceCell, Timestamp startDate, List<Price> prices, Map<String, List<Article>> articleMap) throws ServiceException {
    try {
      String articleNumberCellValue = PoiHelper.getStringCellValue(row.getCell(PriceColumnEnum.ARTICLE_NUMBER.getIndex()));
      // Article numbers with no consumable or part are ignored silently.
      if (!articleMap.containsKey(articleNumberCellValue)) {
        return true; //skip this article
      }
      BigDecimal dealerPriceCellValue = PoiHelper.getBigDecimalCellValue(dealerPriceCell);
      List<Article> articleList = articleMap.get(articleNumberCellValue);
      for (Article article : articleList) {
        Price price = new Price();
        price.setArticleNumber(articleNumberCellValue);
        price.setEntityId(article.getEntityId());
        price.setEntityTypeId(article.getEntityTypeId());
        price.setPriceType(PriceType.DEALER_PRICE);
        price.setCurrency(UserSession.getInstance().getActiveCurrency());
        price.setPriceValue(dealerPriceCellValue);
        price.setStartDate(startDate);
        price.setEndDate(null);
        price.setStatusId(1L);
        // A null parsed value adds a warning that carries the row number, and the row then
        // contributes no price.
        if (price.getPriceValue() == null) {
          importResult.addMessage(MessageFormat.format(resourceBundle.getString("PriceController.message.import.warningMessage"), row.getRowNum()));
          continue;
        }
        prices.add(price);
      }

      User activeUser = UserSession.getInstance().getActiveUser();
      // Version handling below applies only to external dealers and runs again for every priced
      // row.
      if (!userService.isUserExternalDealer(activeUser)) {
        return true;
      }
      Cell cell = row.getCell(PriceColumnEnum.PRICELIST_VERSION.getIndex());
      Long priceListVersion = null;
      if (cell != null) {
        priceListVersion = PoiHelper.getLongCellValue(cell);
      }
      log.debug("doImportFile() Price List Version Cell: {}. Price List Version Value: {}.", cell, priceListVersion);
      // Marks the import as failed here because doImportFile returns without setting a result of
      // its own.
      if (!userService.isDealerPricesPublishAllowed(activeUser) && priceListVersion == null) {
        importResult.setSuccessful(false);
        return false;
      }
      if (priceListVersion != null) {
        // Called once per row that carries a version, with the Long narrowed to int.
        externalDealershipPriceVersionService.createOrUpdate(priceListVersion.intValue());
      }
    } catch (NumberFormatException nfe) {
      log.warn("Wrong number format in file on line #{}. Message: {}.", row.getRowNum(), nfe.getMessage());
    }
    return true;
  }

  /**
   * When no sheet has the localized name, the additional article step does nothing, and the
   * database is read only when at least one row qualifies.
   */
  private void doImportCustomAdditionalArticlePrice(Workbook workbook, List<EntityType> entityTypes) {
    String sheetName = resourceBundle.getString("PriceController.excel.sheet.prices.additionalArticle");
    Sheet additionalArticlePricesSheet = workbook.getSheet(sheetName);

    if (additionalArticlePricesSheet != null) {
      List<CustomAdditionalArticle> importedAdditionalArticles = getImportedCustomAdditionalArticles(additionalArticlePricesSheet, entityTypes);
      if (!importedAdditionalArticles.isEmpty()) {
        Map<String, CustomAdditionalArticle> additionalArticles = getCustomAdditionalArticles();
        importedAdditionalArticles.forEach(importedAdditionalArticle -> updateOrCreateCustomAdditionalArticle(additionalArticles, importedAdditionalArticle));
      }
    }
  }

  private List<CustomAdditionalArticle> getImportedCustomAdditionalArticles(Sheet additionalArticlePricesSheet, List<EntityType> entityTypes) {
    return StreamSupport.stream(additionalArticlePricesSheet.spliterator(), false)
        .map(row -> initAndCreateCustomAdditionalArticle(row, entityTypes))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  /**
   * Header rows and rows that fail isRequiredCreationOfAdditionalArticle produce the null marker.
   */
  private CustomAdditionalArticle initAndCreateCustomAdditionalArticle(Row row, List<EntityType> entityTypes) {
    log.debug("initAndCreateCustomAdditionalArticle() RowNum: {}", row.getRowNum());
    if (!isHeaderRow(row)) {

      String additionalArticleNumber = getStringCellValue(row, PriceColumnEnum.ARTICLE_NUMBER.getIndex());
      String additionalArticleName = getStringCellValue(row, PriceColumnEnum.ENTITY_TRANSLATION.getIndex());
      String additionalArticleEntityTypeName = getStringCellValue(row, PriceColumnEnum.ENTITY_TYPE.getIndex());
      EntityType entityType = getEntityTypeByName(additionalArticleEntityTypeName, entityTypes);
      // The price is rounded to two places half-up, so 12.345 becomes 12.35; a blank cell becomes
      // zero and is rejected later.
      BigDecimal additionalArticleDealerPrice = getBigDecimalCellValue(row, PriceColumnEnum.DEALER_PRICE_VALUE.getIndex());

      boolean requiredCreationOfAdditionalArticle = isRequiredCreationOfAdditionalArticle(additionalArticleNumber, additionalArticleName, entityType, additionalArticleDealerPrice);
      if (requiredCreationOfAdditionalArticle) {
        return createCustomAdditionalArticle(additionalArticleNumber, additionalArticleName, entityType, additionalArticleDealerPrice);
      }
    }
    return EMPTY_CUSTOM_ADDITIONAL_ARTICLE;
  }

  /**
   * A row qualifies only with a non-empty number and name, a resolved entity type and a strictly
   * positive price; a price of 0 or -1 fails.
   */
  private boolean isRequiredCreationOfAdditionalArticle(String additionalArticleNumber, String additionalArticleName, EntityType entityType, BigDecimal additionalArticleDealerPrice) {
    return !additionalArticleNumber.isEmpty() && !additionalArticleName.isEmpty()
        && entityType != EMPTY_ENTITY_TYPE && additionalArticleDealerPrice.signum() == 1;
  }

  private CustomAdditionalArticle createCustomAdditionalArticle(String additionalArticleNumber, String additionalArticleName, EntityType entityType, BigDecimal additionalArticleDealerPrice) {
    CustomAdditionalArticle customAdditionalArticle = new CustomAdditionalArticle();
    customAdditionalArticle.setArticleNumber(additionalArticleNumber);
    customAdditionalArticle.setArticleName(additionalArticleName);
    customAdditionalArticle.setEntityType(entityType);
    customAdditionalArticle.setEntityTypeId(entityType.getId());
    customAdditionalArticle.setArticlePrice(additionalArticleDealerPrice);
    customAdditionalArticle.setActive(true);
    return customAdditionalArticle;
  }

  /**
   * Keys come from the service's grouping key; Collectors.toMap throws IllegalStateException if
   * two stored records share a key.
   */
  private Map<String, CustomAdditionalArticle> getCustomAdditionalArticles() {
    List<CustomAdditionalArticle> additionalArticles = customAdditionalArticleService.getAllRecords();
    return additionalArticles.stream()
        .collect(Collectors.toMap(
            customAdditionalArticleService::getCustomAdditionalArticleGroupingKey,
            additionalArticle -> additionalArticle
        ));
  }

  /**
   * Matches imported and stored articles by grouping key. A stored article is updated only when
   * its price differs or it is inactive, and a ServiceException is logged so the remaining
   * articles still get processed.
   */
  private void updateOrCreateCustomAdditionalArticle(Map<String, CustomAdditionalArticle> additionalArticles, CustomAdditionalArticle importedAdditionalArticle) {
    try {
      String importedAdditionalArticleGroupingKey = customAdditionalArticleService.getCustomAdditionalArticleGroupingKey(importedAdditionalArticle);
      if (additionalArticles.containsKey(importedAdditionalArticleGroupingKey)) {
        CustomAdditionalArticle existingAdditionalArticle = additionalArticles.get(importedAdditionalArticleGroupingKey);
        BigDecimal existingAdditionalArticlePrice = existingAdditionalArticle.getArticlePrice();
        BigDecimal importedAdditionalArticlePrice = importedAdditionalArticle.getArticlePrice();
        // compareTo ignores scale, so 10.0 and 10.00 count as equal and cause no update.
        if (existingAdditionalArticlePrice.compareTo(importedAdditionalArticlePrice) != 0 || !existingAdditionalArticle.isActive()) {
          existingAdditionalArticle.setArticlePrice(importedAdditionalArticle.getArticlePrice());
          // A reactivated article also takes the imported name, while an active one keeps its
          // stored name.
          if (!existingAdditionalArticle.isActive()) {
            existingAdditionalArticle.setArticleName(importedAdditionalArticle.getArticleName());
            existingAdditionalArticle.setActive(true);
          }
          customAdditionalArticleService.update(existingAdditionalArticle);
          log.debug("update {}", existingAdditionalArticle);
        }
      } else {
        customAdditionalArticleService.create(importedAdditionalArticle);
        log.debug("create {}", importedAdditionalArticle);
      }
    } catch (ServiceException exception) {
      log.error(exception.getMessage(), exception);
    }
  }

  /**
   * Compares against getName() exactly and case-sensitively, returning the first match or the null
   * marker.
   */
  private EntityType getEntityTypeByName(String additionalArticleEntityTypeName, List<EntityType> entityTypes) {
    return entityTypes
        .stream()
        .filter(entityType -> entityType.getName().equals(additionalArticleEntityTypeName))
        .findFirst()
        .orElse(EMPTY_ENTITY_TYPE);
  }

  private String getStringCellValue(Row row, int index) {
    Cell cell = row.getCell(index);
    String cellValue = PoiHelper.getStringCellValue(cell);
    return cellValue != null ? cellValue : EMPTY_CELL_VALUE;
  }

  /**
   * Unlike the dealer price path in processRow, this rounds values and maps a null value to zero.
   */
  private BigDecimal getBigDecimalCellValue(Row row, int index) {
    Cell cell = row.getCell(index);
    BigDecimal cellValue = PoiHelper.getBigDecimalCellValue(cell);
    return cellValue != null ? cellValue.setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
  }

  @Setter
  @Getter
  private static class Article {
    private Long entityTypeId;
    private Long entityId;

    public Article(Long entityTypeId, Long entityId) {
      this.entityTypeId = entityTypeId;
      this.entityId = entityId;
    }
  }
}
