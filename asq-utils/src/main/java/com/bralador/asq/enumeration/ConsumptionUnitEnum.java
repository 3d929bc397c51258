package com.bralador.asq.enumeration;

import lombok.Getter;

/**
 * An enumeration of the consumption unit types.
 *
 */
@Getter
public enum ConsumptionUnitEnum {
  HOURS(1),
  DAYS(2),
  WEEKS(3),
  MONTHS(4),
  MILKINGS(5),
  CONTRACT(6);

  private final Integer code;

  ConsumptionUnitEnum(final Integer code) {
    this.code = code;
  }

  /**
   * Indicate if the code parameter is the same as the ConsumptionUnitEnum one.
   *
   * @param code the code to compare
   * @return boolean true if the codes are equal
   */
  public boolean equalsCode(Integer code) {
    // Integer.equals compares values, so a null code or one outside 1 to 6 yields false instead of
    // throwing.
    return this.code.equals(code);
  }

}
