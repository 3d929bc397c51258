/*
 * Holds the towel consumption totals inherited from Consumption together with the asset model they
 * were computed for, which is fixed at construction.
 */
package com.bralador.asq.client.model.milking;

import com.bralador.asq.client.model.AssetModel;

/**
 * Towel consumption data, linked to the asset model it belongs to.
 */
public class TowelConsumption extends Consumption{
    private static final long serialVersionUID = 3030919483608829677L;
    private final AssetModel assetModel;

    public TowelConsumption(AssetModel assetModel) {
        super();
        this.assetModel = assetModel;
    }

    public AssetModel getAssetModel() {
        return assetModel;
    }

    @Override
    public String toString() {
        // The drum count entry reports getTotalDrumOrPackageCount, and assetModel is printed
        // through its own toString.
        return "TowelConsumption{" +
                "assetModel=" + assetModel +
                ", totalConsumption=" + getTotalConsumption() +
                ", totalSum=" + getTotalSum() +
                ", totalDrumCount=" + getTotalDrumOrPackageCount() +
                ", usageDayCount=" + getUsageDayCount() +
                ", exchangeInterval=" + getExchangeInterval() +
                '}';
    }
}
