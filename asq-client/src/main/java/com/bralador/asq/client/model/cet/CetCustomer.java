/*
 * Plain holder whose getters, setters, equals, hashCode and toString are generated by Lombok's
 * @Data from the five fields.
 */
package com.bralador.asq.client.model.cet;

import lombok.Data;

/**
 * The customer fields read from the top panel of a CET export.
 */
@Data
public class CetCustomer {
  private String name;
  private String street;
  private String city;
  private String contactFirstName;
  private String contactLastName;

  /**
   * Factory for an empty instance; every field stays null until set.
   */
  public static CetCustomer of() {
    return new CetCustomer();
  }
}
