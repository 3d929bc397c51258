/*
 * Describes a translatable subsystem: an ID, a description, a status, an order number, and
 * additional information with its own translation key ID. It builds on AbstractTranslatableEntity,
 * whose translationKeyId it sets and whose name it prints. Identity rests on subsystemId alone.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Pojo for a subsystem.
 */
@Getter
@Setter
@NoArgsConstructor
public class Subsystem extends AbstractTranslatableEntity implements Serializable {

  private static final long serialVersionUID = 2518534211058682679L;

  private Long subsystemId;

  private String subsystemDescr;

  private Integer subsystemStatus;

  /**
   * Both constructors start with an ordnum of 0, because this initializer runs before either
   * constructor body.
   */
  private Integer ordnum = 0;

  private Long additionalInformationTranslationKeyId;

  private String additionalInformation;

  /**
   * Constructor.
   *
   * @param id
   * @param translationKeyId
   * @param subsystemDescr
   * @param subsystemStatus
   * @param additionalInformationTranslationKeyId
   */
  public Subsystem(final Long id, final Long translationKeyId, final String subsystemDescr,
      final Integer subsystemStatus, final Long additionalInformationTranslationKeyId) {

    this.subsystemId = id;
    // translationKeyId is a field inherited from AbstractTranslatableEntity and is assigned
    // directly.
    this.translationKeyId = translationKeyId;
    this.subsystemDescr = subsystemDescr;
    this.subsystemStatus = subsystemStatus;
    // Only the key ID for the additional information is stored here; the additionalInformation
    // text itself stays null.
    this.additionalInformationTranslationKeyId = additionalInformationTranslationKeyId;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // With a null subsystemId the hash is 23*7+0 = 161, so unsaved subsystems share one bucket.
    hash = 23 * hash + Objects.hashCode(this.subsystemId);
    return hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Subsystem other = (Subsystem) obj;
    // Two subsystems with null IDs compare equal to each other.
    return Objects.equals(this.subsystemId, other.subsystemId);
  }

  @Override
  public String toString() {
    // The name printed here comes from the superclass, and subsystemDescr and the additional
    // information are left out.
    return "Subsystem{" + "subsystemId=" + this.subsystemId + ", subsystemStatus="
        + this.subsystemStatus + ", name=" + this.name + ", ordnum=" + this.ordnum + '}';
  }

}
