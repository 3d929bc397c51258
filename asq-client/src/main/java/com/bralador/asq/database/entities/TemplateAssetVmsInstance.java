/*
 * Lombok @Data row whose asset and VMS instance positions are Integer ordinals. excludeSubSystem
 * is a Boolean object, so it is null rather than false until it is set.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.Data;

/**
 * Places a template asset (by its ordinal) in a VMS instance (by its ordinal).
 */
@Data
public class TemplateAssetVmsInstance implements Serializable {

  private static final long serialVersionUID = 2922619119375791953L;

  private Long id;
  private Long templateId;
  private Integer assetOrdnum;
  private Integer subsystemId;
  private Integer vmsInstanceOrdnum;
  private Boolean excludeSubSystem;

}
