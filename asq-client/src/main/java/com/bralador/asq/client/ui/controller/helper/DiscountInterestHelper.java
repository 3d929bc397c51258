/*
 * Moves discount, interest, fixed discount and dealer-flag settings between a QuotationModel and
 * five parallel arrays of form controls, one slot per supported discount/interest type. Every
 * method walks the supported types and turns each type's value into an array slot. A slot counts
 * as present only when its discount check box is non-null, while the dealer-flag box is tested on
 * its own. The same arrays, indexed alike, are handed to every method: initializeValidations wires
 * disabling and validation, resetUiValues clears the slots, fillFormWithQuotationData reads the
 * quotation into them and updateQuotationWithFormData writes them back.
 */
package com.bralador.asq.client.ui.controller.helper;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.validation.FormValidator;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckBox;

public class DiscountInterestHelper {
  private final ResourceBundle resourceBundle;
  /**
   * Types visited by every method; each passed array must be long enough for the largest
   * getValue() among them, since a type with value 3 uses slot 2.
   */
  private final Collection<DiscountInterestTypeEnum> supportedDiscountInterestTypes;

  public DiscountInterestHelper(ResourceBundle rb,
      Collection<DiscountInterestTypeEnum> supportedDiscountInterestTypes) {
    this.resourceBundle = rb;
    this.supportedDiscountInterestTypes = supportedDiscountInterestTypes;
  }

  /**
   * Clears the texts and the show-discount box of each present slot, but leaves its dealer flag
   * selected rather than cleared.
   */
  public void resetUiValues(AsqTextField[] txtInterests, AsqTextField[] txtDiscounts,
      CheckBox[] checkDiscounts, CheckBox[] checkDealerFlags, AsqTextField[] txtFixedDiscounts) {
    
    for (DiscountInterestTypeEnum discountInterestTypeEnum : supportedDiscountInterestTypes) {
      int index = discountInterestTypeEnum.getValue() - 1;
      // Only the check box is null-tested, so the interest, discount and fixed discount controls
      // at this slot must exist whenever it does. A type can have no dealer flag.
      if (checkDiscounts[index] != null) {
        checkDiscounts[index].setSelected(false);
        txtDiscounts[index].setText("");
        txtInterests[index].setText("");
        if (checkDealerFlags[index] != null) {
          checkDealerFlags[index].setSelected(true);
        }
        txtFixedDiscounts[index].setText("");
      }
    }
  }
  
  /**
   * Ties the disabled state of a slot's interest, discount, show-discount and fixed discount
   * controls to readOnly, so they are disabled whenever it is true; the dealer-flag box is not
   * bound here. Only the interest and discount fields get a validation, both with the same
   * invalid-discount message.
   */
  public void initializeValidations(AsqTextField[] txtInterests, AsqTextField[] txtDiscounts,
      CheckBox[] checkDiscounts, CheckBox[] checkDealerFlags, AsqTextField[] txtFixedDiscounts,
      FormValidator validator, BooleanProperty readOnly) {

    for (DiscountInterestTypeEnum discountInterestTypeEnum : supportedDiscountInterestTypes) {
      int index = discountInterestTypeEnum.getValue() - 1;
      if (checkDiscounts[index] != null) {
        txtInterests[index].disableProperty().bind(readOnly);
        txtDiscounts[index].disableProperty().bind(readOnly);
        checkDiscounts[index].disableProperty().bind(readOnly);
        txtFixedDiscounts[index].disableProperty().bind(readOnly);
        validator.addDiscountValidation(txtInterests[index],
            resourceBundle.getString("milkingEditPane.prompt.validation.invalidDiscount"));
        validator.addDiscountValidation(txtDiscounts[index],
            resourceBundle.getString("milkingEditPane.prompt.validation.invalidDiscount"));
      }
    }
  }

  public void fillFormWithQuotationData(QuotationModel quotation, AsqTextField[] txtInterests,
      AsqTextField[] txtDiscounts, CheckBox[] checkDiscounts, CheckBox[] checkDealerFlags,
      AsqTextField[] txtFixedDiscounts) {
    for (DiscountInterestTypeEnum discountAndInterestType : supportedDiscountInterestTypes) {
      int index = discountAndInterestType.getValue() - 1;
      // Fetched before the slot test because the dealer-flag branch below may need it even when
      // the slot has no discount controls.
      DiscountInterest discountInterest = quotation.getDiscountInterest(discountAndInterestType);
      if (checkDiscounts[index] != null) {
        BigDecimal discountValue;
        boolean showDiscount;
        // PARTS, LABOR and CONSUMABLES take their discount and show flag from the quotation's own
        // fields; other types read both from their DiscountInterest entry. Interest and fixed
        // discount always come from the entry.
        switch (discountAndInterestType) {
        case PARTS:
          discountValue = quotation.getPartDiscount();
          showDiscount = quotation.isShowPartDiscount();
          break;
        case LABOR:
          discountValue = quotation.getLaborDiscount();
          showDiscount = quotation.isShowLaborDiscount();
          break;
        case CONSUMABLES:
          discountValue = quotation.getConsumableDiscount();
          showDiscount = quotation.isShowConsumableDiscount();
          break;
        default:
          discountValue = discountInterest.getDiscount();
          showDiscount = discountInterest.isShowDiscount();
          break;
        }

        BigDecimal interestValue = discountInterest.getInterest();
        BigDecimal fixedDiscountValue = discountInterest.getFixedDiscount();
        // Interest and discount go through convertBigDecimal with 2 as its second argument, while
        // the fixed discount uses currency formatting.
        txtInterests[index].setText(StringUtils.convertBigDecimal(interestValue, 2));
        txtDiscounts[index].setText(StringUtils.convertBigDecimal(discountValue, 2));
        checkDiscounts[index].setSelected(showDiscount);
        txtFixedDiscounts[index].setText(StringUtils.convertCurrency(fixedDiscountValue));
      }
      // Filled even when the slot has no discount check box, unlike resetUiValues, which only
      // touches a dealer flag in a present slot.
      if (checkDealerFlags[index] != null) {
        boolean dealerFlag;
        switch (discountAndInterestType) {
        case PARTS:
          dealerFlag = quotation.isPartDealerFlag();
          break;
        case LABOR:
          dealerFlag = quotation.isLaborDealerFlag();
          break;
        case CONSUMABLES:
          dealerFlag = quotation.isConsumableDealerFlag();
          break;
        default:
          dealerFlag = discountInterest.getDealerFlag();
          break;
        }
        checkDealerFlags[index].setSelected(dealerFlag);
      }
    }
  }

  /**
   * For PARTS, LABOR and CONSUMABLES each value is written twice, to the quotation's own field and
   * to the per-type entry; other types only update the entry.
   */
  public void updateQuotationWithFormData(QuotationModel quotation, AsqTextField[] txtInterests,
      AsqTextField[] txtDiscounts, CheckBox[] checkDiscounts, CheckBox[] checkDealerFlags,
      AsqTextField[] txtFixedDiscounts) {
    for (DiscountInterestTypeEnum discountAndInterestType : supportedDiscountInterestTypes) {
      int index = discountAndInterestType.getValue() - 1;

      if (checkDiscounts[index] != null) {
        String interestValue = txtInterests[index].getText();
        String discountValue = txtDiscounts[index].getText();
        String fixedDiscountValue = txtFixedDiscounts[index].getText();
        boolean showDiscount = checkDiscounts[index].isSelected();

        switch (discountAndInterestType) {
        case PARTS:
          // Empty discount text leaves the stored discount as it was instead of overwriting it;
          // the same rule holds below for the per-type discount and the fixed discount.
          if (!StringUtils.isEmpty(discountValue)) {
            quotation.setPartDiscount(StringUtils.parseBigDecimal(discountValue));
          }
          quotation.setShowPartDiscount(showDiscount);
          break;
        case LABOR:
          if (!StringUtils.isEmpty(discountValue)) {
            quotation.setLaborDiscount(StringUtils.parseBigDecimal(discountValue));
          }
          quotation.setShowLaborDiscount(showDiscount);
          break;
        case CONSUMABLES:
          if (!StringUtils.isEmpty(discountValue)) {
            quotation.setConsumableDiscount(StringUtils.parseBigDecimal(discountValue));
          }
          quotation.setShowConsumableDiscount(showDiscount);
          break;
        default:
          break;
        }
        // Example: a PARTS slot with discount text 5 and its box checked ends with
        // setPartDiscount, setShowPartDiscount(true), setShowDiscount(PARTS, true) and
        // setDiscount(PARTS, ...) all set from that input.
        quotation.setShowDiscount(discountAndInterestType, showDiscount);

        // Unlike discount and fixed discount, interest is parsed and written even when its text is
        // empty, so an empty field is handed to parseBigDecimal as it is.
        quotation.setInterest(discountAndInterestType, StringUtils.parseBigDecimal(interestValue));
        if (!StringUtils.isEmpty(discountValue)) {
          quotation.setDiscount(discountAndInterestType,
              StringUtils.parseBigDecimal(discountValue));
        }
        if (!StringUtils.isEmpty(fixedDiscountValue)) {
          quotation.setFixedDiscount(discountAndInterestType,
              StringUtils.parseBigDecimal(fixedDiscountValue));
        }
      }
      if (checkDealerFlags[index] != null) {
        boolean dealerFlag = checkDealerFlags[index].isSelected();
        switch (discountAndInterestType) {
        case PARTS:
          quotation.setPartDealerFlag(dealerFlag);
          break;
        case LABOR:
          quotation.setLaborDealerFlag(dealerFlag);
          break;
        case CONSUMABLES:
          quotation.setConsumableDealerFlag(dealerFlag);
          break;
        default:
          break;
        }
        // As with the show flag, the dealer flag of a named type also goes to the per-type entry.
        quotation.setDealerflag(discountAndInterestType, dealerFlag);
      }
    }
  }


}
