/*
 * One template-to-animal-type row. Lombok @Data supplies the accessors and a field-wise equals and
 * hashCode that include id.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

import lombok.Data;

/**
 * An animal type selected in a template.
 */
@Data
public class TemplateAnimalType implements Serializable {

  private static final long serialVersionUID = 50753035943602007L;

  private Long id;
  private Long templateId;
  private Long animalTypeId;

}
