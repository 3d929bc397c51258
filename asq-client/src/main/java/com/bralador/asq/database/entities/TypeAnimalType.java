/*
 * Pairs a type id with an animal type id, and that pair is the whole identity: equals, hashCode
 * and toString use nothing else.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

public class TypeAnimalType implements Serializable {

  private static final long serialVersionUID = -5327105247349383859L;

  // Identity
  private Long typeId;
  private Long animalTypeId;

  public TypeAnimalType() {
    super();
  }

  public TypeAnimalType(Long typeId, Long animalTypeId) {
    super();
    this.typeId = typeId;
    this.animalTypeId = animalTypeId;
  }

  public Long getTypeId() {
    return typeId;
  }

  public void setTypeId(Long typeId) {
    this.typeId = typeId;
  }

  public Long getAnimalTypeId() {
    return animalTypeId;
  }

  public void setAnimalTypeId(Long animalTypeId) {
    this.animalTypeId = animalTypeId;
  }

  /**
   * Combines the two ids with multiplier 31, counting nulls as 0; typeId 3 and animalTypeId 5 give
   * 31 * (31 + 3) + 5 = 1059.
   */
  @Override
  public int hashCode() {
     final int prime = 31;
     int result = 1;
     result = prime * result + ((typeId == null) ? 0 : typeId.hashCode());
     result = prime * result + ((animalTypeId == null) ? 0 : animalTypeId.hashCode());
     return result;
  }

  @Override
  public boolean equals(Object obj) {
     if (this == obj)
        return true;
     if (obj == null)
        return false;
     // The exact class comparison keeps subclasses from matching, and Objects.equals then treats
     // two null ids as equal.
     if (getClass() != obj.getClass())
        return false;
     TypeAnimalType other = (TypeAnimalType) obj;
     return   Objects.equals(this.typeId,other.typeId) && Objects.equals(this.animalTypeId,other.animalTypeId);
  }
  @Override
  public String toString() {
     return "TypeAnimalType [typeId=" + typeId + ", animalTypeId=" + animalTypeId + "]";
  }


}
