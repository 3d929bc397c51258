/*
 * Drives the administration services directly, against the client that SignedInClient starts once
 * per JVM. The first test switches the session to another measurement system and sets other
 * values. It saves a supplier to the server and stores each preference, clears most session fields
 * and reloads them through loadPreferences, then checks that each value comes back. The second
 * test feeds PictureService a fake and a real PNG and checks that the icon is accepted, stored and
 * removed.
 */
package com.bralador.asq.client.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.service.InternationalizationService;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanReportDetailsOptionEnum;
import com.bralador.asq.client.model.enumeration.DateFormatEnum;
import com.bralador.asq.client.model.enumeration.DecimalSeparatorValueEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportContractOptionEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.service.PictureService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.UserSupplierService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserSupplier;
import com.bralador.asq.rest.model.user.UserSupplierRestModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The administration settings as AdminController.savePreferences, the delivery-overview
 * settings wizard and the report-parameter wizard (ADMIN) store them, read back as the next start
 * reads them; the dealership icon as handleIconUpload / handleIconRemove keep it.
 */
class AdministrationSettingsTest {

    /**
     * Runs before all tests; SignedInClient.start returns at once if an earlier test class has
     * already started the client.
     */
    @BeforeAll
    static void signIn() throws Exception {
        SignedInClient.start();
    }

    /**
     * The test depends on the session values that the save calls below read. Each setter must
     * therefore run before its matching save call.
     */
    @Test
    void savedSettingsAndSuppliersComeBackOnTheNextStart() throws Exception {
        UserSession session = UserSession.getInstance();
        User user = session.getActiveUser();
        PreferenceService preferences = ApplicationContext.getBean(PreferenceService.class);
        MeasurementService measurements = ApplicationContext.getBean(MeasurementService.class);

        // The other measurement system and its standard units, as the combo listener selects them.
        MeasurementSystem other = measurements.getAvailableMeasurementSystems().stream()
            .filter(system -> !system.getMeasurementSystemId().equals(session.getMeasurementSystem().getMeasurementSystemId()))
            .findFirst().orElseThrow();
        // The units below must belong to this system, as the session expects its units and its
        // system to match.
        session.setMeasurementSystem(other);
        session.setLengthUnit(unitOf(measurements, MeasurementUnit.LENGTH_UNIT, other));
        session.setWeightUnit(unitOf(measurements, MeasurementUnit.WEIGHT_UNIT, other));
        session.setVolumeUnit(unitOf(measurements, MeasurementUnit.VOLUME_UNIT, other));
        session.setDensityUnit(unitOf(measurements, MeasurementUnit.DENSITY_UNIT, other));

        // AdminController.savePreferences: suppliers to the server, then the preferences.
        UserSupplier supplier = new UserSupplier();
        supplier.setUserId(session.getRemoteUser().getId());
        supplier.setCompanyName("Valley Parts AB");
        supplier.setMainPhone("+46 8 555 0199");
        ExecutionResult saved = new ExecutionResult();
        ApplicationContext.getBean(UserDataService.class).saveUserSuppliers(saved, List.of(restModel(supplier)));
        // Passes the server messages as the failure text, so a failed save shows why.
        assertTrue(saved.isSuccessful(), saved.getMessages().toString());

        // Takes the first language the client offers. The language is stored through UserService
        // and read back through getUserPreference, not through the session.
        AsqLocale language = new InternationalizationService().listAvailableLanguages().getFirst();
        ApplicationContext.getBean(UserService.class).saveUserPreference(user, language.toLanguage());
        preferences.saveMeasurementPreferences();
        session.setDateFormat(DateFormatEnum.DD_MM_YYYY.getFormat());
        preferences.saveDateFormatPreference();
        session.setDecimalSeparatorId(DecimalSeparatorValueEnum.COMMA.getKey());
        preferences.saveDecimalSeparatorIdPreference();
        preferences.save(ApplicationPreferenceEnum.AUTO_BACKUP, Boolean.TRUE);
        session.setExpirationStatusOverMonths(9);
        preferences.saveExpirationStatusOverMonthsPreference();
        session.setExpirationStatusUnderMonths(4);
        preferences.saveExpirationStatusUnderMonthsPreference();

        // AdminDeliveryOverviewSettingsWizardController and the ADMIN report parameters.
        session.setDeliveryOverviewItemOption(DeliveryOverviewReportItemOptionEnum.PARTS);
        preferences.saveDeliveryOverviewItemOptionPreference();
        session.setDeliveryOverviewContractOption(DeliveryOverviewReportContractOptionEnum.ALL);
        preferences.saveDeliveryOverviewContractOptionPreference();
        session.setInvestmentOptionServicesDetails(AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL);
        session.setInvestmentOptionShowPerCow(true);
        preferences.saveInvestmentSummaryOptions();

        // The next start: the session is filled from the stored preferences only.
        session.setMeasurementSystem(null);
        session.setLengthUnit(null);
        session.setDateFormat(null);
        // These fields are set to null, 0 or false, so the assertions below on them see only what
        // loadPreferences restores.
        session.setDecimalSeparatorId(0);
        session.setAutoBackup(false);
        session.setExpirationStatusOverMonths(0);
        session.setDeliveryOverviewItemOption(null);
        session.setDeliveryOverviewContractOption(null);
        session.setInvestmentOptionServicesDetails(null);
        session.setInvestmentOptionShowPerCow(false);
        preferences.loadPreferences();

        assertEquals(other.getMeasurementSystemId(), session.getMeasurementSystem().getMeasurementSystemId());
        // Checks the length unit by its measurement system, since the length unit was reset to
        // null and must be reloaded in step with the system.
        assertEquals(other.getMeasurementSystemId(), session.getLengthUnit().getMeasurementSystem().getMeasurementSystemId());
        // Expects the stored pattern to equal this literal for DD_MM_YYYY.
        assertEquals("dd-MM-yyyy", session.getDateFormat());
        assertEquals(DecimalSeparatorValueEnum.COMMA.getKey(), session.getDecimalSeparatorId());
        assertTrue(session.isAutoBackup());
        assertEquals(Integer.valueOf(9), session.getExpirationStatusOverMonths());
        assertEquals(Integer.valueOf(4), session.getExpirationStatusUnderMonths());
        assertEquals(DeliveryOverviewReportItemOptionEnum.PARTS, session.getDeliveryOverviewItemOption());
        assertEquals(DeliveryOverviewReportContractOptionEnum.ALL, session.getDeliveryOverviewContractOption());
        assertEquals(AgreedMaintenancePlanReportDetailsOptionEnum.TOTAL, session.getInvestmentOptionServicesDetails());
        assertTrue(session.isInvestmentOptionShowPerCow());
        assertEquals(language.getLanguageCode(),
            ApplicationContext.getBean(UserService.class).getUserPreference(user).getLanguage().getLanguageCode());

        // AdminController.initSuppliers reads the supplier the server numbered.
        List<UserSupplier> suppliers = ApplicationContext.getBean(UserSupplierService.class).findByUserId(session.getRemoteUser().getId());
        // Exactly one supplier is expected for the remote user: the one saved above.
        assertEquals(1, suppliers.size());
        assertEquals("Valley Parts AB", suppliers.getFirst().getCompanyName());
        // The rest model was built from a new entity; a non-null id shows that the stored supplier
        // got one.
        assertNotNull(suppliers.getFirst().getId());
    }

    @Test
    void dealershipIconIsCheckedStoredAndRemoved(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
        PictureService pictures = ApplicationContext.getBean(PictureService.class);
        // The name ends in .png but the content is text, so isCorrectIconFile must judge the
        // bytes, not the extension.
        File text = Files.writeString(dir.resolve("logo.png"), "not a picture").toFile();
        File png = dir.resolve("dealer.png").toFile();
        // ImageIO writes a real 8 × 8 RGB PNG for the positive case.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);

        assertFalse(pictures.isCorrectIconFile(text));
        assertTrue(pictures.isCorrectIconFile(png));

        pictures.saveIconFile(png);
        assertNotNull(pictures.loadIconFile());
        // Equal lengths show that the stored icon holds the whole file.
        assertEquals(png.length(), pictures.loadIconFile().contentLength());

        pictures.removeIconFile();
        // After removal, loadIconFile returns null, not an empty resource.
        assertNull(pictures.loadIconFile());
    }

    /**
     * Returns the first standard unit of the given type in the given system. orElseThrow fails the
     * test if the system has no such unit.
     */
    private static MeasurementUnit unitOf(MeasurementService measurements, Long type, MeasurementSystem system) {
        MeasurementUnit unit = measurements.getAvailableStandardMeasurementUnits(type).stream()
            .filter(u -> u.getMeasurementSystem().getMeasurementSystemId().equals(system.getMeasurementSystemId()))
            .findFirst().orElseThrow();
        return unit;
    }

    /**
     * Copies only the four fields the supplier save needs; the id is whatever the entity holds, so
     * a new supplier goes without an id of its own.
     */
    private static UserSupplierRestModel restModel(UserSupplier supplier) {
        UserSupplierRestModel model = new UserSupplierRestModel();
        model.setId(supplier.getId());
        model.setUserId(supplier.getUserId());
        model.setCompanyName(supplier.getCompanyName());
        model.setMainPhone(supplier.getMainPhone());
        return model;
    }
}
