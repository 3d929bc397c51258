/*
 * Bundles a liner entity with its ranking and score data so they can be passed around as one
 * object. Every part can be replaced through its setter.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.liner.guide.model.LinerRanking;
import com.bralador.asq.liner.guide.model.LinerScoreMetaData;

public class LinerModel {

	/** Holds liner ranking info */
	private LinerRanking ranking;

	/** Holds liner score info */
	private LinerScoreMetaData linerScoreData;

	/** The liner entity */
	private Liner liner;

	/**
	 * The constructor stores the references as given and does not check them for null.
	 */
	public LinerModel(final LinerRanking ranking, final LinerScoreMetaData linerScoreData, final Liner liner) {
		super();
		this.ranking = ranking;
		this.linerScoreData = linerScoreData;
		this.liner = liner;
	}

	public LinerRanking getRanking() {
		return ranking;
	}

	/**
	 * Each setter replaces just one part, so the three parts can come from different lookups.
	 */
	public void setRanking(final LinerRanking ranking) {
		this.ranking = ranking;
	}

	public LinerScoreMetaData getLinerScoreData() {
		return linerScoreData;
	}

	public void setLinerScoreData(final LinerScoreMetaData linerScoreData) {
		this.linerScoreData = linerScoreData;
	}

	public Liner getLiner() {
		return liner;
	}

	public void setLiner(final Liner liner) {
		this.liner = liner;
	}
}
