/*
 * Holds one support contract type: an id, a default marker, and an inherited translation key.
 * Equality and hashing depend on the id alone. The display text prefers the translated name and
 * falls back to the raw ids.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

public class VmsSupportContractType extends AbstractTranslatableEntity implements Serializable {
  private static final long serialVersionUID = 2923181467634911885L;
  private Long id;
  private Boolean defaultContractType;

  public VmsSupportContractType() {
  }

  public VmsSupportContractType(Long id, Long translationKeyId, Boolean defaultContractType) {
    this.id = id;
    this.translationKeyId = translationKeyId;
    this.defaultContractType = defaultContractType;
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Boolean getDefaultContractType() {
    return this.defaultContractType;
  }

  public void setDefaultContractType(Boolean defaultContractType) {
    this.defaultContractType = defaultContractType;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Only the id feeds the hash: id 5 gives 67*7+5 = 474, and a null id gives 469.
    hash = 67 * hash + Objects.hashCode(this.id);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // The exact-class test means an instance is never equal to a subclass instance; two objects
    // with null ids are equal.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final VmsSupportContractType other = (VmsSupportContractType) obj;
    return Objects.equals(this.id, other.id);
  }

  @Override
  public String toString() {
    // Returns getName() when StringUtils.isEmpty reports it non-empty; otherwise returns, for
    // example, VmsSupportContractType{id=3, translationKeyId=9}.
    return StringUtils.isEmpty(getName()) ? "VmsSupportContractType{id=" + id + ", translationKeyId="
        + translationKeyId + '}' : getName();
  }
}
