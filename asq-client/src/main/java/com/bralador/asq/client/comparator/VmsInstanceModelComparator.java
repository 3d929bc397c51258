/*
 * Orders two VmsInstanceModel objects by walking a fixed list of their properties and returning
 * the first comparison that is not zero. Two instances compare equal only when every listed
 * property ties. A null instance sorts before a non-null one, and so does a null value of any
 * object property, while each boolean flag puts true before false. Each step runs only while the
 * running result is still zero, so the order of the blocks is the sort priority, and moving a
 * block changes the sort.
 */
package com.bralador.asq.client.comparator;

import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.utils.ObjectUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Being Serializable lets it be serialized together with a sorted collection that holds it as its
 * comparator.
 */
public class VmsInstanceModelComparator implements Comparator<VmsInstanceModel>, Serializable{

	/** serialVersionUID. **/
	private static final long serialVersionUID = -6162833676851097184L;

	@Override
	public int compare(VmsInstanceModel o1, VmsInstanceModel o2) {
		
		// Both null counts as equal, and the next two checks put a null instance ahead of any real
		// one: compare(null, x) is -1 and compare(x, null) is 1.
		if (ObjectUtils.allAreNull(o1, o2)) {
			return 0;
		}
		if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}
		// From here both arguments are non-null, and result holds the outcome of the
		// highest-priority property that differs so far.
		int result = 0;
		
		if (o1 != null && o2 != null) {
			// The asset is the primary key; when both assets are null this step leaves result at 0
			// and ordnum decides.
			if(!ObjectUtils.allAreNull(o1.getVmsAsset(), o2.getVmsAsset())) {
				if(o1.getVmsAsset() == null && o2.getVmsAsset() != null) {
					result = -1;
				} else if(o1.getVmsAsset() != null && o2.getVmsAsset() == null) {
					result = 1;
				} else {
					// Ties between two non-null assets are settled by AssetModelComparator, with a
					// new instance made on every call.
					result = new AssetModelComparator().compare(o1.getVmsAsset(), o2.getVmsAsset());
				}
			}
		}
		
		
		// Ordnum is the second key: natural ordering, with a missing ordnum first.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getOrdnum(), o2.getOrdnum())) {
					if(o1.getOrdnum() == null && o2.getOrdnum() != null) {
						result = -1;
					} else if(o1.getOrdnum() != null && o2.getOrdnum() == null) {
						result = 1;
					} else {
						// For example, ordnums 2 and 5 give a negative result, so the instance
						// with ordnum 2 sorts first.
						result = o1.getOrdnum().compareTo(o2.getOrdnum());
					}
				}
			}
		}
																					
		if (result == 0) {
			if (o1 != null && o2 != null) {
				// Component name and then serial number break ties in the natural order of their
				// values, with null first.
				if(!ObjectUtils.allAreNull(o1.getComponentName(), o2.getComponentName())) {
					if(o1.getComponentName() == null && o2.getComponentName() != null) {
						result = -1;
					} else if(o1.getComponentName() != null && o2.getComponentName() == null) {
						result = 1;
					} else {
						result = o1.getComponentName().compareTo(o2.getComponentName());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getSerialNumber(), o2.getSerialNumber())) {
					if(o1.getSerialNumber() == null && o2.getSerialNumber() != null) {
						result = -1;
					} else if(o1.getSerialNumber() != null && o2.getSerialNumber() == null) {
						result = 1;
					} else {
						result = o1.getSerialNumber().compareTo(o2.getSerialNumber());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				// The three counts follow in this order: milking cows, milking sessions per cow,
				// then cleaning sessions, each with null before any value.
				if(!ObjectUtils.allAreNull(o1.getMilkingCowsCount(), o2.getMilkingCowsCount())) {
					if(o1.getMilkingCowsCount() == null && o2.getMilkingCowsCount() != null) {
						result = -1;
					} else if(o1.getMilkingCowsCount() != null && o2.getMilkingCowsCount() == null) {
						result = 1;
					} else {
						result = o1.getMilkingCowsCount().compareTo(o2.getMilkingCowsCount());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getMilkingSessionsCountPerCow(), o2.getMilkingSessionsCountPerCow())) {
					if(o1.getMilkingSessionsCountPerCow() == null && o2.getMilkingSessionsCountPerCow() != null) {
						result = -1;
					} else if(o1.getMilkingSessionsCountPerCow() != null && o2.getMilkingSessionsCountPerCow() == null) {
						result = 1;
					} else {
						result = o1.getMilkingSessionsCountPerCow().compareTo(o2.getMilkingSessionsCountPerCow());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getCleaningSessionsCount(), o2.getCleaningSessionsCount())) {
					if(o1.getCleaningSessionsCount() == null && o2.getCleaningSessionsCount() != null) {
						result = -1;
					} else if(o1.getCleaningSessionsCount() != null && o2.getCleaningSessionsCount() == null) {
						result = 1;
					} else {
						result = o1.getCleaningSessionsCount().compareTo(o2.getCleaningSessionsCount());
					}
				}
			}
			
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				// The agreed first service date comes next; a missing date sorts before any set
				// date.
				if(!ObjectUtils.allAreNull(o1.getAgreedFirstServiceDate(), o2.getAgreedFirstServiceDate())) {
					if(o1.getAgreedFirstServiceDate() == null && o2.getAgreedFirstServiceDate() != null) {
						result = -1;
					} else if(o1.getAgreedFirstServiceDate() != null && o2.getAgreedFirstServiceDate() == null) {
						result = 1;
					} else {
						result = o1.getAgreedFirstServiceDate().compareTo(o2.getAgreedFirstServiceDate());
					}
				}
			}
			
		}
			
		// The visit type is compared only through its type id, so two visit types with equal ids,
		// or with both ids null, count as equal here.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getAgreedFirstVisitType(), o2.getAgreedFirstVisitType())) {
					if(o1.getAgreedFirstVisitType() == null && o2.getAgreedFirstVisitType() != null) {
						result = -1;
					} else if(o1.getAgreedFirstVisitType() != null && o2.getAgreedFirstVisitType() == null) {
						result = 1;
					} else {
						if (!ObjectUtils.allAreNull(o1.getAgreedFirstVisitType().getTypeId(), 
								o2.getAgreedFirstVisitType().getTypeId())) {
							// Inside two present visit types a null type id also sorts first: ids
							// null and 3 give -1.
							if (o1.getAgreedFirstVisitType().getTypeId() == null && 
									o2.getAgreedFirstVisitType().getTypeId() != null) {
								result = -1;
							} else if (o1.getAgreedFirstVisitType().getTypeId() != null && 
									o2.getAgreedFirstVisitType().getTypeId() == null) {
								result = 1;
							} else {
								result = o1.getAgreedFirstVisitType().getTypeId().compareTo(
										o2.getAgreedFirstVisitType().getTypeId());
							}
						}
					}
				}
			}
		}
		
		// The support contract type is compared only by its id, with the null-first rule at both
		// levels; two types whose ids are both null tie.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getSupportContractType(), o2.getSupportContractType())) {
					if(o1.getSupportContractType() == null && o2.getSupportContractType() != null) {
						result = -1;
					} else if(o1.getSupportContractType() != null && o2.getSupportContractType() == null) {
						result = 1;
					} else {
						if (!ObjectUtils.allAreNull(o1.getSupportContractType().getId(), 
								o2.getSupportContractType().getId())) {
							if (o1.getSupportContractType().getId() == null && 
									o2.getSupportContractType().getId() != null) {
								result = -1;
							} else if (o1.getSupportContractType().getId() != null && 
									o2.getSupportContractType().getId() == null) {
								result = 1;
							} else {
								result = o1.getSupportContractType().getId().compareTo(
										o2.getSupportContractType().getId());
							}
						}
					}
				}
			}
		}													
																						
		// Contract start date, contract end date and last known service date follow in that order,
		// each null-first.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getContractStartDate(), o2.getContractStartDate())) {
					if(o1.getContractStartDate() == null && o2.getContractStartDate() != null) {
						result = -1;
					} else if(o1.getContractStartDate() != null && o2.getContractStartDate() == null) {
						result = 1;
					} else {
						result = o1.getContractStartDate().compareTo(o2.getContractStartDate());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getContractEndDate(), o2.getContractEndDate())) {
					if(o1.getContractEndDate() == null && o2.getContractEndDate() != null) {
						result = -1;
					} else if(o1.getContractEndDate() != null && o2.getContractEndDate() == null) {
						result = 1;
					} else {
						result = o1.getContractEndDate().compareTo(o2.getContractEndDate());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getLastKnownServiceDate(), o2.getLastKnownServiceDate())) {
					if(o1.getLastKnownServiceDate() == null && o2.getLastKnownServiceDate() != null) {
						result = -1;
					} else if(o1.getLastKnownServiceDate() != null && o2.getLastKnownServiceDate() == null) {
						result = 1;
					} else {
						result = o1.getLastKnownServiceDate().compareTo(o2.getLastKnownServiceDate());
					}
				}
			}
		}
		
		// Here true sorts first, the reverse of Boolean.compare. If only o2 is signed the result
		// is 1 and o2 comes before o1; if only o1 is signed it is -1.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isContractSigned() == o2.isContractSigned()) ? 
						0 : (o2.isContractSigned() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				// The sign date is read only after the signed flag ties, so a signed instance with
				// no date still precedes an unsigned one with a date.
				if(!ObjectUtils.allAreNull(o1.getContractSignDate(), o2.getContractSignDate())) {
					if(o1.getContractSignDate() == null && o2.getContractSignDate() != null) {
						result = -1;
					} else if(o1.getContractSignDate() != null && o2.getContractSignDate() == null) {
						result = 1;
					} else {
						result = o1.getContractSignDate().compareTo(o2.getContractSignDate());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				// Public notes break ties in the natural order of their values, so two instances
				// that differ only in their notes still get a non-zero order.
				if(!ObjectUtils.allAreNull(o1.getPublicNotes(), o2.getPublicNotes())) {
					if(o1.getPublicNotes() == null && o2.getPublicNotes() != null) {
						result = -1;
					} else if(o1.getPublicNotes() != null && o2.getPublicNotes() == null) {
						result = 1;
					} else {
						result = o1.getPublicNotes().compareTo(o2.getPublicNotes());
					}
				}
			}
		}
		
		// Initial pump running hours, then initial compressor running hours, each with null first.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getInitialPumpRunningHours(), o2.getInitialPumpRunningHours())) {
					if(o1.getInitialPumpRunningHours() == null && o2.getInitialPumpRunningHours() != null) {
						result = -1;
					} else if(o1.getInitialPumpRunningHours() != null && o2.getInitialPumpRunningHours() == null) {
						result = 1;
					} else {
						result = o1.getInitialPumpRunningHours().compareTo(o2.getInitialPumpRunningHours());
					}
				}
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				if(!ObjectUtils.allAreNull(o1.getInitialCompressorRunningHours(), o2.getInitialCompressorRunningHours())) {
					if(o1.getInitialCompressorRunningHours() == null && o2.getInitialCompressorRunningHours() != null) {
						result = -1;
					} else if(o1.getInitialCompressorRunningHours() != null && o2.getInitialCompressorRunningHours() == null) {
						result = 1;
					} else {
						result = o1.getInitialCompressorRunningHours().compareTo(o2.getInitialCompressorRunningHours());
					}
				}
			}
		}
		
		// The remaining keys are option flags, each with the true-first rule of the signed flag
		// and checked in the fixed order below. The first flag that differs decides: an instance
		// with an online cell counter precedes one without, whatever the later flags say.
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isOnlineCellCounter() == o2.isOnlineCellCounter()) ? 0 : 
					(o2.isOnlineCellCounter() ? 1 : -1);
			}
		}
		
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isMilkSampler() == o2.isMilkSampler()) ? 0 : 
					(o2.isMilkSampler() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isHerdNavigator() == o2.isHerdNavigator()) ? 0 : 
					(o2.isHerdNavigator() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isHn500Separate() == o2.isHn500Separate()) ? 0 : 
					(o2.isHn500Separate() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isSteamBackFlush() == o2.isSteamBackFlush()) ? 0 : 
					(o2.isSteamBackFlush() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isSandBedding() == o2.isSandBedding()) ? 0 : 
					(o2.isSandBedding() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isTeatCleaningAdditive() == o2.isTeatCleaningAdditive()) ? 0 : 
					(o2.isTeatCleaningAdditive() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isSamplerIntake() == o2.isSamplerIntake()) ? 0 : 
					(o2.isSamplerIntake() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isPlasticGripper() == o2.isPlasticGripper()) ? 0 : 
					(o2.isPlasticGripper() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isVmsHwFrm2025() == o2.isVmsHwFrm2025()) ? 0 : 
					(o2.isVmsHwFrm2025() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isSkippedFirstHydraulicOilVisit() == o2.isSkippedFirstHydraulicOilVisit()) ? 0 : 
					(o2.isSkippedFirstHydraulicOilVisit() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isMilkCellAnalysis() == o2.isMilkCellAnalysis()) ? 0 : 
					(o2.isMilkCellAnalysis() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isTransferIncompleteTasks() == o2.isTransferIncompleteTasks()) ? 0 : 
					(o2.isTransferIncompleteTasks() ? 1 : -1);
			}
		}
		
		if (result == 0) {
			if (o1 != null && o2 != null) {
				result = (o1.isLiquidDispenser() == o2.isLiquidDispenser()) ? 0 : 
					(o2.isLiquidDispenser() ? 1 : -1);
			}
		}
		
		// Zero here means every listed property matched, so a TreeSet or TreeMap using this
		// comparator keeps only one of two such instances.
		return result;
	}

}
