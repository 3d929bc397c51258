package com.bralador.asq.enumeration;

import lombok.Getter;

/**
 * An enumeration of the calculation types.
 *
 */
@Getter
public enum CalculationTypeEnum {

  CONSUMPTION_RATE(1),
  FORMULA(2);

  private final Integer code;

  CalculationTypeEnum(final Integer code) {
    this.code = code;
  }

  /**
   * Indicate if the code parameter is the same as the CalculationTypeEnum one.
   *
   * @param code the code to compare
   * @return boolean true if the codes are equal
   */
  public boolean equalsCode(Integer code) {
    // Integer.equals compares values, so a null or unknown code yields false instead of throwing.
    return this.code.equals(code);
  }

}
