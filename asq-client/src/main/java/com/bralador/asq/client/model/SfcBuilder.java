/*
 * Picks and fills the SfcModel implementation that matches the quotation's kind: milking (split
 * into VmsSfc for voluntary and MilkingSfc otherwise), feeding or cooling. A static factory
 * creates the builder and its model, the with-methods pass entity data into that model through its
 * setDetails overloads, and build hands it back. For any other quotation type the model stays
 * null, so build returns null and the with-methods must not be called.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.CoolingSfc;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.feeding.FeedingSfc;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.MilkingSfc;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.Sfc;

/**
 * The SfcBuilder helps to create a SfcModel. Depending on the quotation the
 * correct SfcModel will be created.
 *
 */
public class SfcBuilder {
	/**
	 * The model being built; only the static factories assign it.
	 */
	private SfcModel sfcModel;

	public static SfcBuilder newSfcModel(AssetModel asset) {
		SfcBuilder sfcBuilder = new SfcBuilder();
		final QuotationModel quotation;
		// The quotation is reached through the subsystem's group when there is a subsystem, else
		// through the asset's own group, so one of the two must be set.
		if (asset.getSubsystem() != null) {
			quotation = asset.getSubsystem().getGroup().getQuotation();
		} else {
			quotation = asset.getGroup().getQuotation();
		}
		if(quotation instanceof MilkingQuotation) {
			MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;
			
			if(milkingQuotation.isVoluntary() == false) {
				sfcBuilder.sfcModel = new MilkingSfc();
			} else {
				sfcBuilder.sfcModel = new VmsSfc();
			}
			sfcBuilder.sfcModel.setAsset(asset);
		}
		// These checks are separate ifs, not else-if, so if a quotation matched more than one type
		// the last matching branch would decide the model.
		if(quotation instanceof FeedingQuotation) {
			sfcBuilder.sfcModel = new FeedingSfc();
			sfcBuilder.sfcModel.setAsset(asset);
		}
		if(quotation instanceof CoolingQuotation) {
			sfcBuilder.sfcModel = new CoolingSfc();
			sfcBuilder.sfcModel.setAsset(asset);
		}
		return sfcBuilder;
	}
	
	/**
	 * Makes the same choice of model as the asset-based factory but attaches no asset.
	 */
	public static SfcBuilder newSfcModel(QuotationModel quotation) {
		SfcBuilder sfcBuilder = new SfcBuilder();
		if (quotation instanceof  MilkingQuotation) {
			MilkingQuotation milkingQuotation = (MilkingQuotation) quotation;

			if (!milkingQuotation.isVoluntary()) {
				sfcBuilder.sfcModel = new MilkingSfc();
			} else {
				sfcBuilder.sfcModel = new VmsSfc();
			}
		}
		if (quotation instanceof FeedingQuotation) {
			sfcBuilder.sfcModel = new FeedingSfc();
		}
		if (quotation instanceof CoolingQuotation) {
			sfcBuilder.sfcModel = new CoolingSfc();
		}
		return sfcBuilder;
	}
	
	/**
	 * Each with-method returns this builder, so calls can be chained before build.
	 */
	public SfcBuilder withQuotationPart(QuotationPart quotationPart) {
		this.sfcModel.setDetails(quotationPart);
		return this;
	}
	
	public SfcBuilder withQuotationSfc(QuotationSfc quotationSfc) {
		this.sfcModel.setDetails(quotationSfc);
		return this;
	}
	
	public SfcBuilder withSfc(Sfc sfc) {
		this.sfcModel.setDetails(sfc);
		return this;
	}
	
	/**
	 * Returns the builder's own instance, not a copy.
	 */
	public SfcModel build() {
		return this.sfcModel;
	}

}
