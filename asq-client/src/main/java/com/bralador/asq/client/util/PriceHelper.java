/*
 * Groups priced entity models by article number, with the keys kept sorted in a TreeMap. Each
 * model is stored in its article's holder as a consumable price or a part price, depending on
 * which entity type id its country or dealer price carries. One holder per article number can
 * collect both kinds.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.ArticleNumberPricedEntityHolder;
import com.bralador.asq.database.models.PricedEntityModel;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PriceHelper {

    private PriceHelper(){ }

    public static Map<String, ArticleNumberPricedEntityHolder> getPricedEntityModelToArticleNumberPricedEntityHolder(List<PricedEntityModel> pricedEntityModelList,
                                                                                                                    Long priceEntityTypeIdConsumableFinal, Long priceEntityTypeIdPartFinal) {
        // TreeMap keeps article numbers in natural string order; a null article number makes
        // containsKey throw NullPointerException.
        Map<String, ArticleNumberPricedEntityHolder> articleNumberPriceMap = new TreeMap<>();
        for(PricedEntityModel PricedEntityModel: pricedEntityModelList) {
            String articleNumber = PricedEntityModel.getPricedEntityArticleNumber();
            ArticleNumberPricedEntityHolder entityHolder;
            if(articleNumberPriceMap.containsKey(articleNumber)) {
                entityHolder = articleNumberPriceMap.get(articleNumber);
            }else {
                // The holder is created before the type check, so an article whose prices match
                // neither id still appears with an empty holder.
                entityHolder = new ArticleNumberPricedEntityHolder();
                articleNumberPriceMap.put(articleNumber, entityHolder);
            }
            Price countryPrice = PricedEntityModel.getCountryPrice();
            Price dealerPrice = PricedEntityModel.getDealerPrice();
            // A match on either price with the consumable id is enough. This check comes first, so
            // a model matching both ids is stored only as a consumable. Both id arguments must be
            // non-null whenever a model carries a price.
            if((countryPrice != null && priceEntityTypeIdConsumableFinal.equals( countryPrice.getEntityTypeId()))
                    || (dealerPrice != null && priceEntityTypeIdConsumableFinal.equals(dealerPrice.getEntityTypeId()))) {
                entityHolder.setConsumablePrice(PricedEntityModel);
            }else if((countryPrice != null && priceEntityTypeIdPartFinal.equals( countryPrice.getEntityTypeId()))
                    || (dealerPrice != null && priceEntityTypeIdPartFinal.equals(dealerPrice.getEntityTypeId()))) {
                // A later model with the same article number and type goes to the same setter on
                // the same holder.
                entityHolder.setPartPrice(PricedEntityModel);
            }
        }
        return articleNumberPriceMap;
    }

}
