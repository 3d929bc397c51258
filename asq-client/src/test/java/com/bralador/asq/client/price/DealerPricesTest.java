/*
 * Checks dealer prices laid over the country prices the server handed out. The tests make a dealer
 * price from a country price, change it, reset one or all, and carry prices out to an Excel
 * workbook and back with PriceExporter and PriceImporter. The class signs in once through
 * SignedInClient, works through a new PriceService or the context's beans, and finds an article's
 * active price with the active helper. After each test every dealer price is deleted, so the next
 * test starts from country prices only, and each test gets its own temporary folder for files.
 */
package com.bralador.asq.client.price;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.admin.SignedInClient;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.transfer.PriceColumnEnum;
import com.bralador.asq.client.transfer.PriceExporter;
import com.bralador.asq.client.transfer.PriceImporter;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.enumeration.PriceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dealer prices over the country price list the server handed out, edited and reset
 * as PriceActionDialogController and AdminController.handleResetDealerPrices do it, and taken out
 * to Excel and back (with a custom additional article) as PriceController does it.
 */
class DealerPricesTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void signIn() throws Exception {
        SignedInClient.start();
    }

    @AfterEach
    void resetDealerPrices() {
        // The same reset the administration uses; after it the country price is active again for
        // the article, as the first test checks.
        new PriceService().deleteAllPrices();
    }

    @Test
    void dealerPriceIsEditedAndResetOverTheCountryPrice() throws Exception {
        PriceService prices = new PriceService();
        // The first active price of country type is the article the test edits; orElseThrow fails
        // the test when there is none.
        Price country = prices.getAllActivePrices().stream()
            .filter(p -> PriceType.COUNTRY_PRICE.equals(p.getPriceType())).findFirst().orElseThrow();
        String article = country.getArticleNumber();

        // Saving on a country price makes a dealer price.
        prices.saveDealerPrice(country, new BigDecimal("199.50"));
        // After the save, the active price for the article is the new dealer price, which hides
        // the country one.
        Price dealer = active(prices, article);
        assertEquals(PriceType.DEALER_PRICE, dealer.getPriceType());
        assertEquals(0, new BigDecimal("199.50").compareTo(dealer.getPriceValue()));

        // Saving on a dealer price changes its value.
        prices.updateDealerPriceValue(dealer, new BigDecimal("189"));
        // The existing dealer price takes the new value, and 189 compares equal however many
        // decimals the store returns.
        assertEquals(0, new BigDecimal("189").compareTo(active(prices, article).getPriceValue()));

        // Reset of this one price: the country price shows again.
        dealer = active(prices, article);
        // The dealer price was read again first, so the entity id, type id and version passed to
        // the delete are those after the update.
        prices.deleteSelectedPrices(dealer.getEntityId(), dealer.getEntityTypeId(), dealer.getVersion());
        Price again = active(prices, article);
        assertEquals(PriceType.COUNTRY_PRICE, again.getPriceType());
        // The country price that shows again has the same value as before the dealer price was
        // made.
        assertEquals(0, country.getPriceValue().compareTo(again.getPriceValue()));

        // Reset of all dealer prices (administration).
        prices.saveDealerPrice(country, BigDecimal.TEN);
        // Exactly one dealer price exists here, since the earlier one was deleted, so
        // deleteAllPrices reports 1.
        assertEquals(1, prices.deleteAllPrices());
        assertEquals(PriceType.COUNTRY_PRICE, active(prices, article).getPriceType());
    }

    @Test
    void excelExportEditedAndImportedBringsDealerPriceAndCustomArticle() throws Exception {
        PriceService prices = new PriceService();
        CustomAdditionalArticleService articles = ApplicationContext.getBean(CustomAdditionalArticleService.class);
        File file = dir.resolve("prices.xlsx").toFile();

        // export returns true, and the first sheet then holds a header row and one row per active
        // price.
        assertTrue(new PriceExporter(file).export());
        String article;
        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based, so with the header in row 0 and n price rows the last
            // index is n: for 250 prices it is 250.
            assertEquals(prices.getAllActivePrices().size(), sheet.getLastRowNum());
            Row row = sheet.getRow(1);
            article = row.getCell(PriceColumnEnum.ARTICLE_NUMBER.getIndex()).getStringCellValue();
            // No dealer prices exist after the reset, so the first article's dealer price cell is
            // exported as an empty string.
            assertTrue(row.getCell(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex()).getStringCellValue().isEmpty());
        }

        // The user types a dealer price and adds a custom article on the second sheet.
        ExecutionResult imported = importEdited(file, "321.25", "LOC-100", "45.5");
        // Success with no messages means both edited rows were taken without warnings.
        assertTrue(imported.isSuccessful());
        assertTrue(imported.getMessages().isEmpty(), imported.getMessages().toString());

        Price dealer = active(prices, article);
        assertEquals(PriceType.DEALER_PRICE, dealer.getPriceType());
        assertEquals(0, new BigDecimal("321.25").compareTo(dealer.getPriceValue()));
        // The custom article is looked up by its number and entity type 1L; the typed 45.5
        // compares equal to 45.50.
        CustomAdditionalArticle custom = articles.getActiveByArticleNumberAndEntityType("LOC-100", 1L);
        assertNotNull(custom);
        assertEquals(0, new BigDecimal("45.50").compareTo(custom.getArticlePrice()));

        // PriceCustomArticleActionDialogController.handleSaveAction, then the list dialog's delete.
        custom.setArticlePrice(new BigDecimal("47.00"));
        custom.setArticleName("Teat dip cup, 1 l");
        // update stores the changed name and price, which are read back by id below.
        articles.update(custom);
        assertEquals("Teat dip cup, 1 l", articles.getById(custom.getId()).getArticleName());
        assertEquals(0, new BigDecimal("47").compareTo(articles.getById(custom.getId()).getArticlePrice()));
        // Deleting the only custom article leaves no active custom records.
        articles.deleteActiveRecordsByIds(List.of(custom));
        assertTrue(articles.getAllActiveRecords().isEmpty());
    }

    @Test
    void excelImportOfSpacesAsDealerPriceWarnsAndSkipsTheCustomArticle() throws Exception {
        File file = dir.resolve("prices.xlsx").toFile();
        assertTrue(new PriceExporter(file).export());

        // The user types only spaces as a dealer price and as a custom article's price.
        ExecutionResult imported = importEdited(file, "  ", "LOC-200", "  ");
        // The import still succeeds, but with exactly one message: the warning text with 1 filled
        // into its placeholder.
        assertTrue(imported.isSuccessful());
        assertEquals(List.of(MessageFormat.format(ResourceBundleHelper.getInstance().obtainSystemBundle()
            .getString("PriceController.message.import.warningMessage"), 1)), imported.getMessages());
        // The custom row whose price is only spaces is not stored, so no active LOC-200 exists.
        assertNull(ApplicationContext.getBean(CustomAdditionalArticleService.class)
            .getActiveByArticleNumberAndEntityType("LOC-200", 1L));
    }

    /**
     * As the user edits the exported file: a dealer price on the first article row and a custom
     * article on the second sheet. Then the file is imported as PriceController does it.
     */
    private static ExecutionResult importEdited(File file, String dealerPrice, String customArticle, String customPrice) throws Exception {
        // XSSFWorkbook reads the whole stream into memory, so the edited workbook can be written
        // back over the same file while it is still open.
        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
            // The dealer price goes into row 1, the first article row, as a string even when it is
            // only spaces.
            workbook.getSheetAt(0).getRow(1).getCell(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex()).setCellValue(dealerPrice);
            // createRow(1) puts the custom article in the second row of the second sheet, using
            // the same column indices as the price sheet.
            Row custom = workbook.getSheetAt(1).createRow(1);
            custom.createCell(PriceColumnEnum.ARTICLE_NUMBER.getIndex()).setCellValue(customArticle);
            custom.createCell(PriceColumnEnum.ENTITY_TRANSLATION.getIndex()).setCellValue("Teat dip cup");
            custom.createCell(PriceColumnEnum.ENTITY_TYPE.getIndex()).setCellValue("Consumable");
            custom.createCell(PriceColumnEnum.DEALER_PRICE_VALUE.getIndex()).setCellValue(customPrice);
            try (FileOutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        }
        // The importer reads the saved file with the dealership price version and user services
        // from the context, and its result carries the success flag and messages.
        return new PriceImporter(file,
            ApplicationContext.getBean(ExternalDealershipPriceVersionService.class),
            ApplicationContext.getBean(UserService.class)).importFile();
    }

    /**
     * Returns the first active price for the article, which is the dealer one once a dealer price
     * is set; orElseThrow fails the test when the article is missing.
     */
    private static Price active(PriceService prices, String article) throws Exception {
        return prices.getAllActivePrices().stream().filter(p -> article.equals(p.getArticleNumber())).findFirst().orElseThrow();
    }
}
