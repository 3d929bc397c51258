/*
 * Lombok @Data row with field-wise equality over all its ids and notes. laborType is an Integer
 * code whose values are not defined here.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.Data;

/**
 * The system style, type and model chosen in a template, with its labor type and public notes.
 */
@Data
public class TemplateSystemParameter implements Serializable {

  private static final long serialVersionUID = 948299219106607050L;

  private Long id;
  private Long templateId;
  private Long styleId;
  private Long typeId;
  private Long modelId;
  private String publicNotes;
  private Integer laborType;

}
