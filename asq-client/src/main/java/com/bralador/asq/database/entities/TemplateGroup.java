/*
 * Lombok @Data row with field-wise equality. forceRequestedInterval is a primitive and defaults to
 * false.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.Data;

/**
 * A group of a template with its public notes.
 */
@Data
public class TemplateGroup implements Serializable {

  private static final long serialVersionUID = 225129084505760818L;

  private Long id;
  private Long templateId;
  private Long groupId;
  private String publicNotes;
  private boolean forceRequestedInterval;

}
