/*
 * Consumable subtype for a cartridge that adds its own id, a replace frequency, a maximum interval
 * and a replacement-kit marker. The full constructor also fills the inherited consumableId, so the
 * consumable-side id is set together with the cartridge id. Unlike Asset, replacementKit is a
 * primitive and reads false when never set.
 */
package com.bralador.asq.database.entities;

public class Cartridge extends Consumable
{
    private static final long serialVersionUID = 6766206203592472048L;

    private Long cartridgeId; 
    private String bfrOrFda; 
    private Integer replaceFrequency; 
    private Integer maxInterval;
    
    private boolean replacementKit;

    public Cartridge()
    {
    }

    /**
     * Assigns the inherited consumableId field directly. replacementKit is set to false
     * explicitly, which matches the primitive default.
     */
    public Cartridge(Long cartridgeId, Long consumableId, String bfrOrFda, Integer replaceFrequency, Integer maxInterval)
    {
        this.cartridgeId = cartridgeId;
        this.consumableId = consumableId;
        this.bfrOrFda = bfrOrFda;
        this.replaceFrequency = replaceFrequency;
        this.maxInterval = maxInterval;
        this.replacementKit = false;
    }

    public Long getCartridgeId()
    {
        return cartridgeId;
    }

    public void setCartridgeId(Long cartridgeId)
    {
        this.cartridgeId = cartridgeId;
    }

    public String getBfrOrFda()
    {
        return bfrOrFda;
    }

    public void setBfrOrFda(String bfrOrFda)
    {
        this.bfrOrFda = bfrOrFda;
    }

    public Integer getReplaceFrequency()
    {
        return this.replaceFrequency;
    }

    public void setReplaceFrequency(Integer replaceFrequency)
    {
        this.replaceFrequency = replaceFrequency;
    }

    public Integer getMaxInterval()
    {
        return this.maxInterval;
    }

    public void setMaxInterval(Integer maxInterval)
    {
        this.maxInterval = maxInterval;
    }

    public boolean isReplacementKit() {
        return replacementKit;
    }

    public void setReplacementKit(boolean replacementKit) {
        this.replacementKit = replacementKit;
    }
}
