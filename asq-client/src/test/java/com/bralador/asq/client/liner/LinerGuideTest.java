/*
 * Exercises the liner guide against a signed-in client session. Herd matrices are built from nine
 * teat-size parameter ids, saved and loaded through database tasks, filled from Excel sheets
 * written into a JUnit temporary directory, and passed to the ranking task and the chart helpers.
 * The sign-in in signIn runs once before all tests. Each test builds its own empty matrix from
 * cellId, so the order of CELLS fixes which matrix cell belongs to which parameter id. Charts are
 * built on the JavaFX application thread, and the test thread waits for them through a FutureTask.
 */
package com.bralador.asq.client.liner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.admin.SignedInClient;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.transfer.LinerGuideHerdExporter;
import com.bralador.asq.client.transfer.LinerGuideHerdImporter;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.task.CalculateLinerGuideScoreAndRankTask;
import com.bralador.asq.client.util.ChartHelper;
import com.bralador.asq.client.util.QuotationGenerator;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideMetaDataTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideParametersTask;
import com.bralador.asq.database.concurrency.LoadLocalLinerGuideDataTask;
import com.bralador.asq.database.concurrency.SaveLocalLinerGuideDataTask;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.LocalLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;
import com.bralador.asq.utils.CollectionUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.BubbleChart;
import javafx.scene.chart.XYChart;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The liner guide in its standalone tab: the herd matrix typed in by hand and kept
 * (HerdParametersTab.persist / loadLocalLinerGuideData), read from Excel or from the downloaded
 * template, the ranking of the liners a milking system takes (LinerParametersTab), and the charts
 * that the tab and the report are fed.
 */
class LinerGuideTest {

    /**
     * The nine teat size classes in row-major order, length by width. Index i maps to matrix key
     * (i / 3, i % 3): index 4 is Average Average at (1, 1) and index 8 is Long Wide at (2, 2).
     */
    private static final String[] CELLS = {"Short Thin", "Short Average", "Short Wide", "Average Thin",
        "Average Average", "Average Wide", "Long Thin", "Long Average", "Long Wide"};

    /**
     * JUnit gives each test a fresh directory for the exported template and the hand-written
     * sheets.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void signIn() throws Exception {
        // Every SignedInClient.run call in the tests relies on this session.
        SignedInClient.start();
    }

    @Test
    void herdTypedInByHandIsKeptAndReadBack() throws Exception {
        // Only the three diagonal cells get counts; the other six keep the empty matrix's values,
        // which the check on cellId(5) expects back as 0.
        HerdMatrix matrix = emptyMatrix();
        matrix.setMeasurement(new MeasurementKey(0, 0), 4);
        matrix.setMeasurement(new MeasurementKey(1, 1), 30);
        matrix.setMeasurement(new MeasurementKey(2, 2), 6);

        List<LocalLinerGuideData> data = new ArrayList<>();
        for (int i = 0; i < CELLS.length; i++) {
            // Cell i is read at key (i / 3, i % 3) and stored under CELLS[i]'s parameter id. For
            // example, i = 4 reads (1, 1) = 30 under the Average Average id. The last two
            // constructor arguments stay null.
            data.add(new LocalLinerGuideData(cellId(i), matrix.getMeasurement(new MeasurementKey(i / 3, i % 3)), null, null));
        }
        SaveLocalLinerGuideDataTask save = new SaveLocalLinerGuideDataTask();
        // Saving and loading under the same HERD_PARAMETER criterion keeps this round trip to the
        // herd values.
        save.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);
        save.setLocalLinerGuideDataList(data);
        SignedInClient.run(save);

        LoadLocalLinerGuideDataTask load = new LoadLocalLinerGuideDataTask();
        load.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);
        List<LocalLinerGuideData> stored = SignedInClient.run(load);
        // All nine cells come back, including the six that were never set.
        assertEquals(9, stored.size());
        assertEquals(Integer.valueOf(4), valueOf(stored, cellId(0)));
        assertEquals(Integer.valueOf(30), valueOf(stored, cellId(4)));
        assertEquals(Integer.valueOf(6), valueOf(stored, cellId(8)));
        // Cell 5 (Average Wide) was never set, so reading 0 here shows an unset cell is kept with
        // value 0 rather than dropped.
        assertEquals(Integer.valueOf(0), valueOf(stored, cellId(5)));
    }

    @Test
    void downloadedTemplateCarriesTenSampleMeasurementsThatReadBack() throws Exception {
        // The template's instruction text is the country's liner guide instructions licence.
        File template = dir.resolve("herd-measurements-template.xlsx").toFile();
        // export reports success as a boolean; the import then reads that same file into a fresh
        // matrix.
        assertTrue(new LinerGuideHerdExporter(template).export());
        HerdMatrix matrix = emptyMatrix();
        assertTrue(new LinerGuideHerdImporter(template, matrix).importFile().isSuccessful());
        // Every sample row of the template must be accepted for the herd size to reach 10.
        assertEquals(10, matrix.getHerdSize());
    }

    @Test
    void herdIsReadFromAnOwnSheetLeavingOutOfRangeTeats() throws Exception {
        HerdMatrix matrix = emptyMatrix();
        // An own sheet: number, teat length, teat width; a 5 mm teat is out of range and left out.
        File own = herdSheet("herd.xlsx", new Object[] {1, 30, 22}, new Object[] {2, 65, 30}, new Object[] {3, 66, 29},
            new Object[] {4, 5, 25});
        LinerGuideHerdImporter importer = new LinerGuideHerdImporter(own, matrix);
        ExecutionResult result = importer.importFile();
        assertTrue(result.isSuccessful());
        // The 5 mm row is dropped, yet no excluded-measurement message is expected.
        assertFalse(importer.isExcludedMeasurementMessage());
        assertEquals(3, matrix.getHerdSize());
        // Row 1 (30 by 22) is the only short thin teat, so that cell counts 1. Rows 2 and 3 (65 by
        // 30 and 66 by 29) both fall into long wide, giving 2 on the next line.
        assertEquals(1, matrix.getMeasurement(new MeasurementKey(HerdMatrix.ROW_SHORT, HerdMatrix.COLUMN_THIN)));
        assertEquals(2, matrix.getMeasurement(new MeasurementKey(HerdMatrix.ROW_LONG, HerdMatrix.COLUMN_WIDE)));
        // A matrix filled by import is not flagged as manually modified.
        assertFalse(matrix.isManuallyModified());
    }

    @Test
    void unreadableTeatLengthStopsTheImportAlsoWhenItsNumberIsUnreadable() throws Exception {
        HerdMatrix matrix = emptyMatrix();
        // In row 2 both the number and the length are text cells that are not numbers, because
        // row() writes every non-Integer value as text.
        File own = herdSheet("herd-typo.xlsx", new Object[] {1, 30, 22}, new Object[] {"2a", "3O", 22}, new Object[] {3, 66, 29});
        assertFalse(new LinerGuideHerdImporter(own, matrix).importFile().isSuccessful());
        // One unreadable length fails the whole import and leaves the herd size at 0, so row 1,
        // which comes before it, is not kept either.
        assertEquals(0, matrix.getHerdSize());
    }

    @Test
    void linersOfAMilkingSystemAreRankedForTheHerdAndChartsShowIt() throws Exception {
        // LinerParametersTab.initializeControls / initializeCombos
        MilkingQuotation quotation = QuotationGenerator.createQuotation("System Milking").withAnyStyleTypeModel().buildMilking();
        // The liners are found through the quotation's non-additional consumable asset of the
        // LINER type.
        AssetModel linerAsset = quotation.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.LINER.getConsumableTypeId());
        LoadAssetConsumablesTask linersTask = new LoadAssetConsumablesTask();
        linersTask.setAssetCriteria(linerAsset);
        linersTask.setLinerGuide(true);
        // The compatible list is filled from the load flagged for the liner guide, before the
        // asset's items are read as liners.
        linerAsset.prepareConsumableCompatibleList(SignedInClient.run(linersTask));
        LoadLinerGuideMetaDataTask metaDataTask = new LoadLinerGuideMetaDataTask();
        // castCollection treats the asset items as Liner entities, so the meta-data task receives
        // the liners loaded just above.
        metaDataTask.setCriteria(CollectionUtils.castCollection(linerAsset.getAssetItemList().getAssetItems(), Liner.class));
        List<LinerModel> liners = SignedInClient.run(metaDataTask);
        assertFalse(liners.isEmpty());
        LoadLinerGuideParametersTask optionsTask = new LoadLinerGuideParametersTask();
        optionsTask.setCriteria(LinerGuideParameterTypeEnum.LINER_OPTION);
        List<LinerGuideParameter> options = SignedInClient.run(optionsTask);
        // Only options.getFirst() is used as the preference below; this check keeps that call from
        // failing on an empty list.
        assertFalse(options.isEmpty());

        HerdMatrix herd = emptyMatrix();
        // A herd of 50 teats: 40 long wide and 10 average average. The bar chart later shows these
        // at indexes 8 and 4.
        herd.setMeasurement(new MeasurementKey(HerdMatrix.ROW_LONG, HerdMatrix.COLUMN_WIDE), 40);
        herd.setMeasurement(new MeasurementKey(HerdMatrix.ROW_AVERAGE, HerdMatrix.COLUMN_AVERAGE), 10);
        ResourceBundle bundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        CalculateLinerGuideScoreAndRankTask rank = new CalculateLinerGuideScoreAndRankTask("calculateLinerGuideScoreAndRank", bundle);
        // Preferences, herd and liners are all set before the run. The task writes a ranking onto
        // each LinerModel in place, and the loop below reads it.
        rank.setLinerPreferences(List.of(options.getFirst()));
        rank.setHerdMatrix(herd);
        rank.setLinerModels(liners);
        assertTrue(SignedInClient.run(rank));

        // Sorted by rank, ranks must run 1, 2, 3 and so on without gaps or ties. Total scores must
        // never rise from one rank to the next: rank 2 may equal rank 1's score but not exceed it.
        List<LinerModel> byRank = liners.stream().sorted(Comparator.comparing(l -> l.getRanking().getRank())).toList();
        for (int i = 0; i < byRank.size(); i++) {
            assertEquals(Integer.valueOf(i + 1), byRank.get(i).getRanking().getRank());
            if (i > 0) {
                assertTrue(byRank.get(i - 1).getRanking().getTotalScore().compareTo(byRank.get(i).getRanking().getTotalScore()) >= 0);
            }
        }

        // HerdParametersTab.refreshBarChart and LinerParametersTab.reportAction
        FutureTask<Object[]> charts = new FutureTask<>(() -> {
            // The chart nodes are created inside the FutureTask so that they are built on the
            // JavaFX application thread; both helpers get the width 800.
            BarChart<?, ?> bar = ChartHelper.prepareBarChart(herd, bundle, false, 800);
            BubbleChart<?, ?> bubble = ChartHelper.prepareCustomBubbleChart(herd, bundle, false, 800);
            // The bubble chart is placed in an 800 by 600 Scene, which is not kept, before
            // reportAsImage renders it. The image width of 800 is asserted below.
            new Scene(bubble, 800, 600);
            return new Object[] {bar, ChartHelper.reportAsImage(bubble)};
        });
        // runLater queues the task on the FX thread, and get blocks the test until it has run. Any
        // exception thrown while building the charts resurfaces from get.
        Platform.runLater(charts);
        Object[] drawn = charts.get();
        // The bar chart's first series has one point per matrix cell in CELLS order, so index 8
        // (Long Wide) holds 40 and index 4 (Average Average) holds 10.
        XYChart.Series<?, ?> series = ((BarChart<?, ?>) drawn[0]).getData().getFirst();
        assertEquals(9, series.getData().size());
        assertEquals(40, series.getData().get(8).getYValue());
        assertEquals(10, series.getData().get(4).getYValue());
        assertEquals(800, ((BufferedImage) drawn[1]).getWidth());
    }

    private static Long cellId(int index) {
        // Looks the id up by name; for example, index 0 gives "Liner Guide Parameter Teat Size
        // Short Thin".
        return Utils.getInstanceId("Liner Guide Parameter Teat Size " + CELLS[index]);
    }

    /** The matrix the herd tab starts from when nothing is stored yet. */
    private static HerdMatrix emptyMatrix() {
        // The ids are passed in CELLS order, which the (i / 3, i % 3) reads in the tests depend
        // on.
        return HerdMatrix.emptyMatrix(cellId(0), cellId(1), cellId(2), cellId(3), cellId(4), cellId(5), cellId(6),
            cellId(7), cellId(8));
    }

    private static Integer valueOf(List<LocalLinerGuideData> stored, Long parameterId) {
        // orElseThrow fails the test with NoSuchElementException when no stored entry has this
        // parameter id.
        return stored.stream().filter(d -> parameterId.equals(d.getLinerGuideParameterId())).findFirst().orElseThrow().getValueInteger();
    }

    /** An own sheet "Herd": a header row (number, teat length, teat width), then the given rows. */
    private File herdSheet(String name, Object[]... rows) throws Exception {
        File own = dir.resolve(name).toFile();
        // try-with-resources closes the workbook and the stream after write, so the file is
        // complete before the importer opens it.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(own)) {
            Sheet sheet = workbook.createSheet("Herd");
            row(sheet, 0, "No", "Length", "Width");
            for (int index = 0; index < rows.length; index++) {
                // Data rows start at sheet row 1, below the header.
                row(sheet, index + 1, rows[index]);
            }
            workbook.write(out);
        }
        return own;
    }

    private static void row(Sheet sheet, int index, Object... values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            // Integers become numeric cells; anything else becomes a text cell through
            // String.valueOf. The typo test relies on this to get non-numeric number and length
            // cells.
            if (values[i] instanceof Integer number) {
                row.createCell(i).setCellValue(number);
            } else {
                row.createCell(i).setCellValue(String.valueOf(values[i]));
            }
        }
    }
}
