/*
 * Writes a tab-separated text listing of delivered consumables and/or parts, each article once
 * with its summed delivery amount, either to the file named by fileName or to an in-memory buffer.
 * Both export and exportAsStream delegate to exportData. It reads the params and item lists of the
 * DeliveryOverviewReport given to the constructor and can narrow deliveries to whole calendar
 * months. It then groups items in sorted TreeMaps, adds localized captions from resourceBundle and
 * encodes the result as UTF-8.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.enumeration.ConsumableTypeEnum;
import com.bralador.asq.client.model.enumeration.DeliveryOverviewReportItemOptionEnum;
import com.bralador.asq.client.report.DeliveryOverviewReport;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportModel;
import com.bralador.asq.client.report.beans.DeliveryOverviewReportParams;
import com.bralador.asq.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeliveryOverviewExporter extends ReportTxtExporter {

    public DeliveryOverviewExporter(final String fileName, final DeliveryOverviewReport report) {
        super(fileName, report);
    }

    @Override
    public void export() throws IOException {
        // The file is created or truncated before any content exists, so an item option that
        // matches neither block leaves it empty; try-with-resources closes it even when exportData
        // throws.
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            exportData(fos);
        }
    }

    @Override
    public ByteArrayOutputStream exportAsStream() throws IOException {
        // Same content as export, but kept in memory so the caller can send or store the bytes
        // itself.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        exportData(baos);
        return baos;
    }

    private void exportData(final OutputStream stream) throws IOException {
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder output = new StringBuilder(256);

        // The cast relies on the constructor having received a DeliveryOverviewReport.
        DeliveryOverviewReportParams params = ((DeliveryOverviewReport) report).getParams();

        LocalDate deliveryFromDate = null;
        if (params.getFromDate() != null) {
            // Moves the lower bound to the last day of the previous month because the filter below
            // uses the exclusive isAfter. A from-date on day 15 therefore still admits deliveries
            // from day 1 of its month.
            deliveryFromDate = params.getFromDate().withDayOfMonth(1).minusDays(1);
        }
        LocalDate deliveryToDate = null;
        if (params.getToDate() != null) {
            // Moves the upper bound to the first day of the following month for the exclusive
            // isBefore, so every day of the to-date's month is included.
            deliveryToDate = params.getToDate().plusMonths(1).withDayOfMonth(1);
        }

        // ALL runs this block and then the parts block below, so consumables always come before
        // parts in the output.
        if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.CONSUMABLES
                || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {

            // each consumable will be uniquely written in output file with the sum of (delivery) amounts
            Map<DeliveryOverviewReportModel, Integer> consumableMap = new TreeMap<>((o1, o2) -> {
                // Sorts by consumable type id descending, then by object id ascending, which keeps
                // each type contiguous for the caption switch below. Two models equal on both keys
                // count as one map key even if their other fields differ.
                int comparision = o2.getConsumableType().getConsumableTypeId().compareTo(o1.getConsumableType().getConsumableTypeId());
                if (comparision == 0) {
                    comparision = o1.getObjectId().compareTo(o2.getObjectId());
                }
                return comparision;
            });

            List<DeliveryOverviewReportModel> consumableList = ((DeliveryOverviewReport) report).getConsumableReportList();
            for (DeliveryOverviewReportModel model : consumableList) {
                // Filtering happens only when both bounds are set; if either is missing, every
                // delivery is counted.
                if (deliveryFromDate != null && deliveryToDate != null) {
                    // check if delivery date between start date and end date
                    if (!(model.getDeliveryDate().isAfter(deliveryFromDate) && model.getDeliveryDate().isBefore(deliveryToDate))) {
                        continue;
                    }
                }

                Integer total = model.getDeliveryAmount();
                // For a repeated key the amount is added to the running sum. TreeMap.put keeps the
                // first-inserted model as the key, so its article number is the one printed.
                // Example: amounts 5 and 3 for the same type and object give one line with 8.
                if (consumableMap.containsKey(model)) {
                    total = total + consumableMap.get(model);
                }
                consumableMap.put(model, total);
            }

            // caption for consumables
            output.append(resourceBundle.getString("partsTxtReport.caption.consumables")).append(lineSeparator);

            ConsumableTypeEnum currentConsumableType = null;
            for (Map.Entry<DeliveryOverviewReportModel, Integer> entry : consumableMap.entrySet()) {
                DeliveryOverviewReportModel consumable = entry.getKey();

                ConsumableTypeEnum consumableType = ConsumableTypeEnum.getEnum(consumable.getConsumableType());

                // A sub-caption is emitted once per change of type, and only for SPONGES and
                // ADDITIONAL; rows of other types sit under the general consumables caption.
                if (!consumableType.equals(currentConsumableType)) {
                    currentConsumableType = consumableType;
                    if (ConsumableTypeEnum.SPONGES.equals(consumableType)) {
                        // caption for sponges
                        output.append(resourceBundle.getString("partsTxtReport.caption.sponges")).append(lineSeparator);
                    } else if (ConsumableTypeEnum.ADDITIONAL.equals(consumableType)) {
                        // caption for additional consumables
                        output.append(resourceBundle.getString("partsTxtReport.caption.additionalConsumables")).append(lineSeparator);
                    }
                }

                // Each line is the article number, a tab, and the summed amount.
                output.append(consumable.getArticleNumber()).append('\t').append(entry.getValue()).append(lineSeparator);
            }
        }

        if (params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.PARTS
                || params.getItemOption().getKey() == DeliveryOverviewReportItemOptionEnum.ALL) {

            List<DeliveryOverviewReportModel> partList = ((DeliveryOverviewReport) report).getPartReportList();
            // each part will be uniquely written in output file with the sum of (delivery) amounts
            Map<DeliveryOverviewReportModel, Integer> partMap = new TreeMap<>((o1, o2) -> {
                // Boolean compareTo puts false before true, so regular parts come first and
                // additional parts form one trailing group, with object id breaking ties.
                int comparision = o1.getAdditionalPart().compareTo(o2.getAdditionalPart());
                if (comparision == 0) {
                    comparision = o1.getObjectId().compareTo(o2.getObjectId());
                }
                return comparision;
            });

            for (DeliveryOverviewReportModel model : partList) {
                if (deliveryFromDate != null && deliveryToDate != null) {
                    // check if delivery date between start date and end date
                    if (!(model.getDeliveryDate().isAfter(deliveryFromDate) && model.getDeliveryDate().isBefore(deliveryToDate))) {
                        continue;
                    }
                }

                Integer total = model.getDeliveryAmount();
                if (partMap.containsKey(model)) {
                    total = total + partMap.get(model);
                }
                partMap.put(model, total);
            }

            // caption for parts
            output.append(resourceBundle.getString("partsTxtReport.caption.parts")).append(lineSeparator);

            boolean isAdditionalPart = false;
            for (Map.Entry<DeliveryOverviewReportModel, Integer> entry : partMap.entrySet()) {
                DeliveryOverviewReportModel part = entry.getKey();

                // The flag writes the additional-parts caption exactly once, just before the first
                // additional part; with no additional parts it never appears.
                if (part.getAdditionalPart() && !isAdditionalPart) {
                    isAdditionalPart = true;
                    // caption for additional parts
                    output.append(resourceBundle.getString("partsTxtReport.caption.additionalParts")).append(lineSeparator);
                }

                output.append(part.getArticleNumber()).append('\t').append(entry.getValue()).append(lineSeparator);
            }
        }

        // Line separator is system dependant
        String content = output.toString();
        // Each block that runs always appends its caption, so content is empty only when the item
        // option matches neither branch.
        if (!StringUtils.isEmpty(content)) {
            stream.write(content.getBytes("UTF-8"));
        }
    }

}
