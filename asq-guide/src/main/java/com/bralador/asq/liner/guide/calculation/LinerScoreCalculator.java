/*
 * Scores and ranks a list of liners against one herd and a set of selected option ids. For each
 * liner, calculate fills the liner's ranking with a herd sizing score, an option score and a
 * promotion factor score, and sets the total score to their product. Once every liner is scored,
 * it sorts the rankings and numbers them from 1. All arithmetic uses DECIMAL64, which keeps 16
 * significant digits. Results are written into each liner's ranking object rather than returned.
 */
package com.bralador.asq.liner.guide.calculation;

import com.bralador.asq.liner.guide.model.LinerRanking;
import com.bralador.asq.liner.guide.model.LinerScoreInput;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;
import com.bralador.asq.liner.guide.model.herd.MeasurementKey;
import com.bralador.asq.utils.CollectionUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinerScoreCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(LinerScoreCalculator.class);

    private final HerdMatrix herdMatrix;
    private final List<LinerScoreInput> liners;
    /**
     * Option ids chosen for this run. This may be null or empty, and then every option score is 1.
     */
    private final List<Long> selectedOptions;

    public LinerScoreCalculator(HerdMatrix herdMatrix, List<LinerScoreInput> liners, List<Long> selectedOptions) {
        this.herdMatrix = herdMatrix;
        this.liners = liners;
        this.selectedOptions = selectedOptions;
    }

    /**
     * The three score steps must run in this order for each liner. The herd sizing step sets the
     * total score, and the promotion step multiplies that total by the option and promotion
     * scores, so it needs the option score already set. Ranking waits until every liner is scored.
     */
    public void calculate() {
        LOGGER.info("calculate({})",  CollectionUtils.listPrettyPrint(selectedOptions));
        for (LinerScoreInput liner : liners) {
            calculateHerdSizingScore(liner);
            calculateOptionScore(liner);
            calculatePromotionFactorScore(liner);
        }
        performRanking();
    }

    private void calculateHerdSizingScore(LinerScoreInput liner) {
        LOGGER.debug("calculateHerdSizingScore({})", liner);

        BigDecimal herdSize = BigDecimal.valueOf(herdMatrix.getHerdSize());
        // With a herd size of zero or less, nothing is set for this liner, which also avoids
        // dividing by zero. The total score then keeps whatever value the ranking already held.
        if (herdSize.compareTo(BigDecimal.ZERO) > 0) {
            Set<MeasurementKey> measurementKeys = herdMatrix.getMeasurementKeys();
            Map<Long, BigDecimal> herdSizingScoreMetadata = liner.getLinerScoreData().getHerdSizingScoreMetadata();
            LinerRanking linerRanking = liner.getRanking();
            BigDecimal result = BigDecimal.ZERO;
            for (MeasurementKey measurementKey : measurementKeys) {
                // Keys whose parameter id has no weight for this liner add nothing. Each matching
                // key adds its share of the herd times the weight: for example, 50 of 200 is 0.25,
                // and with weight 4 it adds 1.0.
                if (herdSizingScoreMetadata.containsKey(measurementKey.getParameterId())) {
                    BigDecimal scoreMetadata = herdSizingScoreMetadata.get(measurementKey.getParameterId());
                    int measurement = herdMatrix.getMeasurement(measurementKey);
                    BigDecimal percentageOfThisSize = BigDecimal.valueOf(measurement).divide(herdSize, MathContext.DECIMAL64);
                    LOGGER.debug("Liner: {}, percentage of this size: {}/{}={}",
                            liner.getLinerId(), measurement, herdSize, percentageOfThisSize);
                    result = result.add(percentageOfThisSize.multiply(scoreMetadata, MathContext.DECIMAL64));
                }
            }
            linerRanking.setHerdSizingScore(result);
            // Resets the total to the herd sizing score so that the later multiplication in the
            // promotion step starts from it.
            linerRanking.setTotalScore(linerRanking.getHerdSizingScore());
        }
    }

    private void calculateOptionScore(LinerScoreInput liner) {
        LOGGER.debug("calculateOptionScore({})", liner);

        Map<Long, BigDecimal> optionScoreMetadata = liner.getLinerScoreData().getOptionScoreMetadata();
        LinerRanking ranking = liner.getRanking();
        // Starts at 1 so the score is the product of the weights of the selected options this
        // liner has, and selected ids it lacks are skipped. For example, weights 1.2 and 0.5 give
        // 0.6.
        BigDecimal result = BigDecimal.ONE;
        if (!CollectionUtils.isEmpty(selectedOptions)) {
            for (Long selectedOption : selectedOptions) {
                if (optionScoreMetadata.containsKey(selectedOption)) {
                    result = result.multiply(optionScoreMetadata.get(selectedOption), MathContext.DECIMAL64);
                }
            }
        }
        ranking.setOptionScore(result);
    }

    private void calculatePromotionFactorScore(LinerScoreInput liner) {
        LOGGER.debug("calculatePromotionFactorScore({})", liner);

        Map<Long, BigDecimal> promotionFactorScoreMetadata = liner.getLinerScoreData().getPromotionFactorScoreMetadata();
        Collection<BigDecimal> promotionFactorScoreValues = promotionFactorScoreMetadata.values();
        LinerRanking ranking = liner.getRanking();
        BigDecimal result = BigDecimal.ONE;

        // Every promotion factor is multiplied in, whatever its key. With no factors the score
        // stays 1.
        for (BigDecimal promotionFactorScore : promotionFactorScoreValues) {
            result = result.multiply(promotionFactorScore, MathContext.DECIMAL64);
        }
        ranking.setPromotionFactorScore(result);
        // The total becomes herd sizing times option times promotion, for example 1.0 × 0.6 × 1.5
        // = 0.9.
        ranking.setTotalScore(ranking
                .getTotalScore()
                .multiply(ranking.getOptionScore().multiply(ranking.getPromotionFactorScore(), MathContext.DECIMAL64),
                        MathContext.DECIMAL64));
    }

    private void performRanking() {
        LOGGER.debug("performRanking()");

        // Orders by total score, then breaks ties on the herd sizing, option and promotion scores
        // in turn.
        Comparator<LinerRanking> comparator = (o1, o2) -> {
            int result = o1.getTotalScore().compareTo(o2.getTotalScore());
            if (result == 0) {
                result = o1.getHerdSizingScore().compareTo(o2.getHerdSizingScore());
            }
            if (result == 0) {
                result = o1.getOptionScore().compareTo(o2.getOptionScore());
            }
            if (result == 0) {
                result = o1.getPromotionFactorScore().compareTo(o2.getPromotionFactorScore());
            }
            return result;
        };

        // The comparator is reversed so the highest scores come first. The stream sort is stable,
        // so liners equal on all four scores keep their input order.
        List<LinerRanking> rankings = liners.stream()
                .map(LinerScoreInput::getRanking)
                .sorted(comparator.reversed())
                .collect(Collectors.toList());

        // Ranks run 1, 2, 3 and so on with no shared ranks, so tied liners still get distinct
        // ranks.
        int rank = 1;
        for (LinerRanking ranking : rankings) {
            ranking.setRank(rank);
            rank = nextRank(rank);
        }
    }

    private int nextRank(int rank) {
        return rank + 1;
    }
}
