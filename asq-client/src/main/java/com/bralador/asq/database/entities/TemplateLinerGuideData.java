/*
 * Lombok @Data row whose value fields are all nullable objects, so the unused ones stay null.
 * Equality still compares all three value fields along with the ids.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Data;

/**
 * One liner guide value stored in a template. Which value field is used depends on the parameter's value type.
 */
@Data
public class TemplateLinerGuideData implements Serializable {

  private static final long serialVersionUID = 3398410502318702935L;

  private Long id;
  private Long templateId;
  private Long linerGuideParameterId;
  private Integer valueInteger;
  private Boolean valueBoolean;
  private Timestamp valueTimestamp;

}
