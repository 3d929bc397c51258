/*
 * Collects article quantities used by a quotation into four maps (quotation parts, additional
 * parts, technical services and advisory services) and writes each as lines of article number, tab
 * and quantity. prepare routes each visit task by its group into one map and sums quantities per
 * article number; for milking quotations it then adds predefined and additional service articles
 * without overwriting counts already gathered. exportData writes the quotation parts first, then
 * each other section, with a localized caption only when that map is not empty. prepare must run
 * before exportData, and the maps are never cleared, so repeated prepare calls accumulate.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMaintenancePlanExporter extends ReportTxtExporter {

    /**
     * Each map goes from article number to summed quantity; as HashMaps they give no defined line
     * order within a section.
     */
    protected final Map<String, Integer> quotationParts = new HashMap<>();
    protected final Map<String, Integer> additionalParts = new HashMap<>();
    protected final Map<String, Integer> technicalServices = new HashMap<>();
    protected final Map<String, Integer> advisoryServices = new HashMap<>();

    /**
     * Constructor.
     *
     * @param fileName - name of file.
     * @param report   - report model.
     */
    public AbstractMaintenancePlanExporter(String fileName, Report report) {
        super(fileName, report);
    }

    /**
     * Section order is fixed: quotation parts without a caption, then additional parts, technical
     * services and advisory services, each with its caption.
     */
    protected void exportData(OutputStream stream) throws IOException {

        final String lineSeparator = System.getProperty("line.separator");

        // write quotation parts
        writePartsToFile(quotationParts, stream, lineSeparator);

        // write additional parts
        if (!additionalParts.isEmpty()) {
            // The caption key is looked up in resourceBundle and ends with the platform line
            // separator like the data lines.
            final String line = resourceBundle.getString("partsTxtReport.caption.additionalParts").concat(lineSeparator);
            stream.write(line.getBytes("UTF-8"));
        }
        writePartsToFile(additionalParts, stream, lineSeparator);

        // write technical services
        if (!technicalServices.isEmpty()) {
            final String line = resourceBundle.getString("partsTxtReport.caption.technicalServices").concat(lineSeparator);
            stream.write(line.getBytes("UTF-8"));
        }
        writePartsToFile(technicalServices, stream, lineSeparator);

        // write advisory contract services
        if (!advisoryServices.isEmpty()) {
            final String line = resourceBundle.getString("partsTxtReport.caption.advisoryServices").concat(lineSeparator);
            stream.write(line.getBytes("UTF-8"));
        }
        writePartsToFile(advisoryServices, stream, lineSeparator);
    }

    /**
     * Sums quantities from every visit task into the map chosen by the task's group, then adds
     * milking-specific service articles.
     */
    protected void prepare(QuotationModel quotation) {
        //iterate through elements of quotation collecting used elements to internal map
        quotation.runForVisitTasks(visitTask -> {
            GroupModel currentGroup = visitTask.getGroup();
            // The group checks run in order and each match replaces the target, so a group
            // matching several keys ends in the last one matched, the advisory services map.
            Map<String, Integer> map = quotationParts;
            if (Utils.isInstanceKeyFound("Grouping Additional Articles", currentGroup.getId())) {
                map = additionalParts;
            }
            if (Utils.isInstanceKeyFound("Grouping Advisory Technical Services", currentGroup.getId())) {
                map = technicalServices;
            }
            if (Utils.isInstanceKeyFound("Grouping Advisory Contract Services", currentGroup.getId())) {
                map = advisoryServices;
            }

            // A task with an additional part is counted only through that part; its regular part,
            // if any, is then not counted.
            if (visitTask.hasAdditionalPart()) {
                AdditionalArticleModel additionalPart = visitTask.getAdditionalPart();
                // Quantities for the same article number add up in the chosen map; for example 2
                // and 3 give 5.
                Integer count = map.get(additionalPart.getArticleNumber());
                if (count != null) {
                    count = count + additionalPart.getArticleQuantity().intValue();
                } else {
                    count = additionalPart.getArticleQuantity().intValue();
                }
                map.put(additionalPart.getArticleNumber(), count);

            } else if (visitTask.hasPart()) {
                Part newPart = visitTask.getPart();
                //some parts are filtered in specific cases
                VisitModel visit = visitTask.getVisit();
                VmsInstanceModel vmsInstance = visit.getVmsInstance();
                boolean includePart = true; //we want to include the part by default.
                // In VMS groups every part that is not a service kit is dropped except the
                // hydraulic oil part, which is kept only when the visit has a VMS instance using
                // hydraulic oil. Service kits and parts of other groups stay included.
                if (Utils.isInstanceKeyFound("Grouping VMS", currentGroup.getId()) && !newPart.isServiceKit()) {
                    //the part to set if hydraulic oil is chosen is 95662030
                    if ("95662030".equals(newPart.getPartArticleNumber())) {
                        includePart = vmsInstance != null && vmsInstance.isUseHydraulicOil();
                    } else {
                        //filter all other parts
                        includePart = false;
                    }
                }

                // Parts with an empty article number are never counted.
                if (includePart && !StringUtils.isEmpty(newPart.getPartArticleNumber())) {
                    //put to parts map
                    Integer count = map.get(newPart.getPartArticleNumber());
                    if (count != null) {
                        count = count + visitTask.getPartQuantity();
                    } else {
                        count = visitTask.getPartQuantity();
                    }
                    map.put(newPart.getPartArticleNumber(), count);
                }
            }
        });

        // putIfAbsent lets counts from visit tasks take precedence; these articles only fill
        // article numbers not yet present. Predefined advisory services go into technicalServices
        // before the additional ones, so a predefined quantity wins when both share an article
        // number.
        if (quotation instanceof MilkingQuotation) {
            MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;
            milkingQuotation.getPredefinedAdvisoryContractServices().values().forEach(additionalArticle ->
                    advisoryServices.putIfAbsent(additionalArticle.getArticleNumber(), additionalArticle.getTotalQuantity().intValue()));

            milkingQuotation.getPredefinedAdvisoryServices().values().forEach(additionalArticle ->
                    technicalServices.putIfAbsent(additionalArticle.getArticleNumber(), additionalArticle.getTotalQuantity().intValue()));

            milkingQuotation.getAdditionalAdvisoryServices().forEach(additionalArticle ->
                    technicalServices.putIfAbsent(additionalArticle.getArticleNumber(), additionalArticle.getTotalQuantity().intValue()));

            milkingQuotation.getAdditionalPartAdvisoryContractServices().forEach(additionalArticle ->
                    additionalParts.putIfAbsent(additionalArticle.getArticleNumber(), additionalArticle.getTotalQuantity().intValue()));
        }

    }

    /**
     * Writes only entries with a non-null, positive count; when none qualify nothing is written to
     * the stream.
     */
    protected void writePartsToFile(Map<String, Integer> map, OutputStream stream, String lineSeparator) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            Integer count = entry.getValue();
            if (count != null && count > 0) {
                sb.append(entry.getKey()).append('\t').append(count).append(lineSeparator);
            }
        }

        String content = sb.toString();
        if (!StringUtils.isEmpty(content)) {
            stream.write(content.getBytes("UTF-8"));
        }
    }
}
