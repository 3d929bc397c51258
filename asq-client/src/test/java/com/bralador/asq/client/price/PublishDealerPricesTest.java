/*
 * Runs the two ways of publishing the dealer price list. The versioned path reads the server's
 * price-list version, exports a workbook stamped with the next version, raises the server version,
 * and then stores that number in the local version record, in that order. The dealer-group path
 * checks that an unpublished dealer price makes the publish data non-empty and that queueing puts
 * it in the sync queue as a dealer-price item. Both tests use the session started once for the
 * class.
 */
package com.bralador.asq.client.price;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.admin.SignedInClient;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.service.SyncQueueService;
import com.bralador.asq.client.transfer.PriceColumnEnum;
import com.bralador.asq.client.transfer.PriceExporter;
import com.bralador.asq.client.web.service.ExternalDealershipPriceVersionService;
import com.bralador.asq.client.web.service.ExternalDealershipService;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.SyncQueueItem;
import com.bralador.asq.database.enumeration.PriceType;
import com.bralador.asq.rest.crypto.Token;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.file.Path;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Publishing the dealer price list as PriceController.publishAndExportAction (versioned
 * export, version raised on the server, then kept here) and publishByDealerGroupAdminAction (queued
 * for the dealer group) do it.
 */
class PublishDealerPricesTest {

    @BeforeAll
    static void signIn() throws Exception {
        SignedInClient.start();
    }

    @Test
    void versionedExportRaisesTheServerVersionAndKeepsItHere(@TempDir Path dir) throws Exception {
        // The session token is needed for every call to the server's version service.
        Token token = UserSession.getInstance().getSessionToken();
        ExternalDealershipService server = ApplicationContext.getBean(ExternalDealershipService.class);
        ExternalDealershipPriceVersionService versions = ApplicationContext.getBean(ExternalDealershipPriceVersionService.class);
        // The local version record starts at 0, and the call creates the record if there is none.
        assertEquals(Integer.valueOf(0), versions.getPriceListVersionOrCreate());

        // The export is stamped with the server version plus one, e.g. server version 4 gives
        // files and cells marked 5, before the server is raised.
        int next = server.getExternalDealershipPriceVersion(token).getVersion() + 1;
        File file = dir.resolve("na_prices_version_" + next + ".xlsx").toFile();
        // The second and third arguments ask for the versioned export and the version to stamp
        // into each row.
        assertTrue(new PriceExporter(file, true, next).export());
        // Every styled cell has its own style, so the file packs tighter than POI's default guard.
        double guard = ZipSecureFile.getMinInflateRatio();
        // The inflate-ratio guard is a static POI setting, so it is lowered only for this read and
        // restored in the finally block; otherwise every later workbook read in the JVM would run
        // with the relaxed guard.
        ZipSecureFile.setMinInflateRatio(0.001);
        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = workbook.getSheetAt(0);
            // The version column must be present but hidden from the user.
            assertTrue(sheet.isColumnHidden(PriceColumnEnum.PRICELIST_VERSION.getIndex()));
            // Starts at row 1 to skip the header, and checks that every data row up to the last
            // carries the new version.
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                assertEquals(String.valueOf(next), sheet.getRow(r).getCell(PriceColumnEnum.PRICELIST_VERSION.getIndex()).toString());
            }
        } finally {
            ZipSecureFile.setMinInflateRatio(guard);
        }
        // Raising the server version must land exactly on the number stamped in the file, which
        // holds only if the version did not change since it was read.
        assertEquals(Integer.valueOf(next), server.incrementAndGetPriceVersion(token).getVersion());
        // The local record is updated only after the server accepted the new version, so both
        // sides end up at the same number, as the last two checks show.
        versions.createOrUpdate(next);

        assertEquals(Integer.valueOf(next), versions.getPriceListVersionOrCreate());
        assertEquals(Integer.valueOf(next), server.getExternalDealershipPriceVersion(token).getVersion());
    }

    @Test
    void dealerGroupPublishingQueuesTheUnpublishedDealerPrices() throws Exception {
        PriceService prices = new PriceService();
        SyncQueueService queue = ApplicationContext.getBean(SyncQueueService.class);
        Price country = prices.getAllActivePrices().stream()
            .filter(p -> PriceType.COUNTRY_PRICE.equals(p.getPriceType())).findFirst().orElseThrow();
        // Nothing is waiting to be published at first, since no dealer price exists yet.
        assertTrue(prices.getAllRecordsByPublish().isEmpty());

        prices.saveDealerPrice(country, new BigDecimal("77"));
        // PriceController.isPublishDataReady: the button is enabled.
        assertFalse(prices.getAllRecordsByPublish().isEmpty());

        // Queues the unpublished dealer prices for the dealer group.
        queue.insertDealerPrices();
        // Only queue items of the dealer-price entity type are counted, so other queued work does
        // not affect the count of one.
        assertEquals(1, queue.getQueue().stream().filter(item -> item.getEntityType() == SyncQueueItem.DEALER_PRICE_ENTITY).count());
        // This class has no per-test cleanup, so the dealer price is removed here.
        prices.deleteAllPrices();
    }
}
