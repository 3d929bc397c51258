/*
 * Loads application methods of one type, either as the detergent-specific list the service builds
 * or by wrapping each plain Appmethod of that type. Callers set the type criteria and optionally a
 * detergent before running. call reports progress from 0 to 1 around the single fetch, and an
 * SQLException from the lookup propagates out of call.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LoadAppmethodsTask extends AbstractDbTask<List<QuotationDetergentApplicationMethod>> {

  // criteria
  private ApplicationMethodTypeEnum criteria;
  private Detergent detergent;

  public void setCriteria(ApplicationMethodTypeEnum criteria) {
    this.criteria = criteria;
  }

  public void setDetergentCriteria(Detergent detergent) {
    this.detergent = detergent;
  }

  @Override
  protected List<QuotationDetergentApplicationMethod> call() throws Exception {
    updateProgress(0, 1);
    List<QuotationDetergentApplicationMethod> applicationMethods = getApplicationMethods();
    updateProgress(1, 1);
    return applicationMethods;
  }

  private List<QuotationDetergentApplicationMethod> getApplicationMethods() throws SQLException {
    log.debug("Fetching application methods from database");
    ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
    List<QuotationDetergentApplicationMethod> applicationMethods = new ArrayList<>();
    // Without a type criteria the detergent is ignored and an empty list is returned.
    if (criteria != null) {
      if (detergent != null) {
        applicationMethods = consumableService.getApplicationMethodsForDetergent(criteria, detergent);
      } else {
        // With no detergent, each Appmethod is wrapped one-to-one, keeping the service's order.
        List<Appmethod> appMethods = consumableService.getAppMethods(criteria);
        for (Appmethod appMethod : appMethods) {
          applicationMethods.add(new QuotationDetergentApplicationMethod(appMethod));
        }
      }
    }
    return applicationMethods;
  }
}
