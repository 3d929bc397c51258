/*
 * Adds towel-specific data, its own id and how many uses one towel covers, on top of the shared
 * consumable fields.
 */
package com.bralador.asq.database.entities;

/**
 * Class for towel consumable items.
 */
public class Towel extends Consumable {

  private static final long serialVersionUID = -1925886960920153408L;

  private Long towelId;

  private Integer usesPerTowel;

  public Towel() {
    super();
  }

  /**
   * Writes consumableId straight into the inherited field after the no-argument parent constructor
   * runs.
   */
  public Towel(Long towelId, Long consumableId, Integer usesPerTowel) {
    super();
    this.towelId = towelId;
    this.consumableId = consumableId;
    this.usesPerTowel = usesPerTowel;
  }

  public Long getTowelId() {
    return towelId;
  }

  public void setTowelId(Long towelId) {
    this.towelId = towelId;
  }

  public Integer getUsesPerTowel() {
    return usesPerTowel;
  }

  public void setUsesPerTowel(Integer usesPerTowel) {
    this.usesPerTowel = usesPerTowel;
  }
}
