/*
 * Builds one LinerModel per liner in the criteria list, attaching score metadata read from the
 * cached liner guide score map rather than from a direct query. For each liner, the cached
 * parameter-to-score entries are split into three buckets: the nine teat-size parameters go to
 * herd sizing, the promotion factor parameter goes to promotion factor scores, and all other
 * parameters go to option scores. Each model also gets a newly constructed LinerRanking. The
 * output keeps the order of the input list.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.LinerGuideScoreMetaDataFactoryBean;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.liner.guide.model.LinerRanking;
import com.bralador.asq.liner.guide.model.LinerScoreMetaData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadLinerGuideMetaDataTask extends AbstractDbTask<List<LinerModel>> {
    /**
     * Must be non-null before call runs, because the loop iterates it directly with no check.
     */
    private List<Liner> criteria;

    public LoadLinerGuideMetaDataTask() {
    }

    public void setCriteria(List<Liner> criteria) {
        this.criteria = criteria;
    }

    @Override
    protected List<LinerModel> call() throws Exception {
        LinerGuideScoreMetaDataFactoryBean linerGuideScoreMetaDataFactoryBean = ApplicationCache.getInstance().getCacheBean(LinerGuideScoreMetaDataFactoryBean.class);
        // The outer key is a liner id. The inner map goes from a liner guide parameter id to that
        // parameter's score for the liner.
        Map<Long, Map<Long, BigDecimal>> linerGuideScoreMetaDataMap = linerGuideScoreMetaDataFactoryBean.getLinerGuideScoreMetaDataMap();

        List<LinerModel> result = new ArrayList<>();
        for (Liner liner : this.criteria) {
            // A liner with no entry in the cache still gets a model, carrying a LinerScoreMetaData
            // with nothing added to it.
            LinerScoreMetaData linerScoreMetaData = new LinerScoreMetaData();
            if (linerGuideScoreMetaDataMap.containsKey(liner.getLinerId())) {
                Map<Long, BigDecimal> cachedMetaData = linerGuideScoreMetaDataMap.get(liner.getLinerId());

                Iterator<Map.Entry<Long, BigDecimal>> entryIterator = cachedMetaData.entrySet().iterator();

                while (entryIterator.hasNext()) {
                    Map.Entry<Long, BigDecimal> entry = entryIterator.next();
                    Long parameterId = entry.getKey();
                    BigDecimal score = entry.getValue();
                    // Teat size parameters go to herd sizing, the rest to promotion factor or option scores
                    if (!Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Short Thin", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Short Average", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Short Wide", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Average Thin", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Average Average", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Average Wide", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Long Thin", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Long Average", parameterId) && !Utils.isInstanceKeyFound("Liner Guide Parameter Teat Size Long Wide", parameterId))
                    {
                        // Only parameters outside the teat-size set reach this point. A parameter
                        // matching the promotion factor key is stored as a promotion factor score,
                        // and any other parameter is stored as an option score.
                        if (Utils.isInstanceKeyFound("Liner Guide Parameter Promotion Factor Score", parameterId)) {
                            linerScoreMetaData.getPromotionFactorScoreMetadata().put(parameterId, score);
                        } else {
                            linerScoreMetaData.getOptionScoreMetadata().put(parameterId, score);
                        }
                    } else {
                        // Reached when parameterId matches any one of the nine teat-size keys
                        // (three lengths by three widths). These scores are stored as herd sizing
                        // metadata.
                        linerScoreMetaData.getHerdSizingScoreMetadata().put(parameterId, score);
                    }
                }
            }

            // The ranking comes from LinerRanking's no-argument constructor; only the metadata and
            // the liner come from this task.
            result.add(new LinerModel(new LinerRanking(), linerScoreMetaData, liner));
        }

        return result;
    }
}
