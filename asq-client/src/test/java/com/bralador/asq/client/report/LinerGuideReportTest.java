/*
 * Runs the liner guide report from both places it can start. The standalone tab case builds an
 * unsaved quotation, picks the first compatible claw and shell, loads the liners with their guide
 * metadata, ranks them against a small herd and reports on the best rank. The quotation case saves
 * a herd with a saved quotation, reads it back into a HerdMatrix, ranks the liners of a deep clone
 * that also holds one cartridge liner, and reports on that liner. It then puts the cartridge on
 * the original quotation and checks the priced sum after saving. Charts are drawn on the FX thread
 * and passed to the report as images.
 */
package com.bralador.asq.client.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SyncedHome;
import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.quotation.Workbench;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.ui.task.CalculateLinerGuideScoreAndRankTask;
import com.bralador.asq.client.util.ChartHelper;
import com.bralador.asq.client.util.QuotationGenerator;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.concurrency.LoadAssetComponentsTask;
import com.bralador.asq.database.concurrency.LoadAssetConsumablesTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideMetaDataTask;
import com.bralador.asq.database.concurrency.LoadLinerGuideParametersTask;
import com.bralador.asq.database.concurrency.LoadQuotationLinerGuideDataTask;
import com.bralador.asq.database.concurrency.SaveQuotationLinerGuideDataTask;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.liner.guide.enumeration.LinerGuideParameterTypeEnum;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;
import com.bralador.asq.utils.CollectionUtils;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Scene;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The liner guide report of the standalone liner guide tab, for the claw and shell picked
 * there and the best-ranked liner, with the herd's charts, through LinerGuideReportWizardController;
 * and the liner guide inside a milking quotation.
 */
class LinerGuideReportTest {

    /**
     * The nine teat-size cells in row-major order: three length rows, each with three width
     * columns. The index arithmetic in the tests and the cell helper rely on this order.
     */
    private static final String[] CELLS = {"Short Thin", "Short Average", "Short Wide", "Average Thin",
        "Average Average", "Average Wide", "Long Thin", "Long Average", "Long Wide"};

    @TempDir
    Path dir;

    @Test
    void linerGuideReport() throws Exception {
        // Each test opens the synced home itself; the class has no shared setup.
        SyncedHome.open();
        // LinerParametersTab.initializeControls / initializeCombos: the cluster group's claw and shell, a pick each.
        MilkingQuotation tabQuotation = QuotationGenerator.createQuotation("System Milking").withAnyStyleTypeModel().buildMilking();
        // The cluster group of the generated quotation supplies the group id for finding the claw
        // and shell subsystems.
        Long cluster = tabQuotation.getGroupsMap().get(Utils.getInstanceId("Grouping Cluster")).getId();
        // Component slot 0 of the claw subsystem, filled with its first compatible component by
        // the picked helper.
        AssetModel claw = picked(tabQuotation.findComponentAsset(cluster,
            tabQuotation.findSubsystemInGroup("Subsystem Claw", tabQuotation.getGroupsMap().get(cluster)).getId(), 0));
        AssetModel shell = picked(tabQuotation.findComponentAsset(cluster,
            tabQuotation.findSubsystemInGroup("Subsystem Shell", tabQuotation.getGroupsMap().get(cluster)).getId(), 0));

        // The liners, ranked for the herd (CalculateLinerGuideScoreAndRankTask); the best one selected.
        AssetModel linerAsset = tabQuotation.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.LINER.getConsumableTypeId());
        LoadAssetConsumablesTask linersTask = new LoadAssetConsumablesTask();
        linersTask.setAssetCriteria(linerAsset);
        // The liner-guide flag makes the task load the liners for the guide, not the plain
        // consumable list.
        linersTask.setLinerGuide(true);
        linerAsset.prepareConsumableCompatibleList(SyncedHome.run(linersTask));
        LoadLinerGuideMetaDataTask metaData = new LoadLinerGuideMetaDataTask();
        // The metadata task takes the asset's items cast to Liner and returns one LinerModel per
        // liner to rank.
        metaData.setCriteria(CollectionUtils.castCollection(linerAsset.getAssetItemList().getAssetItems(), Liner.class));
        List<LinerModel> liners = SyncedHome.run(metaData);
        LoadLinerGuideParametersTask options = new LoadLinerGuideParametersTask();
        options.setCriteria(LinerGuideParameterTypeEnum.LINER_OPTION);
        // All nine cells start empty; only the two cells set below hold cows, 40 + 10 = 50 in all.
        HerdMatrix herd = HerdMatrix.emptyMatrix(cell(0), cell(1), cell(2), cell(3), cell(4), cell(5), cell(6), cell(7), cell(8));
        herd.setMeasurement(new MeasurementKey(HerdMatrix.ROW_LONG, HerdMatrix.COLUMN_WIDE), 40);
        herd.setMeasurement(new MeasurementKey(HerdMatrix.ROW_AVERAGE, HerdMatrix.COLUMN_AVERAGE), 10);
        CalculateLinerGuideScoreAndRankTask rank = new CalculateLinerGuideScoreAndRankTask("calculateLinerGuideScoreAndRank", SyncedHome.bundle());
        // Only the first liner option loaded for the parameter type is given as a preference.
        rank.setLinerPreferences(List.of(SyncedHome.run(options).getFirst()));
        rank.setHerdMatrix(herd);
        rank.setLinerModels(liners);
        // The rank task reports success as true and fills in each model's ranking.
        assertTrue(SyncedHome.run(rank));
        // The lowest rank number counts as the best liner.
        LinerModel best = liners.stream().min(Comparator.comparing(l -> l.getRanking().getRank())).orElseThrow();

        // The two chart images come from the same herd the liners were ranked against.
        BufferedImage[] images = charts(herd);

        // LinerGuideReportWizardController.handleShowReportAction with 16 units, 120 cows, 2 milkings.
        MilkingQuotation herdQuotation = QuotationGenerator.createQuotation("System Milking")
            .withNumberOfMilkingUnits(16).withNumberOfMilkingCows(120).withNumberOfMilkingSessions(2)
            .withContractStartDate(LocalDate.now()).withContractEndDate(LocalDate.now().plusYears(1)).buildMilking();
        // Herd figures come from a second quotation with 16 units, 120 cows and 2 milkings, while
        // the claw, shell and liner come from the tab's quotation.
        String pdf = ReportBench.pdf(new LinerGuideReport(herdQuotation, claw, shell, null, null, best, images[0], images[1]), dir);

        assertTrue(pdf.contains(claw.getComponent().getName()), pdf);
        assertTrue(pdf.contains(shell.getComponent().getName()), pdf);
        // The report must name the picked claw and shell and the best-ranked liner.
        assertTrue(pdf.contains(best.getLiner().getName()), pdf);
        // The sample liner lasts 2500 milkings: 16 units share 120 cows x 2 milkings a day, 15 a unit, 166 days.
        assertTrue(pdf.contains("166 2500"), pdf);
    }

    /**
     * The liner guide of a milking quotation's cluster group (LinerGuideTab): the herd saved with the
     * quotation and read back (HerdParametersTab.persist, loadQuotationLinerGuideData), the liners of
     * the quotation's clone with the cartridge liner 2150004719 (LinerParametersTab.addSpecificLiners),
     * the report of the liner picked there, and Select in quotation of that liner, saved and priced.
     */
    @Test
    void linerGuideInAQuotation() throws Exception {
        SyncedHome.open();
        MilkingQuotation quotation = Workbench.savedMilking(SyncedHome.newCustomer("Liner guide farm"));
        // Cows per teat-size cell in the order of the cell names; they add up to 4 + 30 + 12 + 6 =
        // 52.
        int[] herd = {4, 0, 0, 0, 30, 0, 0, 12, 6};
        SaveQuotationLinerGuideDataTask save = new SaveQuotationLinerGuideDataTask();
        save.setQuotationCriteria(quotation);
        // Saves the herd as herd parameters of the quotation, one row per cell.
        save.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);
        List<QuotationLinerGuideData> rows = new ArrayList<>();
        for (int i = 0; i < herd.length; i++) {
            rows.add(new QuotationLinerGuideData(quotation.getId(), cell(i), herd[i], null, null));
        }
        save.setQuotationLinerGuideDataList(rows);
        // The rows are written and then read back with the same quotation and parameter type, so
        // the matrix is built only from what was stored.
        SyncedHome.run(save);
        LoadQuotationLinerGuideDataTask load = new LoadQuotationLinerGuideDataTask();
        load.setQuotationCriteria(quotation);
        load.setLinerGuideParameterTypeCriteria(LinerGuideParameterTypeEnum.HERD_PARAMETER);
        Map<MeasurementKey, Integer> stored = new HashMap<>();
        for (QuotationLinerGuideData row : SyncedHome.run(load)) {
            for (int i = 0; i < herd.length; i++) {
                if (cell(i).equals(row.getLinerGuideParameterId())) {
                    // Index i becomes row i / 3 and column i % 3, e.g. i = 7 gives row 2, column
                    // 1, the Long Average cell with 12 cows.
                    stored.put(new MeasurementKey(i / 3, i % 3, cell(i)), row.getValueInteger());
                }
            }
        }
        HerdMatrix matrix = new HerdMatrix(stored, new Date());
        // The herd size is the sum of all cells, 52, which shows all nine saved rows were read
        // back.
        assertEquals(52, matrix.getHerdSize());
        // The 30 stored at index 4 (row 1, column 1) must come back under the average-average key.
        assertEquals(30, matrix.getMeasurement(new MeasurementKey(HerdMatrix.ROW_AVERAGE, HerdMatrix.COLUMN_AVERAGE)));

        // The group opens on its subsystems tab, whose liner row lists the liners (MilkingAssetEditPane).
        AssetModel quotationLiner = quotation.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.LINER.getConsumableTypeId());
        LoadAssetConsumablesTask shown = new LoadAssetConsumablesTask();
        shown.setAssetCriteria(quotationLiner);
        // Loads the original quotation's liner list, which is used later when the liner is chosen
        // on the quotation.
        quotationLiner.prepareConsumableCompatibleList(SyncedHome.run(shown));

        // LinerParametersTab.initializeControls on the clone: claw and shell, the cartridge's liner
        // added to the liner asset's items (the metadata task's criteria), the liner guide's liners.
        MilkingQuotation clone = (MilkingQuotation) Utils.deepCloneSerializable(quotation);
        Long cluster = Utils.getInstanceId("Grouping Cluster");
        AssetModel claw = picked(clone.findComponentAsset(cluster,
            clone.findSubsystemInGroup("Subsystem Claw", clone.getGroupsMap().get(cluster)).getId(), 0));
        AssetModel shell = picked(clone.findComponentAsset(cluster,
            clone.findSubsystemInGroup("Subsystem Shell", clone.getGroupsMap().get(cluster)).getId(), 0));
        AssetModel linerAsset = clone.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.LINER.getConsumableTypeId());
        ConsumableService consumables = ApplicationContext.getBean(ConsumableService.class);
        // The cartridge liner must be added before the metadata criteria are built from these
        // items, or it would not be ranked.
        linerAsset.getAssetItemList().getAssetItems().add(consumables.getLinerForConsumable(consumables.getByArticleNumber("2150004719")));
        LoadLinerGuideMetaDataTask metaData = new LoadLinerGuideMetaDataTask();
        metaData.setCriteria(CollectionUtils.castCollection(linerAsset.getAssetItemList().getAssetItems(), Liner.class));
        LoadAssetConsumablesTask linersTask = new LoadAssetConsumablesTask();
        linersTask.setAssetCriteria(linerAsset);
        linersTask.setLinerGuide(true);
        linerAsset.prepareConsumableCompatibleList(SyncedHome.run(linersTask));
        List<LinerModel> liners = SyncedHome.run(metaData);
        CalculateLinerGuideScoreAndRankTask rank = new CalculateLinerGuideScoreAndRankTask("calculateLinerGuideScoreAndRank", SyncedHome.bundle());
        // No liner preferences, so the ranking rests on the stored herd alone.
        rank.setLinerPreferences(List.of());
        rank.setHerdMatrix(matrix);
        rank.setLinerModels(liners);
        assertTrue(SyncedHome.run(rank));
        LinerModel cartridge = liners.stream()
            .filter(l -> "2150004719".equals(l.getLiner().getConsumableArticleNumber())).findFirst().orElseThrow();
        // The cartridge liner must also be among the compatible items the liner task loaded for
        // the clone.
        assertTrue(linerAsset.getAssetItemList().getCompatibleAssetItems(true).contains(cartridge.getLiner()));
        // A positive total score shows the herd actually counted in the ranking.
        assertTrue(cartridge.getRanking().getTotalScore().signum() > 0);

        // reportAction with the cartridge liner selected: 16 units share 120 cows x 2 milkings, 166 days.
        BufferedImage[] images = charts(matrix);
        // Passes the clone's liner asset to the report and uses the cartridge liner as the
        // selected one.
        String pdf = ReportBench.pdf(new LinerGuideReport(clone, claw, shell, null, linerAsset, cartridge, images[0], images[1]), dir);
        assertTrue(pdf.contains("2150004719 Liner cartridge"), pdf);
        // As in the first test: 240 milkings a day over 16 units is 15 per unit, and 2500 / 15 =
        // 166.67 shows as 166 days, cut off, not rounded.
        assertTrue(pdf.contains("166 2500"), pdf);

        // selectInQuotationAction: the cartridge liner goes on the quotation's cartridge asset, the
        // liner asset is emptied; saved, the cartridges are priced.
        AssetModel quotationCartridge = quotation.findNonAdditionalConsumableAssetByConsumableType(ConsumableTypeEnum.CARTRIDGE.getConsumableTypeId());
        // The change is made on the original quotation, not the clone: the liner asset is emptied
        // and the cartridge asset takes the liner.
        quotationLiner.setConsumable(null);
        quotationCartridge.setConsumable(cartridge.getLiner());
        SyncedHome.save(quotation, null);
        // A positive liner-or-cartridge sum after saving shows the cartridge was priced.
        assertTrue(quotation.getLinerOrCartridgeSum().compareTo(BigDecimal.ZERO) > 0);
    }

    /** LinerParametersTab.reportAction: both charts drawn to images on the FX thread. */
    private static BufferedImage[] charts(HerdMatrix herd) throws Exception {
        // Both charts are built and drawn inside one FX-thread call, and the result array is
        // passed back to the test thread.
        return Workbench.onFx(() -> {
            XYChart<?, ?> bar = ChartHelper.prepareBarChart(herd, SyncedHome.bundle(), false, 800);
            // The chart is put into an 800 by 600 scene before it is drawn to an image; the scene
            // itself is not kept.
            new Scene(bar, 800, 600);
            XYChart<?, ?> bubble = ChartHelper.prepareCustomBubbleChart(herd, SyncedHome.bundle(), false, 800);
            new Scene(bubble, 800, 600);
            return new BufferedImage[] {ChartHelper.reportAsImage(bar), ChartHelper.reportAsImage(bubble)};
        });
    }

    /** The combo's first compatible component picked for the asset (LinerParametersTab.loadAndProcessComponents). */
    private static AssetModel picked(AssetModel asset) throws Exception {
        LoadAssetComponentsTask components = new LoadAssetComponentsTask();
        components.setAssetCriteria(asset);
        asset.prepareComponentCompatibleList(SyncedHome.run(components));
        // Takes the first compatible component; with none compatible, getFirst throws and the test
        // fails here.
        asset.setComponent((Component) asset.getAssetItemList().getCompatibleAssetItems(true).getFirst());
        return asset;
    }

    private static Long cell(int index) {
        // Turns a cell index into the instance id of the matching teat-size parameter; indexes
        // outside 0 to 8 throw ArrayIndexOutOfBoundsException.
        return Utils.getInstanceId("Liner Guide Parameter Teat Size " + CELLS[index]);
    }
}
