/*
 * Keeps the state for one tank body: the tank body and tank volume assets, a snapshot of each, a
 * CycleMatrix that cycle calls pass straight through to, and a running dosage total for each of
 * four detergent types. checkDefaultVolumes compares each live asset with its snapshot by
 * component id. When needed it copies default cleaning and disinfection volumes from the tank
 * volume's component onto the tank body. It then retakes both snapshots, so each call measures
 * change since the last one.
 */
package com.bralador.asq.client.model.cooling;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.ui.controller.CleaningDetergentTypeEnum;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TankBodyModel {

	private static final Logger LOGGER = LoggerFactory.getLogger(TankBodyModel.class);

	private AssetModel tankBody;
	/**
	 * Snapshot of tankBody used by checkDefaultVolumes to detect a component change; it is taken
	 * at construction and again after each checkDefaultVolumes call, and originalTankVolume
	 * follows the same pattern for the volume.
	 */
	private AssetModel originalTankBody;
	private AssetModel tankVolume;
	private AssetModel originalTankVolume;
	private final CycleMatrix matrix;
	/**
	 * Each total starts at zero and changes only through addDosageSum and subtractDosageSum, with
	 * no lower bound, so a total can become negative.
	 */
	private BigDecimal alkalineDosageSum;
	private BigDecimal secondAlkalineDosageSum;
	private BigDecimal acidDosageSum;
	private BigDecimal sanitizerDosageSum;
	private final String key;
	/**
	 * Recomputed on every checkDefaultVolumes call as not tankBody.isComponentInstalled(); while
	 * it is true, setTankVolume leaves the volume snapshot unchanged.
	 */
	private boolean obsolete;

	public TankBodyModel(final AssetModel tankBody, final String key, final int cycleCount) {
		super();
		this.tankBody = tankBody;
		this.key = key;
		updateTankBodyAsset();
		matrix = new CycleMatrix(cycleCount);
		alkalineDosageSum = BigDecimal.ZERO;
		secondAlkalineDosageSum = BigDecimal.ZERO;
		acidDosageSum = BigDecimal.ZERO;
		sanitizerDosageSum = BigDecimal.ZERO;
	}

	public final AssetModel getTankBody() {
		return tankBody;
	}

	public final void setTankBody(final AssetModel tankBody) {
		this.tankBody = tankBody;
	}

	public final AssetModel getTankVolume() {
		return tankVolume;
	}

	public final void setTankVolume(final AssetModel tankVolume) {
		this.tankVolume = tankVolume;
		// When obsolete, the snapshot is kept, so the next checkDefaultVolumes compares the new
		// volume against the snapshot taken earlier.
		if (!obsolete) {
			updateTankVolumeAsset();
		}
	}

	public final Integer getAssetOrdnum() {
		return tankBody != null ? tankBody.getAssetOrdnum() : null;
	}

	public final Long getSubsystemId() {
		return tankBody != null ? tankBody.getSubsystem().getId() : null;
	}

	public final void checkCycle(final CleaningDetergentTypeEnum detergentType, final int cycleNumber) {
		matrix.checkCycle(detergentType, cycleNumber);
	}

	public final void uncheckCycle(final CleaningDetergentTypeEnum detergentType, final int cycleNumber) {
		matrix.uncheckCycle(detergentType, cycleNumber);
	}

	public final int getCycleCount(final CleaningDetergentTypeEnum detergentType) {
		return matrix.getCycleCount(detergentType);
	}

	public final int getTotalCycleCount() {
		return matrix.getTotalCycleCount();
	}

	/**
	 * Each update is rounded to MathContext.DECIMAL64 (16 significant digits, half-even); for
	 * example 12.5 plus 0.25 gives 12.75. A null type makes the switch throw NullPointerException,
	 * and an enum value not listed throws IllegalStateException.
	 */
	public final void addDosageSum(final CleaningDetergentTypeEnum detergentType, final BigDecimal difference) {
		switch (detergentType) {
		case ALKALINE:
			alkalineDosageSum = alkalineDosageSum.add(difference, MathContext.DECIMAL64);
			break;
		case SECOND_ALKALINE:
			secondAlkalineDosageSum = secondAlkalineDosageSum.add(difference, MathContext.DECIMAL64);
			break;
		case ACID:
			acidDosageSum = acidDosageSum.add(difference, MathContext.DECIMAL64);
			break;
		case SANITIZER:
			sanitizerDosageSum = sanitizerDosageSum.add(difference, MathContext.DECIMAL64);
			break;
		default:
			throw new IllegalStateException("Invalid Cleaning Detergent type!");
		}
	}

	/**
	 * Same rounding and error cases as addDosageSum; for example 12.75 minus 20 gives -7.25, which
	 * is stored as is.
	 */
	public final void subtractDosageSum(final CleaningDetergentTypeEnum detergentType, final BigDecimal difference) {
		switch (detergentType) {
		case ALKALINE:
			alkalineDosageSum = alkalineDosageSum.subtract(difference, MathContext.DECIMAL64);
			break;
		case SECOND_ALKALINE:
			secondAlkalineDosageSum = secondAlkalineDosageSum.subtract(difference, MathContext.DECIMAL64);
			break;
		case ACID:
			acidDosageSum = acidDosageSum.subtract(difference, MathContext.DECIMAL64);
			break;
		case SANITIZER:
			sanitizerDosageSum = sanitizerDosageSum.subtract(difference, MathContext.DECIMAL64);
			break;
		default:
			throw new IllegalStateException("Invalid Cleaning Detergent type!");
		}
	}

	public final BigDecimal getDosageSum(final CleaningDetergentTypeEnum detergentType) {
		switch (detergentType) {
		case ALKALINE:
			return alkalineDosageSum;
		case SECOND_ALKALINE:
			return secondAlkalineDosageSum;
		case ACID:
			return acidDosageSum;
		case SANITIZER:
			return sanitizerDosageSum;
		default:
			throw new IllegalStateException("Invalid Cleaning Detergent type!");
		}
	}

	public final void addCycle() {
		matrix.addCycle();
	}

	public final void removeCycle(final int cycleNumber) {
		matrix.removeCycle(cycleNumber);
	}

	@Override
	public String toString() {
		return "TankBodyModel{" +
				"key=" + key +
				", tankBody=" + tankBody +
				", tankVolume=" + tankVolume +
				", matrix=" + matrix +
				", alkalineDosageSum=" + alkalineDosageSum +
				", secondAlkalineDosageSum=" + secondAlkalineDosageSum +
				", acidDosageSum=" + acidDosageSum +
				", sanitizerDosageSum=" + sanitizerDosageSum +
				", obsolete=" + obsolete +
				'}';
	}

	public void setObsolete(final boolean obsolete) {
		this.obsolete = obsolete;
	}

	public boolean isObsolete() {
		return obsolete;
	}

	public String getKey() {
		return key;
	}

	private void updateTankBodyAsset() {
		try {
			// If cloning is not supported, the snapshot becomes the live object itself, so later
			// comparisons see the same instance and find no change.
			originalTankBody = tankBody == null ? null : (AssetModel) tankBody.clone();
		} catch (final CloneNotSupportedException ex) {
			LOGGER.debug(ex.getMessage(), ex);
			originalTankBody = tankBody;
		}
	}

	private void updateTankVolumeAsset() {
		try {
			originalTankVolume = tankVolume == null ? null : (AssetModel) tankVolume.clone();
		} catch (final CloneNotSupportedException ex) {
			LOGGER.debug(ex.getMessage(), ex);
			originalTankVolume = tankVolume;
		}
	}

	// checks if the Tank Body default volumes are the same and if not set up the defaults
	public void checkDefaultVolumes() {
		// Requires a non-null tankBody; the flag is refreshed before any comparison.
		obsolete = !tankBody.isComponentInstalled();

		// Orders assets by component id only, and a missing component sorts first; two assets with
		// no component compare equal, and differences in any other field count as unchanged.
		final Comparator<AssetModel> comparator = (o1, o2) -> {
			if (o1.getComponent() == null && o2.getComponent() == null) {
				return 0;
			} else if (o1.getComponent() == null && o2.getComponent() != null) {
				return -1;
			} else if (o1.getComponent() != null && o2.getComponent() == null) {
				return 1;
			} else {
				return o1.getComponent().getComponentId().compareTo(o2.getComponent().getComponentId());
			}
		};

		// For example, a snapshot with component id 4 and a live tank body with id 9 compare
		// non-zero, so both default volumes are overwritten.
		boolean changed = comparator.compare(tankBody, originalTankBody) != 0;

		// The volume comparison runs only when both the live volume and its snapshot exist, so a
		// volume that appears where the snapshot is null, or that becomes null, does not count as
		// a change.
		if (!changed && tankVolume != null && originalTankVolume != null) {
			changed = comparator.compare(tankVolume, originalTankVolume) != 0;
		}

		if (changed) {
			LOGGER.debug("setting up default volumes for a new Tank Body or Tank Volume");
			// if Tank Body or Tank Volume are changed - we update default volumes
			setDefaultCleaningVolume();
			setDefaultDisinfectionVolume();
		} else {
			// otherwise we check for missing default values
			if (tankBody.getCleaningVolume() == null) {
				LOGGER.debug("setting up default cleaning volume");
				setDefaultCleaningVolume();
			}
			if (tankBody.getDisinfectionVolume() == null) {
				LOGGER.debug("setting up default disinfection volume");
				setDefaultDisinfectionVolume();
			}
		}
		// Retaking the snapshots here makes the next call compare against the state just produced.
		updateBaseAssets();
	}

	private void setDefaultCleaningVolume() {
		// Does nothing without an installed tank volume or when its component has no default, and
		// the existing volume is kept.
		if (tankVolume != null && tankVolume.isComponentInstalled()) {
			final Component component = tankVolume.getComponent();
			if (component.getDefaultCleaningVolume() != null) {
				tankBody.setCleaningVolume(BigDecimal.valueOf(component.getDefaultCleaningVolume()));
				final ConversionHelper conversionHelper = new ConversionHelper();
				final MeasurementUnit liters = conversionHelper.getLiters();
				// Both default setters write the same measurement unit on tankBody, so one unit
				// covers both volumes.
				tankBody.setMeasurementUnit(liters);
			}
		}
	}

	private void setDefaultDisinfectionVolume() {
		if (tankVolume != null && tankVolume.isComponentInstalled()){
			final Component component = tankVolume.getComponent();
			if (component.getDefaultDisinfectionVolume() != null) {
				tankBody.setDisinfectionVolume(BigDecimal.valueOf(component.getDefaultDisinfectionVolume()));
				final ConversionHelper conversionHelper = new ConversionHelper();
				final MeasurementUnit liters = conversionHelper.getLiters();
				tankBody.setMeasurementUnit(liters);
			}
		}
	}

	private void updateBaseAssets() {
		try {
			originalTankBody = tankBody == null ? null : (AssetModel) tankBody.clone();
			originalTankVolume = tankVolume == null ? null : (AssetModel) tankVolume.clone();
		} catch (final CloneNotSupportedException ex) {
			LOGGER.debug(ex.getMessage(), ex);
			originalTankBody = tankBody;
			originalTankVolume = tankVolume;
		}
	}

}
