/*
 * Serializable data holder linking a template to one animal type id. Lombok generates its
 * accessors and constructors.
 */
package com.bralador.asq.rest.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hashing rely on id alone.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"id"})
@ToString
public class TemplateAnimalTypeRestModel implements Serializable {

  private static final long serialVersionUID = -1080390416906100854L;

  protected Integer id;

  protected Integer countryTemplateId;

  protected Integer objectId;

  protected Integer templateId;

  protected Integer animalTypeId;
}
