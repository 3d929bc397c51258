/*
 * Bundles a liner's identifier with its ranking and the per-parameter score data behind it, so
 * they can travel together as one mutable value.
 */
package com.bralador.asq.liner.guide.model;

public class LinerScoreInput {

    private Long linerId;

    /**
     * Stored by reference, so changes made through the ranking object show up here too.
     */
    private LinerRanking ranking;

    /**
     * Also stored by reference; it may be null, since the constructor does not check its
     * arguments.
     */
    private LinerScoreMetaData linerScoreData;

    public LinerScoreInput(Long linerId, LinerRanking ranking, LinerScoreMetaData linerScoreData) {
        this.linerId = linerId;
        this.ranking = ranking;
        this.linerScoreData = linerScoreData;
    }

    public Long getLinerId() {
        return linerId;
    }

    public void setLinerId(Long linerId) {
        this.linerId = linerId;
    }

    public LinerRanking getRanking() {
        return ranking;
    }

    public void setRanking(LinerRanking ranking) {
        this.ranking = ranking;
    }

    public LinerScoreMetaData getLinerScoreData() {
        return linerScoreData;
    }

    public void setLinerScoreData(LinerScoreMetaData linerScoreData) {
        this.linerScoreData = linerScoreData;
    }

    @Override
    public String toString() {
        return "LinerScoreInput{" +
                "linerId=" + linerId +
                ", ranking=" + ranking +
                ", linerScoreData=" + linerScoreData +
                '}';
    }
}
