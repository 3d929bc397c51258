/*
 * Backs an administration screen where a user edits language, country, measurement system and
 * units, date format, decimal separator, expiration thresholds, backup and QR-code flags, the
 * dealership icon and a supplier list. initialize gets the services from the application context,
 * fills each control from those services and the UserSession singleton, and registers change
 * listeners through a WeakAdapter, which disposeReferences later releases. savePreferences asks
 * for confirmation, then runs a background task that saves the suppliers, writes each preference
 * into the session and stores it, and switches the country when an administrator picked a
 * different one. The valuesSetProgrammatically flag keeps the expiration validators quiet while
 * initialize fills those fields.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanDialogModeEnum;
import com.bralador.asq.client.model.enumeration.DateFormatEnum;
import com.bralador.asq.client.model.enumeration.DecimalSeparatorValueEnum;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CountryPriceService;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.InternationalizationService;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.UserSupplierService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AsqCheckBoxControl;
import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.EnumWrapper;
import com.bralador.asq.client.ui.task.AsqCommonTask;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.FileHelper;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.validation.GraphicOptionEnum;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserSupplier;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.UserRoleRestModel;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;

/**
 * Controller to manage user data.
 */
@Slf4j
public class AdminController extends AbstractController implements WeakContainer {
	/**
	 * Graphic options passed to each setInvalid call made by the two expiration-field validators.
	 */
	private static final GraphicOptionEnum[] OPTIONS = {GraphicOptionEnum.DEFAULT_OPTIONS, GraphicOptionEnum.SHOW_WARNING_TOOLTIP};

	@FXML
	private AsqComboBoxControl<AsqLocale> cbLanguage;
	@FXML
	private AsqComboBoxControl<Country> cbCountry;
	@FXML
	private AsqComboBoxControl<MeasurementSystem> cbMeasurementSystem;
	@FXML
	private AsqComboBoxControl<StandardMeasurementUnit> cbLengthUnits;
	@FXML
	private AsqComboBoxControl<StandardMeasurementUnit> cbWeightUnits;
	@FXML
	private AsqComboBoxControl<StandardMeasurementUnit> cbVolumeUnits;
	@FXML
	private AsqComboBoxControl<StandardMeasurementUnit> cbDensityUnits;

	@FXML
	private ProgressIndicator progressIndicator;

	@FXML
	private TemplateSection templateSection;
	
	@FXML
	private SupplierEditPane supplierEditPane;

	@FXML
	private AsqCheckBoxControl checkBoxAutoBackup;
	@FXML
	private AsqCheckBoxControl checkBoxEnableTaskSpecificQrCodes;

	@FXML
	private StackPane dealershipIconPane;
	@FXML
	private ImageView imgIcon;
	@FXML
	private Button btnRemoveIcon;
	@FXML
	private Button btnResetDealerPrices;

	@FXML
	private AsqComboBoxControl<String> cbDateFormat;

	@FXML
	private AsqComboBoxControl<EnumWrapper> cbDecimalSeparator;

	@FXML
	private AsqTextFieldControl expirationStatusOverMonths;

	@FXML
	private AsqTextFieldControl expirationStatusUnderMonths;
	
	@FXML
	private Button btnSave;

	@FXML
	private VBox localizationAndUnitsBox;
	
	/**
	 * Taken from the session in initialize; the country lists, the icon check and the
	 * country-change logic all read it, and updateCountry changes its country fields in place.
	 */
	private transient User activeUser;

	private transient ApplicationService applicationService;
	private transient UserService userService;
	private transient PreferenceService preferenceService;
	private transient MeasurementService measurementService;
	private transient PictureService pictureService;
	private transient TemplateService templateService;
	private WeakAdapter weak;
	private UserDataService userDataService;
	private UserSupplierService userSupplierService;
	/**
	 * Built by initCbDecimalSeparator; getSelectedDecimalSeparatorValue falls back to its first
	 * entry when the session id matches none.
	 */
	private ObservableList<EnumWrapper> decimalSeparators;

	/**
	 * True only while initialize writes the stored expiration values, so the two text listeners
	 * skip validation for those writes.
	 */
	private boolean valuesSetProgrammatically;

	@Override
	public void initialize(final URL url, final ResourceBundle rb) {
		super.initialize(url, rb);

		applicationService = ApplicationContext.getBean(ApplicationService.class);
		preferenceService = ApplicationContext.getBean(PreferenceService.class);
		measurementService = ApplicationContext.getBean(MeasurementService.class);
		templateService = ApplicationContext.getBean(TemplateService.class);
		userService = ApplicationContext.getBean(UserService.class);
		userDataService = ApplicationContext.getBean(UserDataService.class);
		userSupplierService = ApplicationContext.getBean(UserSupplierService.class);
		pictureService = ApplicationContext.getBean(PictureService.class);

		// Language choices come from a new InternationalizationService rather than from the
		// application context.
		InternationalizationService service = new InternationalizationService();
		ObservableList<AsqLocale> data = FXCollections.observableArrayList();
		data.addAll(service.listAvailableLanguages());

		log.debug("Active locale: {}", AsqLocale.getUserAsqLocale());

		// Set combobox
		cbLanguage.setItems(data);

		// Also set the combobox value to the current locale
		for (AsqLocale locale : data) {
			// Locales are matched by language code rather than by object; if none matches, the
			// combo is left without a selection.
			if (locale.getLanguageCode().equals(AsqLocale.getUserLanguageCode())) {
				cbLanguage.setSelectedItem(locale);
				break;
			}
		}

		// Set measurement systems from DB to combobox
		ObservableList<MeasurementSystem> measurementSystems = FXCollections.observableArrayList(measurementService.getAvailableMeasurementSystems());
		cbMeasurementSystem.setItems(measurementSystems);
		
		// The session is read once here and reused for every initial value below.
		final UserSession instance = getInstanceUserSession();

		this.activeUser = instance.getActiveUser();

		// Must run after activeUser is set, because the country list is worked out from the user's
		// roles and countries.
		initCountryComboBoxControl();

		// Get measurement systems from session and select them
		MeasurementSystem activeMeasurementSystem = instance.getMeasurementSystem();

		log.debug("Active measurement system: {}", activeMeasurementSystem);

		for (MeasurementSystem measurementSystem : measurementSystems) {
			// Systems are matched by id; if none matches, the combo stays unselected.
			if (measurementSystem.getMeasurementSystemId().equals(activeMeasurementSystem.getMeasurementSystemId())) {
				cbMeasurementSystem.setSelectedItem(measurementSystem);
				break;
			}
		}

		// Each unit combo gets every standard unit of its type, with the session's unit
		// preselected.
		loadUnitsForControl(MeasurementUnit.LENGTH_UNIT, cbLengthUnits, instance.getLengthUnit());
		loadUnitsForControl(MeasurementUnit.WEIGHT_UNIT, cbWeightUnits, instance.getWeightUnit());
		loadUnitsForControl(MeasurementUnit.VOLUME_UNIT, cbVolumeUnits, instance.getVolumeUnit());
		loadUnitsForControl(MeasurementUnit.DENSITY_UNIT, cbDensityUnits, instance.getDensityUnit());
		
		weak = new WeakAdapter();
		// Added only after the initial system and units are selected, so opening the screen keeps
		// the session's units instead of snapping them to the system's standard ones. Later, a new
		// system selects that system's unit in each of the four combos; a null selection leaves
		// them as they are.
		weak.addChangeListener(cbMeasurementSystem.selectedItemProperty(), 
			(ObservableValue<? extends MeasurementSystem> ov, MeasurementSystem oldValue, MeasurementSystem newValue) -> {
				MeasurementSystem newSystem = newValue;
				if (newSystem != null) {
					selectStandardUnitInList(MeasurementUnit.LENGTH_UNIT, cbLengthUnits, newSystem);
					selectStandardUnitInList(MeasurementUnit.WEIGHT_UNIT, cbWeightUnits, newSystem);
					selectStandardUnitInList(MeasurementUnit.VOLUME_UNIT, cbVolumeUnits, newSystem);
					selectStandardUnitInList(MeasurementUnit.DENSITY_UNIT, cbDensityUnits, newSystem);
				}
			});
		
		MainSceneController mainSceneController = applicationService.getMainSceneController();
		// When the main scene's sync check changes, the template section's disabled state is
		// updated at once and the template reload is queued on the FX thread with runLater.
		weak.addChangeListener(mainSceneController.syncCheckLocalCountryTemplateImportProperty(), (observable, oldValue, newValue) -> {
			templateSection.setDisabledTemplate(mainSceneController.isSyncCheckLocalCountryTemplateImportProperty());
			Platform.runLater(this::refreshTemplates);
		});
		
		weak.addChangeListener(expirationStatusOverMonths.textProperty(), (final ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
			String newText = newValue;
			// Validation runs only for non-empty, all-digit text; anything else leaves the field's
			// marker and the Save button as they were. With under at 3: over 6 passes and enables
			// Save, over 2 fails the less-than check, over 0 fails the zero check, and each
			// failure disables Save.
			if (!valuesSetProgrammatically && !StringUtils.isEmpty(newText) && newText.matches("[0-9]+")) {
				int expirationOver = Integer.parseInt(newText);
				int expirationUnder = Integer.parseInt(expirationStatusUnderMonths.getText());
				
				if (expirationOver <= 0) {
					expirationStatusOverMonths.setInvalid(getClass(),
							resourceBundle.getString("administration.expirationStatus.label.over.zero.error"), 50d,
							OPTIONS);
					btnSave.setDisable(true);
				} else if (expirationUnder > expirationOver) {
					expirationStatusOverMonths.setInvalid(getClass(),
							resourceBundle.getString("administration.expirationStatus.label.less.error"), 50d,
							OPTIONS);
					btnSave.setDisable(true);
				} else {
					expirationStatusOverMonths.setValid(getClass());
					btnSave.setDisable(false);
				}
			}

		});
		
		// Mirror of the listener above with the roles swapped: with over at 6, under 12 fails the
		// more-than check, under 0 fails the zero check, and under 4 passes and enables Save.
		weak.addChangeListener(expirationStatusUnderMonths.textProperty(), (final ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
			String newText = newValue;
			if (!valuesSetProgrammatically && !StringUtils.isEmpty(newText) && newText.matches("[0-9]+")) {
				int expirationUnder = Integer.parseInt(newText);
				int expirationOver = Integer.parseInt(expirationStatusOverMonths.getText());
				
				if (expirationUnder <= 0) {
					expirationStatusUnderMonths.setInvalid(getClass(), 
							resourceBundle.getString("administration.expirationStatus.label.under.zero.error"), 50d, 
							OPTIONS);
					btnSave.setDisable(true);
				} else if (expirationUnder > expirationOver) {
					expirationStatusUnderMonths.setInvalid(getClass(), 
							resourceBundle.getString("administration.expirationStatus.label.more.error"), 50d, 
							OPTIONS);
					btnSave.setDisable(true);
				} else {
					expirationStatusUnderMonths.setValid(getClass());
					btnSave.setDisable(false);
				}
			}
		});

		// Sets the initial state directly, since the listener above fires only on later changes.
		templateSection.setDisabledTemplate(mainSceneController.isSyncCheckLocalCountryTemplateImportProperty());
		templateSection.setTemplates(templateService.getTemplates());

		checkBoxAutoBackup.setSelected(instance.isAutoBackup());
		checkBoxEnableTaskSpecificQrCodes.setSelected(instance.isEnableTaskSpecificQrCodes());

		// Users without dealer-icon permission never see the icon pane; for the others the stored
		// icon is loaded now.
		if (!activeUser.allowDealerIcon()) {
			dealershipIconPane.setVisible(false);
		} else {
			setIconImage();
		}
		
		btnResetDealerPrices.setVisible(isLocalDealer());

		// The flag wraps both setText calls so the listeners above ignore these writes.
		valuesSetProgrammatically = true;

		expirationStatusOverMonths.setText(instance.getExpirationStatusOverMonths().toString());
		expirationStatusUnderMonths.setText(instance.getExpirationStatusUnderMonths().toString());
		
		valuesSetProgrammatically = false;
		
		// Defaults to showing the fields; a failed lookup or a missing country leaves them
		// visible. setManaged(false) below also takes the hidden fields out of the layout, so they
		// leave no gap.
		boolean showTrafficLight = true;
		try {
			Country country = new CountryService().getCountry(activeUser.getCentralCountry().getCountryId());
			if (country != null) {
				showTrafficLight = country.isShowTrafficLight();
			}
		} catch (Exception exc) {
			log.error("Failed to fetch fresh country from DB", exc);
		}
		
		if (!showTrafficLight) {
			expirationStatusOverMonths.setVisible(false);
			expirationStatusOverMonths.setManaged(false);

			expirationStatusUnderMonths.setVisible(false);
			expirationStatusUnderMonths.setManaged(false);
		}

		initCbDateFormat();

		initCbDecimalSeparator();

		initSuppliers();
		
		progressIndicator.setVisible(false);
	}

	/**
	 * For global or country administrators, fills the country combo with the countries they may
	 * choose, selects the central country when it is listed or else the first, and inserts the
	 * combo at index 2 of the localization box if it is not already there. For other users,
	 * removes the combo. The template section gets a different height in each layout.
	 */
	private void initCountryComboBoxControl() {
		boolean visibleCountryCombo = isGlobalOrCountryAdministrator();
		if (visibleCountryCombo) {
			List<Country> countries = getCountriesByGlobalOrCountryAdministrator();
			cbCountry.setItems(FXCollections.observableList(countries));
			Country centralCountry = countries.contains(activeUser.getCentralCountry()) ? activeUser.getCentralCountry()
					: countries.getFirst();
			cbCountry.setSelectedItem(centralCountry);
			if (!localizationAndUnitsBox.getChildren().contains(cbCountry)) {
				localizationAndUnitsBox.getChildren().add(2, cbCountry);
			}
			cbCountry.setVisible(true);
			templateSection.setSectionHeight(378);
		} else {
			localizationAndUnitsBox.getChildren().remove(cbCountry);
			cbCountry.setVisible(false);
			templateSection.setSectionHeight(339);
		}

	}

	/**
	 * Checked in order: a user with no country list gets their own country; a global administrator
	 * gets all their countries; a country administrator gets those of their countries whose id
	 * appears on a country-admin role of the remote user. For example, roles for ids 4 and 7 with
	 * user countries 4, 5 and 7 give 4 and 7. Every other case gets the central country.
	 */
	private List<Country> getCountriesByGlobalOrCountryAdministrator() {
		if (CollectionUtils.isEmpty(activeUser.getCountries())) {
			return Collections.singletonList(activeUser.getCountry());
		} else if (activeUser.isGlobalAdministrator()) {
			return activeUser.getCountries();
		} else if (activeUser.isCountryAdministrator()) {
			// Role country ids are collected as Long values so they can be matched against each
			// country's id below.
			List<Long> countryAdministratorCountryIds = getInstanceUserSession().getRemoteUser().getUserRoles()
					.stream().filter(this::isCountryAdministratorSecurityRole)
					.map(userRole -> userRole.getCountry().getId().longValue()).toList();

			if (!countryAdministratorCountryIds.isEmpty()) {
				return activeUser.getCountries().stream()
						.filter(country -> countryAdministratorCountryIds.contains(country.getCountryId())).toList();
			}
		}
		// Also reached by a country administrator who has no country-admin role with a country.
		return Collections.singletonList(activeUser.getCentralCountry());
	}

	/**
	 * A role counts only if it carries a country and its security role name is exactly "Country
	 * Administrator".
	 */
	private boolean isCountryAdministratorSecurityRole(UserRoleRestModel userRole) {
		return userRole.getCountry() != null
				&& userRole.getSecurityRole().getRoleName().equals("Country Administrator");
	}

	private boolean isGlobalOrCountryAdministrator() {
		return activeUser.isCountryAdministrator() || activeUser.isGlobalAdministrator();
	}

	private void initCbDateFormat() {
		ObservableList<String> dateFormats = FXCollections.observableList(new ArrayList<>());
		dateFormats.addAll(getDateFormatEnums());
		cbDateFormat.setItems(dateFormats);

		// The session format is upper-cased so it matches the upper-case strings the combo holds.
		cbDateFormat.setSelectedItem(getInstanceUserSession().getDateFormat().toUpperCase());
	}

	/**
	 * Items are the upper-case forms of each DateFormatEnum; getDateFormat maps the chosen string
	 * back through DateFormatEnum.getFormat.
	 */
	private List<String> getDateFormatEnums() {
		return Arrays.stream(DateFormatEnum.values()).map(DateFormatEnum::getUpperCaseFormat).toList();
	}

	private void initCbDecimalSeparator() {
		decimalSeparators = FXCollections.observableList(new ArrayList<>());
		decimalSeparators.add(new EnumWrapper(DecimalSeparatorValueEnum.ASK_EVERY_TIME));
		decimalSeparators.add(new EnumWrapper(DecimalSeparatorValueEnum.DOT));
		decimalSeparators.add(new EnumWrapper(DecimalSeparatorValueEnum.COMMA));

		cbDecimalSeparator.setItems(decimalSeparators);
		// The entry whose key equals the session's decimal separator id is selected. If none
		// matches, the first entry, ASK_EVERY_TIME, is selected.
		cbDecimalSeparator.select(getSelectedDecimalSeparatorValue());
	}

	private EnumWrapper getSelectedDecimalSeparatorValue() {
		return decimalSeparators.stream()
				.filter(enumWrapper -> enumWrapper.getKey().equals(getInstanceUserSession().getDecimalSeparatorId()))
				.findFirst()
				.orElse(decimalSeparators.getFirst());
	}

	/**
	 * Loads the remote user's suppliers into the edit pane; it runs on open and again after each
	 * save task, so the pane shows what the service returns.
	 */
	private void initSuppliers() {
		UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
		List<UserSupplier> suppliers = userSupplierService.findByUserId(remoteUser.getId());
		supplierEditPane.setSuppliers(suppliers);
	}

	/**
	 * Invalid supplier input returns false without asking. Otherwise the general confirmation must
	 * be accepted, and a country change needs a second confirmation; declining either one returns
	 * false.
	 */
	private boolean isSavePreferences() {
		if (supplierEditPane.isInputValid()) {
			boolean saved = applicationService.showConfirmDialog(resourceBundle.getString("AdminController.confirmation.message"));
			if (saved && isChangedCountry()) {
				saved = applicationService.showConfirmDialog(resourceBundle.getString("adminController.update.country.confirmation.message"));
			}
			return saved;
		}
		
		return false;
		
	}

	private boolean isChangedCountry() {
		// Can be true only for administrators, whose combo is in the layout; compares the
		// selection with the user's current country.
		return isGlobalOrCountryAdministrator() && !activeUser.getCountry().equals(cbCountry.getSelectedItem());
	}

	@FXML
	protected void savePreferences() throws Exception {
		// Nothing is shown or saved unless isSavePreferences passes.
		if (!isSavePreferences()) {
			return;
		}
		
		progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
		progressIndicator.setVisible(true);
			
		AsqCommonTask<Void> task = new AsqCommonTask<>("saving preferences",
				resourceBundle.getString("AdminController.error.savePreferences"),
				resourceBundle.getString("AdminController.error.savePreferences.text")) {
			@Override
			protected Void call() throws Exception {
				// The expiration values are parsed before anything is stored, so text that is not a
				// number fails the task with nothing saved.
				int overMonths = Integer.parseInt(expirationStatusOverMonths.getText());
				int underMonths = Integer.parseInt(expirationStatusUnderMonths.getText());

				List<UserSupplier> suppliers = supplierEditPane.getUserSuppliers();
				ExecutionResult result = new ExecutionResult();
				// Suppliers are saved first; a failed result throws, so no preference below is
				// written.
				userDataService.saveUserSuppliers(result, getSuppliersRest(suppliers));
				if (!result.isSuccessful()) {
					throw new ServiceException(result.getNotification());
				}

				AsqLocale newLocale = cbLanguage.getSelectedItem();
				// Only when the language changed are the user-interface and business-data publish
				// records set back to DATA_SYNC_START_DATE; a record that does not exist is
				// skipped.
				if (!AsqLocale.getUserLanguageCode().equals(newLocale.getLanguageCode())) {
					Timestamp timestamp = Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE);
					PublishService publishService = new PublishService();
					Publish record = publishService.getUserInterface();
					if (record != null) {
						record.setTs(timestamp);
						publishService.update(record);
					}

					record = publishService.getBusinessData();
					if (record != null) {
						record.setTs(timestamp);
						publishService.update(record);
					}
				}

				// The language preference is saved on every save, even when it is unchanged.
				userService.saveUserPreference(AdminController.this.activeUser, newLocale.toLanguage());

				UserSession instance = getInstanceUserSession();
				// Each session setter comes before its matching preferenceService save, because
				// those save calls take no value of their own.
				instance.setMeasurementSystem(cbMeasurementSystem.getSelectedItem());
				instance.setLengthUnit(cbLengthUnits.getSelectedItem());
				instance.setWeightUnit(cbWeightUnits.getSelectedItem());
				instance.setVolumeUnit(cbVolumeUnits.getSelectedItem());
				instance.setDensityUnit(cbDensityUnits.getSelectedItem());

				preferenceService.saveMeasurementPreferences();

				instance.setDateFormat(getDateFormat());
				preferenceService.saveDateFormatPreference();

				instance.setDecimalSeparatorId(cbDecimalSeparator.getSelectedItem().getKey());
				preferenceService.saveDecimalSeparatorIdPreference();

				boolean autoBackup = checkBoxAutoBackup.isSelected();
				instance.setAutoBackup(autoBackup);
				preferenceService.save(ApplicationPreferenceEnum.AUTO_BACKUP, autoBackup);
				

				boolean enableTaskSpecificQrCodes = checkBoxEnableTaskSpecificQrCodes.isSelected();
				instance.setEnableTaskSpecificQrCodes(enableTaskSpecificQrCodes);
				preferenceService.save(ApplicationPreferenceEnum.ENABLE_TASK_SPECIFIC_QR_CODES, enableTaskSpecificQrCodes);

				// Uses the values parsed at the start of the task.
				instance.setExpirationStatusOverMonths(overMonths);
				preferenceService.saveExpirationStatusOverMonthsPreference();

				instance.setExpirationStatusUnderMonths(underMonths);
				preferenceService.saveExpirationStatusUnderMonthsPreference();
				
				// Evaluated before updateCountry changes activeUser, so it still compares against
				// the old country.
				if (isChangedCountry()) {
					updateCountry();
				}

				// Hiding the indicator is passed to PlatformHelper because this code runs on the
				// worker thread.
				PlatformHelper.run(() -> progressIndicator.setVisible(false));
				return null;
			}

			// Asks SyncService to change the country by its integer id. On success, the user's
			// country and central country both become the selection, the user is updated and put
			// into the session, business data and the price list are reset, all country prices are
			// deleted, and the user is logged in again. A failed result or a ServiceException logs
			// and reports the same localized message.
			private void updateCountry() {
				Country selectedCountry = cbCountry.getSelectedItem();
				SyncService syncService = ApplicationContext.getBean(SyncService.class);
				ExecutionResult changeCountryResult = syncService.changeCountry(selectedCountry.getCountryId().intValue());

				if (changeCountryResult.isSuccessful()) {
					activeUser.setCountry(selectedCountry);
					activeUser.setCentralCountry(selectedCountry);

					try {
						userService.update(activeUser);
						UserSession.getInstance().setActiveUser(activeUser);

						PublishService publishService = new PublishService();
						publishService.resetBusinessData();
						publishService.resetPriceList();
						CountryPriceService priceService = new CountryPriceService();
						priceService.deleteAllPrices();

						UiInitializer.loginUser(activeUser);
					} catch (ServiceException exc) {
						log.error(resourceBundle.getString("adminController.update.country.error.message"), exc);
						handleException(resourceBundle.getString("adminController.update.country.error.message"));
					}
				} else {
					log.error(resourceBundle.getString("adminController.update.country.error.message"));
					handleException(resourceBundle.getString("adminController.update.country.error.message"));
				}
			}

			@Override
			protected void finalizeTask() {
				initSuppliers();
				progressIndicator.setVisible(false);
			}
		};
		// The task runs on its own thread so the screen stays responsive while saving.
		new Thread(task).start();
	}

	@FXML
	protected void handleReportParameters(ActionEvent event) {
		// Opens the report wizard in ADMIN mode over the main stage; the second argument is null.
		AsqDialogBuilder.createAgreedMaintenancePlanReportWizardDialog(applicationService.getMainSceneController().getStage(), null, AgreedMaintenancePlanDialogModeEnum.ADMIN).show();
	}

	@FXML
	protected void handleResetDealerPrices(ActionEvent event) {
		if (applicationService.showConfirmDialog(resourceBundle.getString("adminController.confirm.message.resetDealerPrices"))) {
			PriceService priceService = new PriceService();
			int countResetDealerPrice = priceService.deleteAllPrices();
			// Any count of zero or more counts as success and shows the info dialog.
			if (countResetDealerPrice >= 0) {
				applicationService.showInfoDialog(resourceBundle.getString("adminController.info.message.resetDealerPrices"));
			}
		}

	}

	@FXML
	protected void handleDeliveryOverviewOptions(ActionEvent event) {
		AsqDialogBuilder.createTeamDeliveryOverviewReportWizardDialog(applicationService.getMainSceneController().getStage()).show();

	}

	@FXML
	protected void handleIconUpload(final ActionEvent event) {
		// Replacing an existing icon needs confirmation; with no icon stored, the chooser opens
		// straight away.
		Resource iconFile = pictureService.loadIconFile();

		if (iconFile != null && !applicationService.showConfirmDialog(resourceBundle.getString("AdminController.dealershipIcon.replace.confirm"))) {
			return;
		}

		String defaultFolder = applicationService.getDefaultFolder();
		FileChooser fileChooser = new FileChooser();

		// Starts in the stored default folder; the chosen file's folder becomes the new default
		// below.
		fileChooser.setInitialDirectory(new File(defaultFolder));
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
				resourceBundle.getString("AdminController.fileChooser.fileTypeIcon"), "*.bmp", "*.jpg", "*.jpeg", "*.png");
		fileChooser.getExtensionFilters().add(extFilter);

		File file = fileChooser.showOpenDialog(getStage());

		if (FileHelper.fileChosen(file)) {
			log.debug("New dealership icon file: {}", file);
			applicationService.updateDefaultFolder(file.getParent());

			String error;
			// Files over 2 * 1024 * 1024 = 2,097,152 bytes are rejected before the type check
			// runs.
			if (file.length() > 2*1024*1024) {
				error = resourceBundle.getString("AdminController.dealershipIcon.error.fileSize");
			} else if (!pictureService.isCorrectIconFile(file)) {
				error = resourceBundle.getString("AdminController.dealershipIcon.error.fileType");
			} else {
				error = null;
			}

			if (error != null) {
				applicationService.showErrorDialog(error);
			} else {
				pictureService.saveIconFile(file);
			}
			// Runs after any chosen file, so the preview matches whatever icon is stored, even
			// after an error.
			setIconImage();
		}
	}

	@FXML
	protected void handleIconRemove(final ActionEvent event) {
		if (applicationService.showConfirmDialog(resourceBundle.getString("AdminController.dealershipIcon.remove.confirm"))) {
			pictureService.removeIconFile();
			setIconImage();
		}
	}

	/**
	 * Wraps each standard unit of the given type so the combo shows its upper-case description,
	 * then selects the one whose id equals the session unit's id; with no match, select is called
	 * with null.
	 */
	private void loadUnitsForControl(final Long measurementUnitType,
			final AsqComboBoxControl<StandardMeasurementUnit> control,
			final MeasurementUnit sessionMeasurementUnit) {

		List<MeasurementUnit> units = measurementService.getAvailableStandardMeasurementUnits(measurementUnitType);

		ObservableList<StandardMeasurementUnit> standardUnits = FXCollections.observableArrayList();
		for (MeasurementUnit unit : units) {
			StandardMeasurementUnit standardUnit = new StandardMeasurementUnit(unit);
			standardUnits.add(standardUnit);
		}

		control.setItems(standardUnits);

		// Select measurement unit
		StandardMeasurementUnit activeUnit = null;
		for (StandardMeasurementUnit measurementUnit : standardUnits) {
			if (measurementUnit.getMeasurementUnitId().compareTo(sessionMeasurementUnit.getMeasurementUnitId()) == 0) {
				activeUnit = measurementUnit;
				break;
			}
		}

		log.debug("Active unit: {}", activeUnit);

		control.select(activeUnit);
	}

	/**
	 * Selects the first unit in the combo whose type id equals the given type and whose system id
	 * equals the new system's id; with none, select is called with null.
	 */
	private void selectStandardUnitInList(final Long measurementUnitType,
			final AsqComboBoxControl<StandardMeasurementUnit> control,
			final MeasurementSystem measurementSystem) {
		// Select standard measurement unit in the list
		StandardMeasurementUnit activeUnit = null;
		for (StandardMeasurementUnit measurementUnit : control.getItems()) {
			if (measurementUnit.getMeasurementUnitType().getMeasurementUnitTypeId().equals(measurementUnitType)
					&& measurementUnit.getMeasurementSystem().getMeasurementSystemId()
							.compareTo(measurementSystem.getMeasurementSystemId()) == 0) {
				activeUnit = measurementUnit;
				break;
			}
		}
		control.select(activeUnit);
	}

	@Override
	public void disposeReferences() {
		// Releases every listener registered through weak in initialize.
		weak.dispose();
	}
	
	/**
	 * Called by the sync-check listener and by handleOnEditTemplate, each time with a fresh list
	 * from the template service.
	 */
	public void refreshTemplates() {
		templateSection.refreshTemplates(templateService.getTemplates());
	}

	@FXML
	protected void handleOnEditTemplate(final Event event) {
		refreshTemplates();
	}

	/**
	 * When a stored icon exists, it is shown along with the remove button. A read failure is only
	 * logged, leaving the view as it was. With no icon, both are hidden.
	 */
	private void setIconImage() {
		Resource iconFile = pictureService.loadIconFile();

		if (iconFile != null) {
			try (InputStream is = iconFile.getInputStream()) {
				Image image = new Image(is);
				imgIcon.setImage(image);
				imgIcon.setVisible(true);
				btnRemoveIcon.setVisible(true);
			} catch (IOException exc) {
				log.error(exc.getMessage(), exc);
			}
		} else {
			btnRemoveIcon.setVisible(false);
			imgIcon.setVisible(false);
		}
	}

	/**
	 * Reads the user from the session instead of the activeUser field.
	 */
	private boolean isLocalDealer() {
		User user = getInstanceUserSession().getActiveUser();
		return user.isLocalDealerAdmin() || user.isLocalDealerUser();
	}

	/**
	 * Maps the displayed upper-case string back to its DateFormatEnum and returns that entry's
	 * format string.
	 */
	private String getDateFormat() {
		return DateFormatEnum.getFormat(cbDateFormat.getSelectedItem()).getFormat();
	}

	private UserSession getInstanceUserSession() {
		return UserSession.getInstance();
	}

	/**
	 * Internal object representation of a standard measurement unit.
	 */
	private static class StandardMeasurementUnit extends MeasurementUnit {

		private static final long serialVersionUID = 2260937980096865459L;

		/**
		 * Copies id, name, full description, system and type from the given unit, so the copy can
		 * stand in for it in the combos; toString shows the upper-case full description, or the
		 * parent's text when the description is null.
		 */
		public StandardMeasurementUnit(final MeasurementUnit measurementUnit) {
			setMeasurementUnitId(measurementUnit.getMeasurementUnitId());
			setName(measurementUnit.getName());
			setFullDescription(measurementUnit.getFullDescription());
			setMeasurementSystem(measurementUnit.getMeasurementSystem());
			setMeasurementUnitType(measurementUnit.getMeasurementUnitType());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			if (getFullDescription() != null) {
				return getFullDescription().toUpperCase();
			} else {
				return super.toString();
			}
		}

	}

	/**
	 * Copies each supplier field by field into a new REST model, keeping list order; an empty list
	 * gives an empty list.
	 */
	private List<UserSupplierRestModel> getSuppliersRest(List<UserSupplier> suppliers) {
		List<UserSupplierRestModel> restModels = new ArrayList<>();
		for( UserSupplier supplier : suppliers) {
			UserSupplierRestModel restModel = new UserSupplierRestModel();
			restModel.setId(supplier.getId());
			restModel.setUserId(supplier.getUserId());
			restModel.setCompanyName(supplier.getCompanyName());
			restModel.setCompanyRegNumber(supplier.getCompanyRegNumber());
			restModel.setAddress(supplier.getAddress());
			restModel.setMainPhone(supplier.getMainPhone());
			restModel.setMobilePhone(supplier.getMobilePhone());

			restModels.add(restModel);
		}
		return restModels;
	}
}
