/*
 * Produces the consumables text export restricted to a month range set through setInterval.
 * prepareData runs the inherited prepare only once per instance, guarded by dataPrepared, then
 * builds text in the same layout as exportData but only for months inside the range, adding the
 * bracketed customer header only when at least one month matched. Both the file export and the
 * stream export go through prepareData, so repeated exports do not double the quantities. Without
 * both dates set, the content is empty.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.QuotationReport;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.utils.ObjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Iterator;
import java.util.Map;

/**
 * Exports consumable deliveries limited to a chosen interval of months.
 */
public class ConsumablesIntervalReportExporter extends AbstractConsumableDeliveryExporter {

    /**
     * Same threshold as the inherited two-tab rule: up to 7 characters get two tabs before the
     * quantity, longer numbers one.
     */
    private static final int ARTICLE_NUMBER_MAX_LENGTH = 7;

    /**
     * Guards against running prepare twice, which would add every delivery amount again.
     */
    private boolean dataPrepared = false;
    private LocalDate fromDate;
    private LocalDate toDate;

    protected QuotationModel quotation;

    public ConsumablesIntervalReportExporter(String fileName, QuotationReport report) {
        super(fileName, report);
        this.quotation = report.getQuotation();
    }

    @Override
    public Customer getCustomer() {
        return quotation.getCustomer();
    }

    private String prepareData() {

        if (!dataPrepared) {
            prepare(quotation);
            dataPrepared = true;
        }

        final String reportContent;
        // If either date is missing the report is empty; export then writes an empty file and
        // exportAsStream an empty stream.
        if (ObjectUtils.atLeastOneIsNull(fromDate, toDate)) {
            reportContent = "";
        } else {
            final String lineSeparator = System.getProperty("line.separator");
            final Customer customer = getCustomer();
            final String name = customer != null ? customer.getCustomerName() : "";

            final StringBuilder sb = new StringBuilder(256);
            final StringBuilder articleSb = new StringBuilder(256);

            Iterator<YearMonth> allMonthsIter = allMonths.iterator();
            while (allMonthsIter.hasNext()) {
                YearMonth deliveryMonth = allMonthsIter.next();
                final YearMonth yearMonthFrom = YearMonth.from(fromDate);
                final YearMonth yearMonthTo = YearMonth.from(toDate);

                //Display delivery month if
                // if fromDate and toDate are in the same month or deliveryMonth is in the period
                if ((deliveryMonth.isAfter(yearMonthFrom) || deliveryMonth.equals(yearMonthFrom)) &&
                        (yearMonthFrom.equals(yearMonthTo) || deliveryMonth.isBefore(yearMonthTo))) {

                    articleSb.append(ASTERISK_IDENT)
                            .append('\t')
                            .append(deliveryMonth.format(DTF))
                            .append(lineSeparator);

                    // prepare stored a map for every month in allMonths, so this lookup finds one.
                    final Map<String, Integer> articles = articlesByMonths.get(deliveryMonth.format(DTF));

                    for (Map.Entry<String, Integer> entry : articles.entrySet()) {
                        final String articleNumber = entry.getKey();
                        final Integer count = entry.getValue();

                        if (articleNumber.length() <= ARTICLE_NUMBER_MAX_LENGTH) {
                            articleSb.append(articleNumber)
                                    .append('\t')
                                    .append('\t')
                                    .append(count)
                                    .append(lineSeparator);
                        } else {
                            articleSb.append(articleNumber)
                                    .append('\t')
                                    .append(count)
                                    .append(lineSeparator);
                        }
                    }
                }
            }

            // Without any matching month no header is written either, so the result stays an empty
            // string.
            if (articleSb.length() > 0) {
                sb.append('[').append(name).append(']')
                        .append(lineSeparator)
                        .append(articleSb);

            }

            reportContent = sb.toString();
        }
        return reportContent;
    }

    /**
     * Exports data to local storage.
     *
     * @throws IOException is thrown when data are not write.
     */
    @Override
    public void export() throws IOException {
        // The file is created or truncated even when the content is empty.
        String content = prepareData();

        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            fos.write(content.getBytes("UTF-8"));
        }
    }

    /**
     * Exports data to output stream.
     *
     * @return stream with data.
     * @throws IOException is thrown when data are not write.
     */
    @Override
    public ByteArrayOutputStream exportAsStream() throws IOException {
        // Each call returns a new in-memory stream holding the UTF-8 bytes of the content.
        String content = prepareData();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(content.getBytes("UTF-8"));

        return baos;
    }

    /**
     * Sets an interval to be exported
     * @param fromDate the fromDate
     * @param toDate the toDate
     */
    public void setInterval(LocalDate fromDate, LocalDate toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

}
