/*
 * Builds a tab-separated parts list from one service visit and writes it to a file or an in-memory
 * buffer. prepareDataForExport walks the visit's tasks and sums quantities by article number into
 * four maps, picking the map from the task's group. writeExportDataToStream then writes the four
 * maps in a fixed order, putting a localized caption before each of the last three when that map
 * has entries. Each call to export or exportAsStream rebuilds the maps from the visit, so nothing
 * is carried over between calls.
 */
package com.bralador.asq.client.transfer;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.report.ServiceVisitReport;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceVisitExporter extends ReportTxtExporter {

  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceVisitExporter.class);

  /**
   * Taken from the report once in the constructor; every export reads the visit's current tasks
   * through this reference.
   */
  private final VisitModel visit;

  public ServiceVisitExporter(String fileName, ServiceVisitReport report) {
    super(fileName, report);
    this.visit = report.getVisit();
  }

  @Override
  public void export() throws IOException {
    ExportData exportData = prepareDataForExport();

    // The file is created or truncated, and try-with-resources closes it even when writing throws.
    try (FileOutputStream fos = new FileOutputStream(fileName)) {
      writeExportDataToStream(exportData, fos);
    }
  }

  @Override
  public ByteArrayOutputStream exportAsStream() throws IOException {
    ExportData exportData = prepareDataForExport();

    // The caller gets the filled buffer and reads it with toByteArray or writeTo; nothing else
    // refers to it after return.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    writeExportDataToStream(exportData, baos);
    return baos;
  }

  /**
   * Sums quantities per article number into one of four maps. Two tasks in the same plain group
   * with article "A" and quantities 2 and 3 end as "A" -> 5. A task with an additional part counts
   * only that article, even if it also has a part.
   */
  private ExportData prepareDataForExport() {
    Map<String, Integer> visitParts = new HashMap<>();
    Map<String, Integer> additionalParts = new HashMap<>();
    Map<String, Integer> technicalServices = new HashMap<>();
    Map<String, Integer> advisoryServices = new HashMap<>();

    for (VisitTaskModel visitTask : visit.getTasks()) {
      GroupModel currentGroup = visitTask.getGroup();
      LOGGER.debug("Found group {}", currentGroup);

      // The three group checks run one after another and each match overwrites the choice. A group
      // found under both technical and contract keys therefore ends in advisoryServices, and an
      // unmatched group stays in visitParts.
      Map<String, Integer> map = visitParts;
      if (Utils.isInstanceKeyFound("Grouping Additional Articles", currentGroup.getId())) {
        map = additionalParts;
      }

      if (Utils.isInstanceKeyFound("Grouping Advisory Technical Services", currentGroup.getId())) {
        map = technicalServices;
      }

      if (Utils.isInstanceKeyFound("Grouping Advisory Contract Services", currentGroup.getId())) {
        map = advisoryServices;
      }

      if (visitTask.hasAdditionalPart()) {
        AdditionalArticleModel additionalPart = visitTask.getAdditionalPart();

        // A null result means the article has not been seen in this map yet, so its quantity
        // starts the total.
        Integer count = map.get(additionalPart.getArticleNumber());
        count =
            count != null
                ? count + additionalPart.getArticleQuantity().intValue()
                : additionalPart.getArticleQuantity().intValue();

        map.put(additionalPart.getArticleNumber(), count);
      } else if (visitTask.hasPart()) {
        Part newPart = visitTask.getPart();

        boolean includePart = true;
        VmsInstanceModel vmsInstance = visit.getVmsInstance();
        // In the VMS group only service kits are exported, plus the hydraulic oil article
        // when the VMS instance uses hydraulic oil
        if (Utils.isInstanceKeyFound("Grouping VMS", currentGroup.getId()) && !newPart.isServiceKit()) {
          if ("95662030".equals(newPart.getPartArticleNumber())) {
            // With no VMS instance on the visit, the hydraulic oil article is left out.
            includePart = vmsInstance != null ? vmsInstance.isUseHydraulicOil() : false;
          } else {
            includePart = false;
          }
        }

        // Parts with an empty article number are skipped. Additional parts get no such check.
        if (includePart && !StringUtils.isEmpty(newPart.getPartArticleNumber())) {
          Integer count = map.get(newPart.getPartArticleNumber());
          count =
              count != null
                  ? count + visitTask.getPartQuantity().intValue()
                  : visitTask.getPartQuantity();

          map.put(newPart.getPartArticleNumber(), count);
        }
      }
    }
    return new ExportData(visitParts, additionalParts, technicalServices, advisoryServices);
  }

  /**
   * Visit parts go first with no caption, followed by additional parts, technical services and
   * advisory services. A caption is written whenever its map is non-empty, even if every count in
   * it is zero or less and so no line follows.
   */
  private void writeExportDataToStream(ExportData exportData, OutputStream outputStream)
      throws IOException {
    // Line endings follow the platform default, so the output differs between operating systems.
    String lineSeparator = System.getProperty("line.separator");

    writePartsToStream(exportData.getVisitParts(), outputStream, lineSeparator);

    if (!exportData.getAdditionalParts().isEmpty()) {
      String line =
          resourceBundle.getString("partsTxtReport.caption.additionalParts").concat(lineSeparator);
      outputStream.write(line.getBytes("UTF-8"));
    }
    writePartsToStream(exportData.getAdditionalParts(), outputStream, lineSeparator);

    if (!exportData.getTechnicalServices().isEmpty()) {
      String line =
          resourceBundle.getString("partsTxtReport.caption.technicalServices").concat(lineSeparator);
      outputStream.write(line.getBytes("UTF-8"));
    }
    writePartsToStream(exportData.getTechnicalServices(), outputStream, lineSeparator);

    if (!exportData.getAdvisoryServices().isEmpty()) {
      String line =
          resourceBundle.getString("partsTxtReport.caption.advisoryServices").concat(lineSeparator);
      outputStream.write(line.getBytes("UTF-8"));
    }
    writePartsToStream(exportData.getAdvisoryServices(), outputStream, lineSeparator);
  }

  /**
   * Writes one line "article<TAB>count" per entry, for example {"A"=5, "B"=0} gives only "A\t5"
   * plus the separator. Null and non-positive counts are dropped. Lines follow HashMap iteration
   * order, not insertion or sorted order. Nothing is written when no line qualifies.
   */
  protected void writePartsToStream(
      Map<String, Integer> map, OutputStream outputStream, String lineSeparator) throws IOException {
    StringBuilder sb = new StringBuilder(256);

    Integer count;
    for (Map.Entry<String, Integer> entry : map.entrySet()) {
      count = entry.getValue();

      if (count != null && count > 0) {
        sb.append(entry.getKey()).append('\t').append(count).append(lineSeparator);
      }
    }
    String content = sb.toString();
    if (!StringUtils.isEmpty(content)) {
      outputStream.write(content.getBytes("UTF-8"));
    }
  }

  /**
   * Holds the four maps passed in, without copying them. The export path only reads them through
   * the getters.
   */
  private static class ExportData {

    private Map<String, Integer> visitParts;
    private Map<String, Integer> additionalParts;
    private Map<String, Integer> technicalServices;
    private Map<String, Integer> advisoryServices;

    public ExportData(Map<String, Integer> visitParts, Map<String, Integer> additionalParts,
        Map<String, Integer> technicalServices, Map<String, Integer> advisoryServices) {
      this.visitParts = visitParts;
      this.additionalParts = additionalParts;
      this.technicalServices = technicalServices;
      this.advisoryServices = advisoryServices;
    }

    public Map<String, Integer> getVisitParts() {
      return visitParts;
    }

    public void setVisitParts(Map<String, Integer> visitParts) {
      this.visitParts = visitParts;
    }

    public Map<String, Integer> getAdditionalParts() {
      return additionalParts;
    }

    public void setAdditionalParts(Map<String, Integer> additionalParts) {
      this.additionalParts = additionalParts;
    }

    public Map<String, Integer> getTechnicalServices() {
      return technicalServices;
    }

    public void setTechnicalServices(Map<String, Integer> technicalServices) {
      this.technicalServices = technicalServices;
    }

    public Map<String, Integer> getAdvisoryServices() {
      return advisoryServices;
    }

    public void setAdvisoryServices(Map<String, Integer> advisoryServices) {
      this.advisoryServices = advisoryServices;
    }
  }
}
