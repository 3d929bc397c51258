/*
 * Tests the liner scoring over a herd matrix of teat measurements, along with two matrix
 * calculations. A matrix is built with nine cell ids and filled with length and width
 * measurements. Each liner input carries metadata maps keyed by those cell ids, by selected option
 * ids and by promotion keys, and the calculator writes a total score and a rank into each input's
 * ranking. The other tests check the herd length standard deviation and that copied measurements
 * stay separate from their source.
 */
package com.bralador.asq.liner.guide.calculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.bralador.asq.liner.guide.model.LinerRanking;
import com.bralador.asq.liner.guide.model.LinerScoreInput;
import com.bralador.asq.liner.guide.model.LinerScoreMetaData;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LinerScoreCalculatorTest {

    /**
     * Cell ids passed first and last to emptyMatrix; the herd scores in the metadata are keyed by
     * these ids.
     */
    private static final long SHORT_THIN = 1L;
    private static final long LONG_WIDE = 9L;
    /**
     * Id of the one option passed to the calculator as selected, so only an option score under
     * this id applies.
     */
    private static final long OPTION = 100L;

    @Test
    void ranksLinersByHerdOptionAndPromotionScore() {
        // 3 of 4 teats short and thin, 1 long and wide
        HerdMatrix herd = HerdMatrix.emptyMatrix(SHORT_THIN, 2L, 3L, 4L, 5L, 6L, 7L, 8L, LONG_WIDE);
        herd.addMeasurement(30, 20);
        herd.addMeasurement(30, 20);
        herd.addMeasurement(30, 20);
        herd.addMeasurement(65, 31);

        // herd 0.75*4 + 0.25*1 = 3.25, selected option halves it: 1.625
        LinerScoreInput a = liner(10L, Map.of(SHORT_THIN, "4", LONG_WIDE, "1"), Map.of(OPTION, "0.5"), Map.of());
        // herd 0.75*2 + 0.25*4 = 2.5, promotion 1.2: 3.0
        LinerScoreInput b = liner(20L, Map.of(SHORT_THIN, "2", LONG_WIDE, "4"), Map.of(), Map.of(7L, "1.2"));
        // herd 3.0, total 3.0: ties with b, wins on the higher herd sizing score
        LinerScoreInput c = liner(30L, Map.of(SHORT_THIN, "3", LONG_WIDE, "3"), Map.of(), Map.of());

        // The calculator fills the LinerRanking held by each input; the asserts read the results
        // from there.
        new LinerScoreCalculator(herd, List.of(a, b, c), List.of(OPTION)).calculate();

        // compareTo ignores scale, so a result of "3.0" still matches "3", which equals would
        // reject.
        assertEquals(0, new BigDecimal("1.625").compareTo(a.getRanking().getTotalScore()));
        assertEquals(0, new BigDecimal("3").compareTo(b.getRanking().getTotalScore()));
        assertEquals(0, new BigDecimal("3").compareTo(c.getRanking().getTotalScore()));
        assertEquals(1, c.getRanking().getRank());
        assertEquals(2, b.getRanking().getRank());
        assertEquals(3, a.getRanking().getRank());
    }

    @Test
    void herdLengthSpreadIsTakenForSevenTeats() {
        HerdMatrix herd = HerdMatrix.emptyMatrix(SHORT_THIN, 2L, 3L, 4L, 5L, 6L, 7L, 8L, LONG_WIDE);
        // The mean is 45; the deviations -15, -5, -5, 0, 0, 5 and 20 square to a sum of 700, and
        // 700 / 7 gives the variance of 100.
        for (int length : new int[] {30, 40, 40, 45, 45, 50, 65}) {
            herd.addMeasurement(length, 20);
        }

        // variance 100 comes out as 99.99999999999999 at 16 digits; the root is cut at 5 decimals
        assertEquals(new BigDecimal("9.99999"),
                assertTimeoutPreemptively(Duration.ofSeconds(10), herd::lengthStandardDeviation));
    }

    @Test
    void teatAddedToACopiedHerdLeavesTheSourceSamples() {
        // A teat measured on the copy after copyMeasurements: the source keeps its own samples.
        HerdMatrix herd = HerdMatrix.emptyMatrix(SHORT_THIN, 2L, 3L, 4L, 5L, 6L, 7L, 8L, LONG_WIDE);
        herd.addMeasurement(40, 20);
        HerdMatrix copy = HerdMatrix.emptyMatrix(SHORT_THIN, 2L, 3L, 4L, 5L, 6L, 7L, 8L, LONG_WIDE);
        copy.copyMeasurements(herd);
        copy.addMeasurement(50, 20);

        // Both measurements have width 20, so they fall in the thin column; the copy averages 40
        // and 50 to 45, while the source still averages only its own 40.
        MeasurementKey averageThin = new MeasurementKey(HerdMatrix.ROW_AVERAGE, HerdMatrix.COLUMN_THIN);
        assertEquals(40d, herd.calculateMeasurementAverageLength(averageThin));
        assertEquals(45d, copy.calculateMeasurementAverageLength(averageThin));
    }

    /**
     * Builds a liner input from string values, parsing them to BigDecimal so the expected scores
     * can be compared exactly.
     */
    private static LinerScoreInput liner(Long id, Map<Long, String> herdScores, Map<Long, String> optionScores,
            Map<Long, String> promotionFactors) {
        LinerScoreMetaData data = new LinerScoreMetaData();
        herdScores.forEach((k, v) -> data.getHerdSizingScoreMetadata().put(k, new BigDecimal(v)));
        optionScores.forEach((k, v) -> data.getOptionScoreMetadata().put(k, new BigDecimal(v)));
        promotionFactors.forEach((k, v) -> data.getPromotionFactorScoreMetadata().put(k, new BigDecimal(v)));
        // The ranking starts out empty and is filled in only by calculate.
        return new LinerScoreInput(id, new LinerRanking(), data);
    }
}
