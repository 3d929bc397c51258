/*
 * Lombok @Data row that stores, for one SFC in a template, the group, asset, part, component and
 * service-task ids. It sits alongside the requested interval, maximum interval, fixed schedule and
 * frequency unit.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.Data;

/**
 * A service (SFC) selected in a template, with the interval or schedule requested for it.
 */
@Data
public class TemplateSfc implements Serializable {

  private static final long serialVersionUID = 1269331540269112290L;

  private Long id;
  private Long templateId;
  private Long sfcId;
  private Long groupId;
  private Integer assetOrdnum;
  private Integer requestedServiceInterval;
  private String requestedFixedSchedule;
  private Long frequencyUnitId;
  private Integer partId;
  private Integer componentId;
  private Integer serviceTaskId;
  /**
   * The requested flags are primitives and default to false, while the interval fields are Integer
   * and stay null when unset.
   */
  private boolean requestedOneTime;
  private Integer requestedMaxInterval;
  private boolean requestedOptional;

}
