package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.service.CountryPriceService;
import com.bralador.asq.client.service.CustomNotificationService;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.LanguageService;
import com.bralador.asq.client.service.MdTranslationService;
import com.bralador.asq.client.service.MilkingSupportContractTypeService;
import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.SfcPictureService;
import com.bralador.asq.client.service.UiTranslationService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.VmsSupportContractTypeService;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.License;
import com.bralador.asq.database.entities.MdTranslation;
import com.bralador.asq.database.entities.MdTranslationKey;
import com.bralador.asq.database.entities.MilkingSupportContractType;
import com.bralador.asq.database.entities.Picture;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.SfcPicture;
import com.bralador.asq.database.entities.UiTranslation;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.database.entities.builders.LicenseBuilder;
import com.bralador.asq.database.enumeration.PriceType;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.metadata.CountryPriceRestModel;
import com.bralador.asq.rest.model.metadata.CustomNotificationRestModel;
import com.bralador.asq.rest.model.metadata.DealerPriceRestModel;
import com.bralador.asq.rest.model.metadata.EntityTypeRestModel;
import com.bralador.asq.rest.model.metadata.LanguageRestModel;
import com.bralador.asq.rest.model.metadata.LicenseRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationKeyRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationRestModel;
import com.bralador.asq.rest.model.metadata.MilkingSupportContractTypeRestModel;
import com.bralador.asq.rest.model.metadata.PictureRestModel;
import com.bralador.asq.rest.model.metadata.SfcPictureRestModel;
import com.bralador.asq.rest.model.metadata.UiTranslationRestModel;
import com.bralador.asq.rest.model.metadata.VmsSupportContractTypeRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.XMLDateUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Takes the metadata received in a sync response (prices, notifications, translations,
 * entity types, languages, pictures, licenses and contract types) and stores each item
 * as a new or updated record.
 */
@Slf4j
@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {
	
	@Autowired
	private transient EntityTypeService entityTypeService;
	@Autowired
	private transient VmsSupportContractTypeService vmsSupportContractTypeService;
	@Autowired
	private transient MilkingSupportContractTypeService milkingSupportContractTypeService;
	@Autowired
	private transient CustomNotificationService customNotificationService;
	@Autowired private SfcPictureService sfcPictureService;		
	@Autowired private UserService userService;
	private transient boolean bundleRefreshRequired;
	
	
	/**
	 * The caches are cleared only when the method is called through the Spring proxy and returns
	 * normally. A ServiceException or runtime failure leaves the cached prices in place.
	 */
	@Caching(evict = {
			@CacheEvict(value = "pricesAll", allEntries = true),
			@CacheEvict(value = "pricesByArticle", allEntries = true)
		})
	protected void processCountryPrices(final MetadataResponse response,
			final User activeUser)
			throws ServiceException {
		if (CollectionUtils.isEmpty(response.getCountryPrices())) {
			return;
		}
		// A new service is created per call rather than injected.
		final CountryPriceService countryPriceService = new CountryPriceService();
		// The active user must have a country. Its currency is used only for newly created prices
		// and must be non-null whenever one is created.
		final Currency defaultCurrency = activeUser.getCountry().getCurrency();
		for (final CountryPriceRestModel remoteCountryPrice : response.getCountryPrices()) {
			final Long entityTypeId = NumericUtils.getLong(remoteCountryPrice.getEntityTypeId());
			final java.sql.Timestamp startDate;
			final java.sql.Timestamp endDate;

			// Prices are looked up by remote id, and new prices keep that id, so a later sync
			// updates the same record instead of adding a copy.
			Price countryPrice = countryPriceService.getCountryPrice(NumericUtils
					.getLong(remoteCountryPrice.getId()));

			// A missing remote date is stored as null, so an update clears a previously stored
			// start or end date.
			if (remoteCountryPrice.getStartDate() != null) {
				startDate = XMLDateUtils.toTimestamp(remoteCountryPrice.getStartDate());
			} else {
				startDate = null;
			}

			if (remoteCountryPrice.getEndDate() != null) {
				endDate = XMLDateUtils.toTimestamp(remoteCountryPrice.getEndDate());
			} else {
				endDate = null;
			}

			if (countryPrice == null) {
				countryPrice = new Price();
				countryPrice.setId(NumericUtils.getLong(remoteCountryPrice.getId()));
				countryPrice.setEntityId(NumericUtils.getLong(remoteCountryPrice
						.getEntityInstanceId()));
				countryPrice.setEntityTypeId(entityTypeId);
				countryPrice.setPriceValue(remoteCountryPrice.getPriceValue());
				countryPrice.setStatusId(NumericUtils.getLong(remoteCountryPrice
						.getStatusId()));
				countryPrice.setHidden(remoteCountryPrice.isHidden());
				countryPrice.setStartDate(startDate);
				countryPrice.setEndDate(endDate);
				// currency is taken from the user's country
				countryPrice.setCurrencyId(defaultCurrency.getCurrencyId());
				countryPrice.setVersion(remoteCountryPrice.getVersion());
				countryPrice.setPriceType(PriceType.COUNTRY_PRICE);

				countryPriceService.create(countryPrice);
			} else {
				// Only value, status, visibility and dates change on update. Entity, entity type,
				// currency, version and price type are fixed when the price is created.
				countryPrice.setPriceValue(remoteCountryPrice.getPriceValue());
				countryPrice.setStatusId(NumericUtils.getLong(remoteCountryPrice
						.getStatusId()));
				countryPrice.setHidden(remoteCountryPrice.isHidden());
				countryPrice.setStartDate(startDate);
				countryPrice.setEndDate(endDate);

				countryPriceService.update(countryPrice);
			}
		}
	}

	
	@Caching(evict = {
			@CacheEvict(value = "allDealerPrices", allEntries = true) 
	})
	protected void processDealerPrices(final MetadataResponse response, 
			final User activeUser) 
			throws ServiceException {
		final List<DealerPriceRestModel> dealerPriceModels = response.getDealerPrices();
		if (!CollectionUtils.isEmpty(dealerPriceModels)) {
			final Currency defaultCurrency = activeUser.getCountry().getCurrency();
			final PriceService priceService = new PriceService();
			// Dealer prices are built without an id or dates and are not looked up first. The
			// whole list is handed over in one saveDealerPrice call.
			final List<Price> importDealerPrices = dealerPriceModels.
																																																							stream().
																																																							map((dealerPriceModel) -> {
																																																								final Price price = new Price();
									price.setEntityId(NumericUtils.getLong(dealerPriceModel.getEntityInstanceId()));
									price.setEntityTypeId(NumericUtils.getLong(dealerPriceModel.getEntityTypeId()));
									// This runs for each element, so a null currency fails on the
									// first dealer price.
									price.setCurrencyId(defaultCurrency.getCurrencyId()); // currency is taken from the user's country
									price.setStatusId(NumericUtils.getLong(dealerPriceModel.getStatusId()));
									price.setHidden(dealerPriceModel.isHidden());
									price.setPriceValue(dealerPriceModel.getPriceValue());
									return price;							
																																																							}).
					collect(Collectors.toList());
			priceService.saveDealerPrice(importDealerPrices);
		}
	}
	
	
	@Caching(evict = { @CacheEvict(value = "allCustomNotifications", allEntries = true) })
	protected void processCustomNotifications(final MetadataResponse response)
			throws ServiceException {
		final List<CustomNotificationRestModel> customNotificationResponseModels = response.getCustomNotifications();
		if (!CollectionUtils.isEmpty(customNotificationResponseModels)) {
			for (final CustomNotificationRestModel customNotificationResponseModel : customNotificationResponseModels) {
				// Notifications are matched by remote id. An existing one is updated from the
				// model, otherwise a new one is created from it.
				CustomNotification customNotification = customNotificationService.getByCustomNotificationId(
						NumericUtils.getLong(customNotificationResponseModel.getId()));
				if (customNotification != null) {
					customNotification.update(customNotificationResponseModel);
					customNotificationService.update(customNotification);
				} else {
					customNotification = new CustomNotification(customNotificationResponseModel);
					customNotificationService.create(customNotification);
				}
			}
		}
	}

	
	private void processMdTranslations(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getMdTranslations())) {
			final MdTranslationService translationService = new MdTranslationService();
			for (final MdTranslationRestModel item : response.getMdTranslations()) {
				MdTranslation mdTranslation = translationService.getMdTranslation(
						NumericUtils.getLong(item.getLanguageId()),
						NumericUtils.getLong(item.getTranslationKeyId()));

				// An existing translation for the same language and key is deleted before the
				// lookup by remote id, so at most one translation is kept per language and key
				// pair. If the deleted row had the same id as the incoming item, the second lookup
				// finds nothing and the row is created again with the remote values.
				if (mdTranslation != null) {
					translationService.delete(mdTranslation.getId());
				}

				mdTranslation = translationService.getMdTranslation(NumericUtils.getLong(item
						.getId()));

				if (mdTranslation != null) {
					mdTranslation.setLanguageId(NumericUtils.getLong(item.getLanguageId()));
					mdTranslation
							.setTranslationKeyId(NumericUtils.getLong(item.getTranslationKeyId()));
					mdTranslation.setTranslationValue(item.getTranslation());

					translationService.update(mdTranslation);
				} else {
					// The remote id is kept so the next sync finds this record by id.
					mdTranslation = new MdTranslation(NumericUtils.getLong(item.getId()),
							NumericUtils.getLong(item.getLanguageId()),
							NumericUtils.getLong(item.getTranslationKeyId()),
							item.getTranslation());

					translationService.create(mdTranslation);
				}
			}

			// Set only when the response carried MD translations. The flag is kept per instance,
			// since the service is prototype scoped.
			bundleRefreshRequired = true;
		}
	}

	
	private void processMdTranslationKeys(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getMdTranslationKeys())) {
			final MdTranslationService translationService = new MdTranslationService();
			for (final MdTranslationKeyRestModel item : response.getMdTranslationKeys()) {
				// Only the entity type id of an existing key changes. Keys are matched by remote
				// id.
				MdTranslationKey mdTranslationKey = translationService
						.getMdTranslationKey(NumericUtils.getLong(item.getId()));

				if (mdTranslationKey != null) {
					mdTranslationKey.setEntityTypeId(NumericUtils.getLong(item.getEntityTypeId()));

					translationService.update(mdTranslationKey);
				} else {
					mdTranslationKey = new MdTranslationKey(NumericUtils.getLong(item.getId()),
							NumericUtils.getLong(item.getEntityTypeId()));

					translationService.create(mdTranslationKey);
				}
			}
		}
	}

	
	
	/**
	 * Returns the entity types whose translation key id still has to be written. The key is set
	 * only after create or update, so the first write stores the type without it. The key is
	 * persisted only when this list is passed to postProcessEntityTypes.
	 */
	private List<EntityType> processEntityTypes(final MetadataResponse response) throws ServiceException {
		final List<EntityType> updatableEntityTypes = new ArrayList<EntityType>();
		if (!CollectionUtils.isEmpty(response.getEntityTypes())) {
			for (final EntityTypeRestModel item : response.getEntityTypes()) {
				EntityType entityType = entityTypeService.getEntityType(NumericUtils.getLong(item.getId()));

				if (entityType != null) {
					entityType.setType(item.getName());

					entityTypeService.update(entityType);

					final Long translationKeyId = NumericUtils.getLong(item.getTranslationKeyId());
					// A null remote key keeps the stored key, and an unchanged key skips the
					// second write. New types below are always added to the list, even with a null
					// key.
					if ((translationKeyId != null) && !translationKeyId.equals(entityType.getTranslationKeyId())) {
						entityType.setTranslationKeyId(translationKeyId);
						updatableEntityTypes.add(entityType);
					}
				} else {
					entityType = new EntityType(NumericUtils.getLong(item.getId()), item.getName());

					entityTypeService.create(entityType);
					entityType.setTranslationKeyId(NumericUtils.getLong(item.getTranslationKeyId()));

					updatableEntityTypes.add(entityType);
				}
			}
		}
		return updatableEntityTypes;
	}

	
	@Caching(evict = {
			@CacheEvict(value = "allLanguages", allEntries = true),
			@CacheEvict(value = "language", allEntries = true) })
	protected void processLanguages(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getLanguages())) {
			final LanguageService languageService = new LanguageService();
			for (final LanguageRestModel remoteLanguage : response.getLanguages()) {
				Language language = languageService.getLanguage(NumericUtils.getLong(remoteLanguage
						.getId()));

				// An existing language takes the remote translation key id and code, even when the
				// key id is null.
				if (language != null) {
					language.setTranslationKeyId(NumericUtils.getLong(remoteLanguage
							.getTranslationKeyId()));
					language.setLanguageCode(remoteLanguage.getLanguageCode());

					languageService.update(language);
				} else {
					language = new Language(NumericUtils.getLong(remoteLanguage.getId()),
							NumericUtils.getLong(remoteLanguage.getTranslationKeyId()),
							remoteLanguage.getLanguageCode());

					languageService.create(language);
				}
			}
		}
	}

	
	
	private void processUiTranslations(final MetadataResponse response) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getUiTranslations())) {
			final UiTranslationService uiTranslationService = new UiTranslationService();
			for (final UiTranslationRestModel remoteUiTranslation : response.getUiTranslations()) {
				UiTranslation uiTranslation = uiTranslationService.getUiTranslation(
						NumericUtils.getLong(remoteUiTranslation.getLanguageId()),
						remoteUiTranslation.getTranslationKey());

				// An existing UI translation for the same language and key text is removed before
				// the lookup by remote id, which keeps one value per language and key. When that
				// row is the one with the incoming id, it is recreated below rather than updated.
				if (uiTranslation != null) {
					uiTranslationService.delete(uiTranslation.getId());
				}

				uiTranslation = uiTranslationService.getUiTranslation(NumericUtils
						.getLong(remoteUiTranslation.getId()));

				if (uiTranslation != null) {
					uiTranslation.setLanguageId(NumericUtils.getLong(remoteUiTranslation
							.getLanguageId()));
					uiTranslation.setTranslationKey(remoteUiTranslation.getTranslationKey());
					uiTranslation.setTranslationValue(remoteUiTranslation.getTranslationValue());

					uiTranslationService.update(uiTranslation);
				} else {
					uiTranslation = new UiTranslation(NumericUtils.getLong(remoteUiTranslation
							.getId()),
							NumericUtils.getLong(remoteUiTranslation.getLanguageId()),
							remoteUiTranslation.getTranslationKey(),
							remoteUiTranslation.getTranslationValue());

					uiTranslationService.create(uiTranslation);
				}
			}

			// Set only when the response carried UI translations, alongside the MD translation
			// case.
			bundleRefreshRequired = true;
		}
	}

	
	private void loadApplicationConfigurations(final User activeUser) {
		// The user preference must be non-null. The locale changes only when a preferred language
		// is set.
		final UserPreference userPreference = userService.getUserPreference(activeUser);
		if(userPreference.getLanguage() != null) {
			UserSession.getInstance().setActiveLocale(new AsqLocale(userPreference.getLanguage()));
		}
		// Without a country, the active currency is left unchanged. With one, a null currency is
		// still set, and the log handles that case.
		if (activeUser.getCountry() != null) {
			log.debug("User country is updated to: {}, {}", activeUser.getCountry().getCountryId(),
					activeUser.getCountry().getName());
			final Currency defaultCurrency = activeUser.getCountry().getCurrency();
			UserSession.getInstance().setActiveCurrency(defaultCurrency);
			log.debug("Default currency is updated to: {}, {}", (defaultCurrency == null
					? null
					: defaultCurrency.getCurrencyId()), defaultCurrency == null ? null : defaultCurrency.getName());
		}
	}

	
	/**
	 * Second pass that writes the translation key ids assigned after processEntityTypes stored the
	 * types. An empty or null list writes nothing.
	 */
	private void postProcessEntityTypes(final List<EntityType> updateableEntityTypes) throws ServiceException {
		if (!CollectionUtils.isEmpty(updateableEntityTypes)) {
			for (final EntityType updateableEntityType : updateableEntityTypes) {
				entityTypeService.update(updateableEntityType);
			}
		}
	}

	
	private void processPictures(final MetadataResponse response) throws ServiceException {
		// The response must carry binary data, even when it has no pictures.
		if (!CollectionUtils.isEmpty(response.getBinaryData().getPictures())) {
			final PictureService pictureService = ApplicationContext.getBean(PictureService.class);
			for (final PictureRestModel remotePicture : response.getBinaryData().getPictures()) {
				Picture picture = pictureService.getPicture(NumericUtils.getLong(remotePicture.getId()));

				if (picture != null) {
					// The old file name is read before it is overwritten, so the update can still
					// locate the previous picture file.
					final String oldFileName = picture.getFileName();
					picture.setComponentId(NumericUtils.getLong(remotePicture.getComponentId()));
					picture.setFileName(remotePicture.getFileName());
					picture.setPictureSize(remotePicture.getPictureSize());
					picture.setContentType(remotePicture.getContentType());
					picture.setPictureType(NumericUtils.getLong(remotePicture.getPictureType()));
					picture.setPictureActive(NumericUtils.getLong(remotePicture.getPictureActive()));					

					pictureService.update(picture, oldFileName, remotePicture.getPicture());
				} else {
					picture = new Picture(
							NumericUtils.getLong(remotePicture.getId()),
							NumericUtils.getLong(Integer.valueOf(remotePicture.getComponentId())),
							remotePicture.getFileName(), Long.valueOf(remotePicture.getPictureSize()),
							remotePicture.getContentType(),
							NumericUtils.getLong(remotePicture.getPictureType()),
							NumericUtils.getLong(remotePicture.getPictureActive()));


					pictureService.create(picture, remotePicture.getPicture());
				}
			}
		}
	}
	
	/**
	 * Stores or updates the SFC pictures of the metadata response.
	 *
	 * @param response the metadata response
	 */	
	private void processSfcPictures(final MetadataResponse response) throws ServiceException {
		final List<SfcPictureRestModel> sfcPictures = response.getBinaryData().getSfcPictures();
		if (!CollectionUtils.isEmpty(sfcPictures)) {
			for (final SfcPictureRestModel remoteSfcPicture : sfcPictures) {				
				SfcPicture sfcPicture = sfcPictureService.getSfcPicture(NumericUtils.getLong(remoteSfcPicture.getId()));

				if (sfcPicture != null) {					
					// The previous file name is captured before setFileName overwrites the stored
					// name.
					final String oldFullFileName = sfcPicture.getPictureFileName();
					sfcPicture.setSfcId(NumericUtils.getLong(remoteSfcPicture.getSfcId()));
					sfcPicture.setFileName(remoteSfcPicture.getFileName());
					sfcPicture.setPictureSize(remoteSfcPicture.getPictureSize());
					sfcPicture.setContentType(remoteSfcPicture.getContentType());
					sfcPicture.setPictureActive(NumericUtils.getLong(remoteSfcPicture.getPictureActive()));

					sfcPictureService.update(sfcPicture, oldFullFileName, remoteSfcPicture.getPicture());
				} else {					
					// New SFC pictures are built entirely from the remote model, including its id.
					sfcPicture = SfcPicture.valueOf(remoteSfcPicture);					
					sfcPictureService.create(sfcPicture, remoteSfcPicture.getPicture());
				}				
			}
		}
	}
	
	
	private void processLicenses(final MetadataResponse response, final User activeUser) throws ServiceException {
		if (!CollectionUtils.isEmpty(response.getBinaryData().getLicenses())) {
			final LicenseService licenseService = ApplicationContext.getBean(LicenseService.class);
			final LanguageService languageService = new LanguageService();

			for (final LicenseRestModel item : response.getBinaryData().getLicenses()) {
				// Licenses are matched by license number, not by a remote id.
				License license = licenseService.getLicense(item.getLicenseNumber());				
				// The language must already be stored locally, or getLanguage returns nothing and
				// this line fails. Languages therefore have to be processed before licenses in the
				// same sync.
				final String languageCode = languageService.getLanguage(NumericUtils.getLong(item.getLanguageId())).getLanguageCode();

				if (license != null) {
					license.setLicenseAnnotation(item.getLicenseAnnotation());
					license.setLicenseNumber(item.getLicenseNumber());
					license.setLicenseSignature(item.getLicenseSignature());
					license.setLanguageCode(languageCode);
					// The country code always comes from the active user, not from the license
					// data.
					license.setCountryCode(activeUser.getCountry().getCountryCode());


					licenseService.update(license, item.getLicenseContent());
				} else {
					license = LicenseBuilder
							.create()
							.newLicense(null)
							.withAnnotation(item.getLicenseAnnotation())
							.withLicenseType(item.getLicenseType())
							.withSignature(StringUtils.byteArrayToString(item.getLicenseSignature()))
							.withLicenseNumber(item.getLicenseNumber())
							.forLanguageWithCode(languageCode)
							.withCountryWithCode(activeUser.getCountry().getCountryCode()).build();

					licenseService.create(license, item.getLicenseContent());
				}
			}
		}
	}

	
	/**
	 * Thread.interrupted() also clears the interrupt flag, so once this throws, the thread no
	 * longer reports itself as interrupted.
	 */
	private void checkIfThreadInterrupted() throws ServiceException {
		if (Thread.interrupted()) {
			throw new ServiceException("Task was cancelled");
		}
	}

	
	private void processVmsSupportContractTypes(final MetadataResponse response)
			throws ServiceException {
		final List<VmsSupportContractTypeRestModel> vmsSupportContractTypeResponseModels = response.getVmsSupportContractTypes();
		if (!CollectionUtils.isEmpty(vmsSupportContractTypeResponseModels)) {
			for (final VmsSupportContractTypeRestModel vmsSupportContractTypeResponseModel : vmsSupportContractTypeResponseModels) {
				VmsSupportContractType vmsSupportContractType = vmsSupportContractTypeService.getVmsSupportContractType(
						NumericUtils.getLong(vmsSupportContractTypeResponseModel.getId()));
				// Contract types are matched by remote id. Only the translation key and the
				// default flag change on update.
				if (vmsSupportContractType != null) {
					vmsSupportContractType.setTranslationKeyId(
							NumericUtils.getLong(vmsSupportContractTypeResponseModel.getTranslationKeyId()));
					vmsSupportContractType.setDefaultContractType(vmsSupportContractTypeResponseModel.getDefaultContractType());
					vmsSupportContractTypeService.update(vmsSupportContractType);
				} else {
					vmsSupportContractType = new VmsSupportContractType(
							NumericUtils.getLong(vmsSupportContractTypeResponseModel.getId()),
							NumericUtils.getLong(vmsSupportContractTypeResponseModel.getTranslationKeyId()),
							vmsSupportContractTypeResponseModel.getDefaultContractType());
					vmsSupportContractTypeService.create(vmsSupportContractType);
				}
			}
		}
	}

	
	
	private void processMilkingSupportContractTypes(final MetadataResponse response)
			throws ServiceException {
		final List<MilkingSupportContractTypeRestModel> milkingSupportContractTypeResponseModels = response.getMilkingSupportContractTypes();
		if (!CollectionUtils.isEmpty(milkingSupportContractTypeResponseModels)) {
			for (final MilkingSupportContractTypeRestModel milkingSupportContractTypeResponseModel : milkingSupportContractTypeResponseModels) {
				MilkingSupportContractType milkingSupportContractType = milkingSupportContractTypeService.getMilkingSupportContractType(
						NumericUtils.getLong(milkingSupportContractTypeResponseModel.getId()));
				// Contract types are matched by remote id. Only the translation key and the
				// default flag change on update.
				if (milkingSupportContractType != null) {
					milkingSupportContractType.setTranslationKeyId(
							NumericUtils.getLong(milkingSupportContractTypeResponseModel.getTranslationKeyId()));
					milkingSupportContractType.setDefaultContractType(milkingSupportContractTypeResponseModel.getDefaultContractType());
					milkingSupportContractTypeService.update(milkingSupportContractType);
				} else {
					milkingSupportContractType = new MilkingSupportContractType(
							NumericUtils.getLong(milkingSupportContractTypeResponseModel.getId()),
							NumericUtils.getLong(milkingSupportContractTypeResponseModel.getTranslationKeyId()),
							milkingSupportContractTypeResponseModel.getDefaultContractType());
					milkingSupportContractTypeService.create(milkingSupportContractType);
				}
			}
		}
	}
}
