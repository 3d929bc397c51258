/*
 * Describes a liner as a kind of Consumable, adding its own id, the linerBfrOrFda string, a
 * replace frequency, a maximum interval and a description with its translation key. Equality,
 * hashing and string form come from Consumable, since none are overridden here.
 */
package com.bralador.asq.database.entities;

/**
 * Entity class to represent a liner.
 * <ul>
 *     <li>Consumable Parent Entity</li>
 * </ul>
 *
 * @see Consumable
 */
public class Liner extends Consumable {

    private static final long serialVersionUID = 6766206203592472048L;

    /**
     * Kept apart from the inherited consumableId; the full constructor sets both.
     */
    private Long linerId;

    private String linerBfrOrFda;

    private Integer linerReplaceFrequency;

    private Integer linerMaxInterval;

    private Long descriptionTranslationKeyId;

    private String description;

    public Liner() {
    }

    public Liner(Long linerId, Long consumableId, String linerBfrOrFda, Integer linerReplaceFrequency,
                 Integer linerMaxInterval, Long descriptionTranslationKeyId) {
        // Writes the inherited consumableId field directly, so the liner id and consumable id are
        // fixed together at construction.
        this.linerId = linerId;
        this.consumableId = consumableId;
        this.linerBfrOrFda = linerBfrOrFda;
        this.linerReplaceFrequency = linerReplaceFrequency;
        this.linerMaxInterval = linerMaxInterval;
        // Only the translation key is taken here; description stays null until setDescription is
        // called.
        this.descriptionTranslationKeyId = descriptionTranslationKeyId;
    }

    public Long getLinerId() {
        return linerId;
    }

    public void setLinerId(Long linerId) {
        this.linerId = linerId;
    }

    public String getLinerBfrOrFda() {
        return linerBfrOrFda;
    }

    public void setLinerBfrOrFda(String linerBfrOrFda) {
        this.linerBfrOrFda = linerBfrOrFda;
    }

    public Integer getLinerReplaceFrequency() {
        return linerReplaceFrequency;
    }

    public void setLinerReplaceFrequency(Integer linerReplaceFrequency) {
        this.linerReplaceFrequency = linerReplaceFrequency;
    }

    public Integer getLinerMaxInterval() {
        return linerMaxInterval;
    }

    public void setLinerMaxInterval(Integer linerMaxInterval) {
        this.linerMaxInterval = linerMaxInterval;
    }

    public Long getDescriptionTranslationKeyId() {
        return descriptionTranslationKeyId;
    }

    public void setDescriptionTranslationKeyId(Long descriptionTranslationKeyId) {
        this.descriptionTranslationKeyId = descriptionTranslationKeyId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
