/*
 * Specializes a calendar row for quotations by overriding two hooks of CalendarRow. Setting an
 * instance fills the labels through the overridden fillDetails, and the inherited fillVisits then
 * creates its indicators through the overridden createVisitIndicator.
 */
package com.bralador.asq.client.ui.controller.calendar;

import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.util.CalendarHelper;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;

/**
 * The row for the quotation view.
 */
public class QuotationCalendarRow extends CalendarRow {

  public QuotationCalendarRow(final CalendarPane parent) {
    super(parent);
  }

  /**
   * Differs from the base only in the third label, which shows the frequency unit name of the next
   * visit type instead of its name, and is blank when the type's translation is empty.
   */
  @Override
  protected void fillDetails() {
    if (getInstance() != null) {
      lblInstanceName.setText(getInstance().getInstanceName());

      MaintenancePlan maintenancePlan = getInstance().getMaintenancePlan();
      lblInstanceProperty1
          .setText(ExtendedStringUtils.convertLocalDate(maintenancePlan.getPlantStartDate()));
      lblInstanceProperty2
          .setText(ExtendedStringUtils.convertLocalDate(maintenancePlan.getNextServiceDate()));

      VisitType nextVisitType = maintenancePlan.getNextVisitType();
      if (!Utils.isTranslationEmpty(nextVisitType)) {
        lblInstanceProperty3.setText(CalendarHelper.getInstance().getFrequencyUnitName(nextVisitType));
      } else {
        lblInstanceProperty3.setText("");
      }
      fillVisits();

    }
  }

  /**
   * Same settings as the base, but the variant makes build create a QuotationVisitIndicator, whose
   * caption is the frequency unit name.
   */
  @Override
  protected VisitIndicator createVisitIndicator(boolean firstFlag, boolean isEmphasized, VisitModel visit) {
    return VisitIndicatorBuilder.create()
        .withReadOnly(parent.isReadOnly())
        .withFirstFlag(firstFlag)
        .withEmphasized(isEmphasized)
        .withOnClickAction(parent.getVisitIndicatorClickHandler())
        .withVisit(visit)
        .withVariant(QuotationVisitIndicator.class)
        .build();
  }

}
