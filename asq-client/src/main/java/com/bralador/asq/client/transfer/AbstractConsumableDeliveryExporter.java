/*
 * Aggregates a quotation's consumable deliveries into per-month article quantities and writes them
 * as a tab-separated text block headed by the customer name in brackets. prepare fills two shared
 * fields: articlesByMonths, keyed first by the month string formatted with DTF and then by article
 * number, and allMonths, a sorted set of the same months as YearMonth values. exportData walks
 * allMonths in chronological order and finds each month's articles by formatting the month with
 * DTF again, so prepare must run before exportData and the two structures must stay in step.
 * Subclasses supply the customer through getCustomer.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.ConsumableDelivery;
import com.bralador.asq.client.model.ConsumablesDeliveryPlan;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractConsumableDeliveryExporter extends ReportTxtExporter {


    /**
     * Written at the start of each month header line, before a tab and the formatted month, so
     * month lines differ from article lines.
     */
    protected static final String ASTERISK_IDENT = "*********";

    /**
     * Article numbers up to this length get two tabs before the quantity and longer ones get one;
     * for example "1234567" (7 characters) is followed by two tabs and "12345678" by one.
     */
    protected static final int TWO_TAB_ARTICLE_NUMBER_LENGTH = 7;

    /**
     * Key format shared by prepare and exportData: a month formats as two-digit month, slash,
     * four-digit year. Both sides must use the same pattern or the lookups in exportData find
     * nothing.
     */
    protected static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("MM/yyyy");


    /**
     * Month key to (article number to summed quantity); the inner maps are HashMaps, so article
     * order within a month is not defined.
     */
    protected final Map<String, Map<String, Integer>> articlesByMonths = new HashMap<>();

    /**
     * TreeSet keeps YearMonth in natural order, which gives chronological output; prepare adds a
     * month here only when it also stores that month's map in articlesByMonths.
     */
    protected final Set<YearMonth> allMonths = new TreeSet<>();

    public AbstractConsumableDeliveryExporter(String fileName, Report report) {
        super(fileName, report);
    }

    public abstract Customer getCustomer();

    protected void exportData(OutputStream stream) throws IOException {
        final Customer customer = getCustomer();
        final String lineSeparator = System.getProperty("line.separator");
        // A null customer still produces a header line, with nothing between the brackets.
        final String name = customer != null ? customer.getCustomerName() : "";

        //[name]
        //*********<tab>MM/yyyy
        //article-number<tab>quantity

        final StringBuilder sb = new StringBuilder(256);

        sb.append('[').append(name).append(']').append(lineSeparator);

        Iterator<YearMonth> allMonthsIter = allMonths.iterator();
        while (allMonthsIter.hasNext()) {
            YearMonth deliveryMonth = allMonthsIter.next();

            sb.append(ASTERISK_IDENT)
                    .append('\t')
                    .append(deliveryMonth.format(DTF))
                    .append(lineSeparator);

            // prepare stores a map under every month it puts into allMonths, so this lookup finds
            // one for each iterated month.
            Map<String, Integer> articles = articlesByMonths.get(deliveryMonth.format(DTF));

            for (Map.Entry<String, Integer> entry : articles.entrySet()) {
                final String articleNumber = entry.getKey();
                final Integer count = entry.getValue();

                if (articleNumber.length() <= TWO_TAB_ARTICLE_NUMBER_LENGTH) {
                    sb.append(articleNumber)
                            .append('\t')
                            .append('\t')
                            .append(count)
                            .append(lineSeparator);
                } else {
                    sb.append(articleNumber)
                            .append('\t')
                            .append(count)
                            .append(lineSeparator);
                }
            }
        }


        String content = sb.toString();
        if (!StringUtils.isEmpty(content)) {
            stream.write(content.getBytes("UTF-8"));
        }
    }

    /**
     * Sums delivery amounts per month and article, skipping consumables whose total amount is not
     * positive and deliveries whose amount is not positive. Nothing is cleared first, so calling
     * this twice on the same instance adds every amount a second time.
     */
    protected void prepare(QuotationModel quotation) {

        final ConsumablesDeliveryPlan deliveryPlan = quotation.getDeliveryPlan();

        deliveryPlan.getConsumables().forEach(consumable -> {

            if (consumable.getTotalAmount().intValue() > 0) {

                for (ConsumableDelivery delivery : consumable.getDeliveries()) {

                    if (delivery.getAmount() > 0) {

                        final String key = delivery.getDate().format(DTF);
                        final YearMonth yearMonth = YearMonth.from(delivery.getDate());

                        final Map<String, Integer> articles;

                        // A month seen for the first time gets a new map and is registered in
                        // allMonths; the put below stores that new map under the key.
                        if (articlesByMonths.containsKey(key)) {
                            articles = articlesByMonths.get(key);
                        } else {
                            articles = new HashMap<>();

                            allMonths.add(yearMonth);
                        }

                        //do the calculations
                        final Integer consumableQtySum;
                        // Amounts of the same article in the same month add up; for example
                        // deliveries of 3 and 5 in one month give 8.
                        if (articles.containsKey(consumable.getArticleNumber())) {
                            final Integer consumableQty = articles.get(consumable.getArticleNumber());

                            if (consumableQty != null) {
                                consumableQtySum = consumableQty + delivery.getAmount();
                            } else {
                                consumableQtySum = delivery.getAmount();
                            }
                        } else {
                            consumableQtySum = delivery.getAmount();
                        }

                        articles.put(consumable.getArticleNumber(), consumableQtySum);
                        articlesByMonths.put(key, articles);
                    }
                }

            }
        });
    }
}
