/*
 * Mutable VMS instance record: Lombok @Data generates getters, setters, equals, hashCode and
 * toString, and of() returns an all-null instance for the setters to fill.
 */
package com.bralador.asq.client.model.cet;

import java.time.LocalDate;

import lombok.Data;

@Data
public class CetVmsInstance {
  private Integer ordnum;
  private String vmsModel;
  private Integer countMilkingCows;
  private LocalDate contractStartDate;
  private Boolean sandbedding;
  private Boolean occ;
  private Boolean milkSampler;

  public static CetVmsInstance of(){
    return new CetVmsInstance();
  }
}
