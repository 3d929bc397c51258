/*
 * Extends the shared consumable record with tube-specific values: its own id, a tubeBfrOrFda
 * string and two integer settings for replacement frequency and maximum interval. Only plain
 * accessors are added here, and equals and hashCode are not overridden, so whatever Consumable
 * defines applies unchanged.
 */
package com.bralador.asq.database.entities;

/**
 * Class for tube consumable items.
 */
public class Tube extends Consumable {

  private static final long serialVersionUID = 6419459651999050084L;

  private Long tubeId;

  private String tubeBfrOrFda;

  private Integer tubeReplaceFrequency;

  private Integer tubeMaxInterval;

  public Tube() {
    super();
  }

  /**
   * Fills the tube fields and the inherited consumableId in one call; any argument may be null,
   * since all of them are boxed or reference types.
   */
  public Tube(Long tubeId, Long consumableId, String tubeBfrOrFda,
      Integer tubeReplaceFrequency, Integer tubeMaxInterval) {
    super();
    this.tubeId = tubeId;
    this.consumableId = consumableId;
    this.tubeBfrOrFda = tubeBfrOrFda;
    this.tubeReplaceFrequency = tubeReplaceFrequency;
    this.tubeMaxInterval = tubeMaxInterval;
  }

  public Long getTubeId() {
    return tubeId;
  }

  public void setTubeId(Long tubeId) {
    this.tubeId = tubeId;
  }

  public String getTubeBfrOrFda() {
    return tubeBfrOrFda;
  }

  public void setTubeBfrOrFda(String tubeBfrOrFda) {
    this.tubeBfrOrFda = tubeBfrOrFda;
  }

  public Integer getTubeReplaceFrequency() {
    return tubeReplaceFrequency;
  }

  public void setTubeReplaceFrequency(Integer tubeReplaceFrequency) {
    this.tubeReplaceFrequency = tubeReplaceFrequency;
  }

  public Integer getTubeMaxInterval() {
    return tubeMaxInterval;
  }

  public void setTubeMaxInterval(Integer tubeMaxInterval) {
    this.tubeMaxInterval = tubeMaxInterval;
  }
}
