/*
 * Fetches the components of one asset through QuotationService, returning an empty list when no
 * asset criteria was set. The service is looked up from ApplicationContext on each call rather
 * than held in a field.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.database.entities.Component;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadAssetComponentsTask extends AbstractDbTask<List<Component>> {

  // criteria
  private AssetModel assetCriteria;

  public void setAssetCriteria(AssetModel assetCriteria) {
    this.assetCriteria = assetCriteria;
  }

  @Override
  protected List<Component> call() throws Exception {
    updateProgress(0, 1);
    List<Component> components = getComponents();
    updateProgress(1, 1);
    return components;
  }

  /**
   * An SQLException thrown by the service is not caught here and surfaces from call.
   */
  private List<Component> getComponents() throws SQLException {
    log.debug("Fetching components from database");
    QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
    List<Component> components = new ArrayList<>();
    if (assetCriteria != null) {
      components = quotationService.getComponents(assetCriteria);
    }
    return components;
  }
}
