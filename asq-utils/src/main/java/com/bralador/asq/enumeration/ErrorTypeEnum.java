package com.bralador.asq.enumeration;

import lombok.Getter;

/**
 * An enumeration of the different error types.
 *
 */

@Getter
public enum ErrorTypeEnum {

  CALCULATION(1),
  SERVICE(2);

  /**
   * The class-level Lombok getter exposes this value as getErrorType().
   */
  private final Integer errorType;

  ErrorTypeEnum(final Integer errorType) {
    this.errorType = errorType;
  }

}
