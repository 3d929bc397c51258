package com.bralador.asq.enumeration;

import lombok.Getter;

/**
 * An enumeration of the different local event types.
 *
 */

@Getter
public enum LocalEventTypeEnum {

  CUSTOMER_OUT(1),
  CUSTOMER_IN(2),
  CUSTOMER_DEL(3);

  /**
   * The class-level Lombok getter exposes this value as getEventType().
   */
  private final Integer eventType;

  LocalEventTypeEnum(final Integer eventType) {
    this.eventType = eventType;
  }

}
