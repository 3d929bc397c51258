/*
 * Creates quotation objects for the milking, feeding and cooling systems and lets callers
 * configure them through chained calls before taking out the typed result. Each static factory
 * makes a private instance and either builds a new Quotation in memory or gets one from
 * QuotationService.addNew. It then wraps the quotation with QuotationBuilder into exactly one
 * typed model, stored both in its typed field and in the shared quotation field. Feeding, cooling
 * and VMS quotations also get style, type and model chosen by fixed names. Each with... method
 * returns this and writes only to the typed field that is non-null, so calls meant for another
 * system are silently skipped. Call order matters: withStyle, then withType, then withModel,
 * because each searches inside the previous choice, and buildMilking and buildVms fill details
 * only once a model is set.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.CustomerDao;
import com.bralador.asq.database.dao.ModelDao;
import com.bralador.asq.database.dao.QuotationDao;
import com.bralador.asq.database.dao.StyleDao;
import com.bralador.asq.database.dao.TypeDao;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

public class QuotationGenerator {
    /**
     * Status code that withAnyStyleTypeModel compares against the style, type and model status
     * values; only entries whose status equals 1 are picked.
     */
    private static final int STATUS_ACTIVE = 1;

    /**
     * Set only by the milking and VMS factories; every factory sets exactly one of milking,
     * feeding and cooling, so a null check on these fields tells the with... methods which system
     * is being built.
     */
    private MilkingQuotation milking;
    /**
     * Refers to the same object as whichever typed field was set, so the contract date setters
     * work for any system without checking which one is present.
     */
    private QuotationModel quotation;
    private FeedingQuotation feeding;
    private CoolingQuotation cooling;
    
    /**
     * Each DAO is fetched from the application context when an instance is constructed, so the
     * context must already be initialised before any factory method is called.
     */
    private final QuotationDao quotationDao = ApplicationContext.getBean(QuotationDao.class);
    private final StyleDao styleDao = ApplicationContext.getBean(StyleDao.class);
    private final TypeDao typeDao = ApplicationContext.getBean(TypeDao.class);
    private final ModelDao modelDao = ApplicationContext.getBean(ModelDao.class);
    private final CustomerDao customerDao = ApplicationContext.getBean(CustomerDao.class);
    
    /**
     * Private so that instances come only from the static factories, which guarantee that
     * quotation and one typed field are non-null before any with... method runs.
     */
    private QuotationGenerator() {
        
    }
    
    /**
     * Builds an unsaved quotation for the named system; the customer may be null, as the
     * one-argument overload passes. The system id comes from Utils.getInstanceId and is used to
     * load the QuotationSystem metadata that the new Quotation is built on.
     */
    public static QuotationGenerator createQuotation(String systemInstanceName, Customer customer){	
    	
    	QuotationGenerator builder = new QuotationGenerator();
        
        /* Get the quotation system metadata from database */
		Long systemId = Utils.getInstanceId(systemInstanceName);
        // The system lookup runs before the name is checked by the switch, so for an unrecognised
        // name this lookup happens first and only afterwards does the default branch throw
        // IllegalStateException.
        QuotationSystem system = builder.quotationDao.getSystem(systemId);
        
        Quotation quotation = new Quotation(customer, system);
        
        // Matching is exact and case-sensitive. Milking quotations leave style, type and model
        // empty for the caller to choose, while feeding and cooling are completed right away by
        // their fill methods.
        switch (systemInstanceName)
        {
        	case "System Milking":
        		builder.milking = QuotationBuilder.create()
                        .withSystemInstanceName(systemInstanceName)
                        .withQuotation(quotation)
                        .buildMilking();
        		
        		// The shared field must be set in every branch, because the plan flags below and
        		// the contract date setters dereference it.
        		builder.quotation = builder.milking;
        		break;
            
        	case "System Feeding":
        		builder.feeding = QuotationBuilder.create()
                    .withSystemInstanceName(systemInstanceName)
                    .withQuotation(quotation)
                    .buildFeeding();
        		
        		builder.quotation = builder.feeding;
                // Runs after the shared field is set, choosing the style, type and model named
                // "Feeding" and filling details when that model exists.
                builder.fillFeeding();
                break;
            
        	case "System Cooling":
        		 builder.cooling = QuotationBuilder.create()
                    .withSystemInstanceName(systemInstanceName)
                    .withQuotation(quotation)
                    .buildCooling();	
        		 
        		builder.quotation = builder.cooling;
                builder.fillCooling();
                break;
                
            default:
            	throw new IllegalStateException("Invalid System!");
        }
        
        // Runs for every system after the fill methods, so the maintenance plan is marked not
        // calculated and the delivery plan marked changed only after style, type, model and any
        // details have been set.
        builder.quotation.getMaintenancePlan().setCalculated(false);
        builder.quotation.getDeliveryPlan().setChanged();
        
        return builder;
    }
    
    /**
     * Same as the two-argument version with a null customer, so the Quotation is constructed
     * without one.
     */
    public static QuotationGenerator createQuotation(String systemInstanceName){
    	return createQuotation(systemInstanceName, null);     
    }
    
    /**
     * Always uses the milking system, then fillVms picks the AMS style, VMS type and VMS model.
     * Details are not filled here; that is left to buildVms, which first switches the quotation to
     * voluntary.
     */
    public static QuotationGenerator createVmsQuotation(Customer customer) {
        QuotationGenerator builder = new QuotationGenerator();
        
        /* Get the quotation system metadata from database */
        Long systemId = Utils.getInstanceId("System Milking");
        QuotationSystem system = builder.quotationDao.getSystem(systemId);
        
        Quotation quotation = new Quotation(customer, system);
        
        builder.milking = QuotationBuilder.create()
                .withSystemInstanceName("System Milking")
                .withQuotation(quotation)
                .buildMilking();
        
        builder.quotation = builder.milking;
        // Must follow the assignment of milking, because fillVms returns without doing anything
        // while milking is null.
        builder.fillVms();
        builder.quotation.getMaintenancePlan().setCalculated(false);
        builder.quotation.getDeliveryPlan().setChanged();
        
        return builder;
    }
    
    public static QuotationGenerator createVmsQuotation() {
    	return createVmsQuotation(null);
    }
    
    /**
     * Persisted variant: the Quotation comes from QuotationService.addNew instead of the
     * constructor, with the customer taken from getTestCustomer. A ServiceException from addNew
     * propagates to the caller.
     */
    public static QuotationGenerator createQuotationInDatabase(String systemInstanceName) throws ServiceException {
        QuotationGenerator builder = new QuotationGenerator();
        
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // The system resource bundle is obtained here only to be handed to addNew.
        ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        
        // May be null when getMyCustomers returns an empty list, in which case addNew receives a
        // null customer.
        Customer customer = builder.getTestCustomer();
        
        // addNew is called before the switch checks the name, so for an unrecognised name addNew
        // has already run by the time the default branch throws IllegalStateException.
        Quotation quotation = quotationService.addNew(systemInstanceName, customer, resourceBundle);
        
        switch (systemInstanceName)
        {
        	case "System Milking":
        		builder.milking = QuotationBuilder.create()
                        .withSystemInstanceName(systemInstanceName)
                        .withQuotation(quotation)
                        .buildMilking();
        		
        		builder.quotation = builder.milking;
        		break;
            
        	case "System Feeding":
        		builder.feeding = QuotationBuilder.create()
                    .withSystemInstanceName(systemInstanceName)
                    .withQuotation(quotation)
                    .buildFeeding();
        		
        		builder.quotation = builder.feeding;
                builder.fillFeeding();
                break;
            
        	case "System Cooling":
        		 builder.cooling = QuotationBuilder.create()
                    .withSystemInstanceName(systemInstanceName)
                    .withQuotation(quotation)
                    .buildCooling();	
        		 
        		builder.quotation = builder.cooling;
                builder.fillCooling();
                break;
                
            default:
            	throw new IllegalStateException("Invalid System!");
        }
        
        builder.quotation.getMaintenancePlan().setCalculated(false);
        builder.quotation.getDeliveryPlan().setChanged();
        
        return builder;
    }
    
    /**
     * Same as the one-argument persisted variant except that the caller supplies the customer
     * instead of getTestCustomer choosing one.
     */
    public static QuotationGenerator createQuotationInDatabase(String systemInstanceName, Customer customer) throws ServiceException {
        QuotationGenerator builder = new QuotationGenerator();
        
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        
        Quotation quotation = quotationService.addNew(systemInstanceName, customer, resourceBundle);
        
        switch (systemInstanceName)
        {
        	case "System Milking":
        		builder.milking = QuotationBuilder.create()
                        .withSystemInstanceName(systemInstanceName)
                        .withQuotation(quotation)
                        .buildMilking();
        		
        		builder.quotation = builder.milking;
        		break;
            
        	case "System Feeding":
        		builder.feeding = QuotationBuilder.create()
                    .withSystemInstanceName(systemInstanceName)
                    .withQuotation(quotation)
                    .buildFeeding();
        		
        		builder.quotation = builder.feeding;
                builder.fillFeeding();
                break;
            
        	case "System Cooling":
        		 builder.cooling = QuotationBuilder.create()
                    .withSystemInstanceName(systemInstanceName)
                    .withQuotation(quotation)
                    .buildCooling();	
        		 
        		builder.quotation = builder.cooling;
                builder.fillCooling();
                break;
                
            default:
            	throw new IllegalStateException("Invalid System!");
        }
        
        builder.quotation.getMaintenancePlan().setCalculated(false);
        builder.quotation.getDeliveryPlan().setChanged();
        
        return builder;
    }
    
    /**
     * Persisted VMS variant: adds a milking quotation through addNew for the first available
     * customer, then runs fillVms as createVmsQuotation does.
     */
    public static QuotationGenerator createVmsQuotationInDatabase() throws ServiceException {
        QuotationGenerator builder = new QuotationGenerator();
        
        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        ResourceBundle resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
        
        Customer customer = builder.getTestCustomer();
        
        Quotation quotation = quotationService.addNew("System Milking", customer, resourceBundle);
        
        builder.milking = QuotationBuilder.create()
                        .withSystemInstanceName("System Milking")
                        .withQuotation(quotation)
                        .buildMilking();
        		
        builder.quotation = builder.milking;
        builder.fillVms();
        
        builder.quotation.getMaintenancePlan().setCalculated(false);
        builder.quotation.getDeliveryPlan().setChanged();
        
        return builder;
    }
    
    /**
     * Returns the first entry of getMyCustomers, or null when that list is empty, so which
     * customer is used depends on the order the DAO returns.
     */
    private Customer getTestCustomer() {
    	
    	List<Customer> customers = customerDao.getMyCustomers();
    	
    	if(!customers.isEmpty()) {
    		return customers.get(0);
    	} else {
    		return null;
    	}    	
    }
        
    /**
     * The contract and service date setters act on the shared quotation, so unlike the downtime
     * setters they apply to all three systems.
     */
    public QuotationGenerator withContractStartDate(LocalDate date) {
        quotation.setContractStartDate(date);
        return this;
    }
    
    public QuotationGenerator withContractStartDate(int year, int month, int day) {
		// LocalDate.of validates its arguments and throws DateTimeException for values such as
		// month 13, before the quotation is touched.
		quotation.setContractStartDate(LocalDate.of(year, month, day));
		return this;
	}
    
    public QuotationGenerator withContractEndDate(LocalDate date) {
        quotation.setContractEndDate(date);
        return this;
    }
    
    public QuotationGenerator withContractEndDate(int year, int month, int day) {
		quotation.setContractEndDate(LocalDate.of(year,month,day));
		return this;
	}
    
    public QuotationGenerator withAgreedFirstServiceDate(LocalDate date) {
        quotation.setAgreedFirstServiceDate(date);
        return this;
    }
    
    public QuotationGenerator withAgreedFirstServiceDate(int year, int month, int day) {
		quotation.setAgreedFirstServiceDate(LocalDate.of(year,month,day));
		return this;
	}
    
    public QuotationGenerator withContractSignDate(LocalDate date) {
        quotation.setContractSignDate(date);
        return this;
    }
    
    public QuotationGenerator withContractSignDate(int year, int month, int day) {
		quotation.setContractSignDate(LocalDate.of(year,month,day));
		return this;
	}
    
    public QuotationGenerator withLastKnownServiceDate(LocalDate date) {
        quotation.setLastKnownServiceDate(date);
        return this;
    }
    
    public QuotationGenerator withLastKnownServiceDate(int year, int month, int day) {
		quotation.setLastKnownServiceDate(LocalDate.of(year,month,day));
		return this;
	}
    
    public QuotationGenerator withPlantInstallationDate(LocalDate date) {
        quotation.setPlantInstallationDate(date);
        return this;
    }
    
    public QuotationGenerator withPlantInstallationDate(int year, int month, int day) {
		quotation.setPlantInstallationDate(LocalDate.of(year,month,day));
		return this;
	}

	public QuotationGenerator withDowntimeFromDate(int year, int month, int day) {
	    // Downtime dates exist only on the milking model; for feeding or cooling this call changes
	    // nothing and still returns this.
	    if (milking != null) {
            milking.setDowntimeFromDate(LocalDate.of(year,month,day));
        }
		return this;
	}

	public QuotationGenerator withDowntimeToDate(int year, int month, int day) {
	    if (milking != null) {
            milking.setDowntimeToDate(LocalDate.of(year,month,day));
        }
		return this;
	}

	public QuotationGenerator withDowntimeMaintenanceDate(int year, int month, int day) {
		if (milking != null) {
            milking.setDowntimeMaintenanceDate(LocalDate.of(year,month,day));
        }
		return this;
	}

	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryDate(int year, int month, int day) {
		// As with the other downtime dates, nothing happens unless a milking quotation was built.
		if (milking != null) {
            milking.setDowntimeConsumableDeliveryDate(LocalDate.of(year,month,day));
        }
		return this;
	}

	/**
	 * The same number is written under a different parameter key for each system. Because only one
	 * typed field is ever set, only one of the three writes actually happens.
	 */
	public QuotationGenerator withFrequencyOfVisits(int frequency) {
		if (milking != null) {
		    milking.setParameterValue("Param Frequency Of Visits every ... hours", BigDecimal.valueOf(frequency));
		}
		if (feeding != null) {
			feeding.setParameterValue("Param Frequency of visits in months", BigDecimal.valueOf(frequency));
		}
		if (cooling != null) {
			cooling.setParameterValue("Param Cooling frequency of visits", BigDecimal.valueOf(frequency));
		}
		return this;
	}

	/**
	 * The int is stored as a BigDecimal parameter value; the meaning of each visit type code is
	 * defined by the model, not here.
	 */
	public QuotationGenerator withAgreedFirstVisitType(int visitType) {
		if (milking != null) {
		    milking.setParameterValue("Param Agreed First Service Time", BigDecimal.valueOf(visitType));
		}
		if (feeding != null) {
			feeding.setParameterValue("Param Agreed first service type", BigDecimal.valueOf(visitType));
		}
		if (cooling != null) {
			cooling.setParameterValue("Param Cooling agreed first service type", BigDecimal.valueOf(visitType));
		}
		return this;
	}

	/**
	 * The milking parameters below share one pattern: the int is turned into an exact BigDecimal
	 * via valueOf and stored under a fixed parameter name, for example 8 becomes 8 under the units
	 * key.
	 */
	public QuotationGenerator withNumberOfMilkingUnits(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Number Of Milking Units", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withNumberOfMilkingCows(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Number Of Milking Cows", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withNumberOfCowsMilkedInHour(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Number Of Cows Milked In Hour", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withNumberOfMilkingSessions(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Number Of Milking Sessions", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withLengthOfCleaningCycle(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Length Of One Cleaning Cycle (hours)", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withNumberOfCowsMilkedAt3or4Session(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Number Of Cows Milked At 3rd or 4th Session", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withNumberOfCleaningSessions(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Number Of Cleaning Sessions", BigDecimal.valueOf(param));
		}
		return this;
	}

	/**
	 * Unlike the other parameter setters, this one also passes a measurement unit alongside the
	 * value.
	 */
	public QuotationGenerator withCleaningWaterVolume(int param, MeasurementUnit unit) {
		if (milking != null) {
		    milking.setParameterValue("Param Cleaning Water volume", BigDecimal.valueOf(param), unit);
		}
		return this;
	}

	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryDetergents(int param) {
		// Each seasonal delivery setter stores its int under its own "Param Seasonal Milking
		// deliver ..." key; these apply only to milking quotations.
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver detergents", BigDecimal.valueOf(param));
		}
		return this;
	}
	
	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryFilters(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver filters", BigDecimal.valueOf(param));
		}
		return this;
	}
	
	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryLiners(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver liners", BigDecimal.valueOf(param));
		}
		return this;
	}

	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryOil(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver oil", BigDecimal.valueOf(param));
		}
		return this;
	}

	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryTeatDips(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver teatdips", BigDecimal.valueOf(param));
		}
		return this;
	}

	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryTowels(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver towels", BigDecimal.valueOf(param));
		}
		return this;
	}

	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryTubes(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver tubes", BigDecimal.valueOf(param));
		}
		return this;
	}

	/**
	 * This function is used for Seasonal Service
	 * 
	 * @param param
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDowntimeConsumableDeliveryCartridges(int param) {
		if (milking != null) {
		    milking.setParameterValue("Param Seasonal Milking deliver cartridges", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withDailyCleaningSessions(int param) {
		if (milking != null) {
		    // Stored under a key separate from withNumberOfCleaningSessions, so setting one does
		    // not change the other.
		    milking.setParameterValue("Param Number of Daily Cleaning Sessions", BigDecimal.valueOf(param));
		}
		return this;
	}
        
        public QuotationGenerator withStyle(String styleName) {
            // Style lookup runs only for milking quotations, since feeding and cooling have their
            // style set by their fill methods.
            if (milking == null) {
                return this;
            }
            
            QuotationStyle quotationStyle = null;
            List<QuotationStyle> styles = styleDao.getStylesForSystem(milking.getSystem().getSystemId());
            for (QuotationStyle style : styles) {
                // Case-insensitive match and the first match wins. When nothing matches, the style
                // is set to null, clearing any earlier choice, while a type or model set before is
                // left as it was.
                if (style.getName().equalsIgnoreCase(styleName)) {
                    quotationStyle = style;
                    break;
                }
            }
            
            milking.setStyle(quotationStyle);
            
            return this;
        }
    
        /**
         * Searches styles in DAO order for the first active style that has an active type with an
         * active model. For example, if an active style has type T1 with no active model and type
         * T2 with models M1 inactive and M2 active, the result is model M2, type T2 and that
         * style. If no combination is found, style, type and model are not set.
         */
        public QuotationGenerator withAnyStyleTypeModel() {
            if (milking == null) {
                return this;
            }
            
            List<QuotationStyle> styles = styleDao.getStylesForSystem(milking.getSystem().getSystemId());
            
            for (QuotationStyle style : styles) { // get first active style with an active type with active model
                if ( style.getStyleStatus().equals(STATUS_ACTIVE) ) {
                    List<QuotationType> types = typeDao.getTypesForStyle(style);
                    for(QuotationType type : types) {
                        if (type.getTypeStatus().equals(STATUS_ACTIVE)) {
                            List<Model> models = modelDao.getModelsForType(type);
                            for(Model model : models) {
                                if(model.getModelStatus().equals(STATUS_ACTIVE)) {
                                    // The model is written as soon as it is found; the check after
                                    // the inner loop reads it back from milking to decide whether
                                    // this type qualifies.
                                    milking.setModel(model);
                                    break;
                                }
                            }
                            // This check reads the model from milking rather than a local flag, so
                            // the search stops at the first type for which milking holds a model.
                            if ( milking.getModel() != null ) {
                                milking.setType(type);
                                break;
                            }
                        }
                    }
                    
                    // Likewise, the style is accepted once milking holds a type, which stops the
                    // outer loop.
                    if ( milking.getType() != null ) {
                        milking.setStyle(style);
                        break;
                    }
                }
            }
            
            return this;
        }
    
        public QuotationGenerator withType(String typeName) {
            // Types are searched only within the style already set, so withStyle must be called
            // first; with no style, the type is set to null.
            if (milking == null) {
                return this;
            }
            
            QuotationType quotationType = null;
            if (milking.getStyle() != null) {
                List<QuotationType> types = typeDao.getTypesForStyle(milking.getStyle());
                for (QuotationType type : types) {
                    // Case-insensitive and first match wins; no match clears the type.
                    if (type.getName().equalsIgnoreCase(typeName)) {
                        quotationType = type;
                        break;
                    }
                }
            }
            
            milking.setType(quotationType);
            
            return this;
        }
    
        public QuotationGenerator withModel(String modelName) {
            // Models are searched only within the current type, so this depends on a preceding
            // withType or withAnyStyleTypeModel; without a type, the model is set to null. The
            // chosen model is what makes buildMilking and buildVms fill details.
            if (milking == null) {
                return this;
            }

            Model quotationModel = null;
            if (milking.getType() != null) {
                List<Model> models = modelDao.getModelsForType(milking.getType());
                for (Model model : models) {
                    if (model.getName().equalsIgnoreCase(modelName)) {
                        quotationModel = model;
                        break;
                    }
                }
            }
            
            milking.setModel(quotationModel);
            
            return this;
        }

	public QuotationGenerator withCleaningCycleCount(int param) {
		// The else-if never skips a write in practice, because the factories never set milking and
		// cooling together; feeding quotations ignore this call.
		if (milking != null) {
		    milking.setParameterValue("Param Milking Cleaning cycle count", BigDecimal.valueOf(param));
		}
		else if (cooling != null) {
			cooling.setParameterValue("Param Cleaning cycle count", BigDecimal.valueOf(param));
		}
		return this;
	}

	public QuotationGenerator withSerialNumber(String serialNumber) {
		// Serial numbers are kept only on cooling quotations.
		if(cooling!=null) {
			cooling.setSerialNumber(serialNumber); 
		}
		return this;
	}
	
	/**
	 * Sets the delivery interval for milking and cooling quotations.
	 * The unit is months - for example 12, 24.
	 * 
	 * @param interval
	 * @return QuotationGenerator
	 */	
	public QuotationGenerator withDeliveryInterval(int interval) {
		// Milking and cooling store the interval under separate keys; feeding quotations are left
		// unchanged.
		if(milking!=null) {
			milking.setParameterValue("Param Milking Delivery Interval in months", BigDecimal.valueOf(interval));
		}
		if(cooling!=null) {
			cooling.setParameterValue("Param Cooling Delivery Interval in months", BigDecimal.valueOf(interval));
		}
		return this;
	}
        
	/**
	 * Looks up style, type and model by the fixed name "Feeding", case-insensitively, each inside
	 * the one found before. If a step finds nothing, every later step is null too. Details are
	 * filled only when a model was found, so a missing entry leaves the quotation without details
	 * and without an error.
	 */
	private void fillFeeding(){
            if (feeding == null) {
                return;
            }
            
            QuotationStyle quotationStyle = null;
            List<QuotationStyle> styles = styleDao.getStylesForSystem(feeding.getSystem().getSystemId());
            for (QuotationStyle style : styles) {
                if ("Feeding".equalsIgnoreCase(style.getName())) {
                    quotationStyle = style;
                    break;
                }
            }
            
            feeding.setStyle(quotationStyle);
            
            QuotationType quotationType = null;
            if (feeding.getStyle() != null) {
                List<QuotationType> types = typeDao.getTypesForStyle(feeding.getStyle());
                for (QuotationType type : types) {
                    if ("Feeding".equalsIgnoreCase(type.getName())) {
                        quotationType = type;
                        break;
                    }
                }
            }
            
            feeding.setType(quotationType);
            
            Model quotationModel = null;
            if (feeding.getType() != null) {
                List<Model> models = modelDao.getModelsForType(feeding.getType());
                for (Model model : models) {
                    if ("Feeding".equalsIgnoreCase(model.getName())) {
                        quotationModel = model;
                        break;
                    }
                }
            }
            
            feeding.setModel(quotationModel);
            if (quotationModel != null) {
                feeding.fillDetails();
            }
	}

	/**
	 * Same three-step lookup as fillFeeding using the name "Cooling", ending in fillDetails only
	 * when the Cooling model exists.
	 */
	private void fillCooling(){
		if(cooling!=null) {
			QuotationStyle quotationStyle = null;
            List<QuotationStyle> styles = styleDao.getStylesForSystem(cooling.getSystem().getSystemId());
            for (QuotationStyle style : styles) {
                if ("Cooling".equalsIgnoreCase(style.getName())) {
                    quotationStyle = style;
                    break;
                }
            }
            
            cooling.setStyle(quotationStyle);
            
            QuotationType quotationType = null;
            if (cooling.getStyle() != null) {
                List<QuotationType> types = typeDao.getTypesForStyle(cooling.getStyle());
                for (QuotationType type : types) {
                    if ("Cooling".equalsIgnoreCase(type.getName())) {
                        quotationType = type;
                        break;
                    }
                }
            }
            
            cooling.setType(quotationType);
            
            Model quotationModel = null;
            if (cooling.getType() != null) {
                List<Model> models = modelDao.getModelsForType(cooling.getType());
                for (Model model : models) {
                    if ("Cooling".equalsIgnoreCase(model.getName())) {
                        quotationModel = model;
                        break;
                    }
                }
            }
            
            cooling.setModel(quotationModel);
            if (quotationModel != null) {
                cooling.fillDetails();
            }
		}
	}
	
	/**
	 * Chooses the AMS style, then the VMS type inside it, then the VMS model inside that type.
	 * Unlike the other fill methods it does not call fillDetails; buildVms does that after
	 * switching to voluntary.
	 */
	private void fillVms() {
		if (milking != null) {
			 QuotationStyle quotationStyle = null;
	            List<QuotationStyle> styles = styleDao.getStylesForSystem(milking.getSystem().getSystemId());
	            for (QuotationStyle style : styles) {
	                if ("AMS".equalsIgnoreCase(style.getName())) {
	                    quotationStyle = style;
	                    break;
	                }
	            }
	            
	            milking.setStyle(quotationStyle);
	            
	            QuotationType quotationType = null;
	            if (milking.getStyle() != null) {
	                List<QuotationType> types = typeDao.getTypesForStyle(milking.getStyle());
	                for (QuotationType type : types) {
	                    if ("VMS".equalsIgnoreCase(type.getName())) {
	                        quotationType = type;
	                        break;
	                    }
	                }
	            }
	            
	            milking.setType(quotationType);
	            
	            Model quotationModel = null;
	            if (milking.getType() != null) {
	                List<Model> models = modelDao.getModelsForType(milking.getType());
	                for (Model model : models) {
	                    if ("VMS".equalsIgnoreCase(model.getName())) {
	                        quotationModel = model;
	                        break;
	                    }
	                }
	            }
	            
	            milking.setModel(quotationModel);
		}
	}
	
	
	public QuotationGenerator withYieldPerCow(BigDecimal yieldPerCow) {
		// Yield per cow exists only on milking quotations and is stored as given, without
		// rounding.
		if (milking != null) {
			milking.setYieldPerCow(yieldPerCow);
		}
		return this;
	}
	
	/**
	 * The billing, payment and discount setters below pass their value unchanged to whichever
	 * typed quotation exists; the Integer arguments may be null and are forwarded as null.
	 */
	public QuotationGenerator withBillingFrequency(Integer billingFrequency) {
		if (milking != null) {
			milking.setBillingFrequency(billingFrequency);
		}
		if(feeding != null) {
			feeding.setBillingFrequency(billingFrequency);
		}
		if(cooling != null) {
			cooling.setBillingFrequency(billingFrequency);
		}
		return this;
	}
	
	public QuotationGenerator withPaymentTerm(Integer paymentTerm) {
		if (milking != null) {
			milking.setPaymentTerm(paymentTerm);
		}
		if(feeding != null) {
			feeding.setPaymentTerm(paymentTerm);
		}
		if(cooling != null) {
			cooling.setPaymentTerm(paymentTerm);
		}
		return this;
	}
	
	/**
	 * The three discount flags are independent; setting one leaves the others as they were.
	 */
	public QuotationGenerator withShowPartDiscount(boolean showPartDiscount){
		if (milking != null) {
			milking.setShowPartDiscount(showPartDiscount);
		}
		if(feeding != null) {
			feeding.setShowPartDiscount(showPartDiscount);
		}
		if(cooling != null) {
			cooling.setShowPartDiscount(showPartDiscount);
		}
		return this;
	}
	
	public QuotationGenerator withShowConsumableDiscount(boolean showConsumableDiscount){
		if (milking != null) {
			milking.setShowConsumableDiscount(showConsumableDiscount);
		}
		if(feeding != null) {
			feeding.setShowConsumableDiscount(showConsumableDiscount);
		}
		if(cooling != null) {
			cooling.setShowConsumableDiscount(showConsumableDiscount);
		}
		return this;
	}
	
	public QuotationGenerator withShowLaborDiscount(boolean showLaborDiscount){
		if (milking != null) {
			milking.setShowLaborDiscount(showLaborDiscount);
		}
		if(feeding != null) {
			feeding.setShowLaborDiscount(showLaborDiscount);
		}
		if(cooling != null) {
			cooling.setShowLaborDiscount(showLaborDiscount);
		}
		return this;
	}
	
	/**
	 * Like the discount flags, this boolean goes straight to the one typed quotation that exists.
	 */
	public QuotationGenerator withUseBraladorTermsOfService(boolean isUseBraladorTermsOfService){
		if (milking != null) {
			milking.setUseBraladorTermsOfService(isUseBraladorTermsOfService);
		}
		if(feeding != null) {
			feeding.setUseBraladorTermsOfService(isUseBraladorTermsOfService);
		}
		if(cooling != null) {
			cooling.setUseBraladorTermsOfService(isUseBraladorTermsOfService);
		}
		return this;
	}
		
    /**
     * Calls milking.fillDetails() if model is present
     * @return the milking quotation
     */
	public MilkingQuotation buildMilking() {
            // Details are filled only when a model is set, so a milking quotation whose style,
            // type or model was never chosen comes back without them. Each call runs fillDetails
            // again.
            if (milking != null && milking.getModel() != null) {
                milking.fillDetails();
            }
            return milking;
	}
	
	/**
	 * Returned as is, because fillFeeding already ran fillDetails during creation when the Feeding
	 * model was found; null for a non-feeding generator.
	 */
	public FeedingQuotation buildFeeding() {
		return feeding;
	}
	
	/**
	 * Returned as is for the same reason, since fillCooling already filled details; null for a
	 * non-cooling generator.
	 */
	public CoolingQuotation buildCooling() {
		return cooling;
	}
	
	public MilkingQuotation buildVms() {
	    // Works on any milking quotation with a model, not only those from the VMS factories. The
	    // order is fixed: switch to voluntary, fetch the subsystem groupings for this quotation
	    // from GroupService, then fill details with those groupings. Without a model, the
	    // quotation is returned untouched.
	    if (milking != null && milking.getModel() != null) {
	        milking.switchToVoluntary();
	        
	        GroupService groupService = ApplicationContext.getBean(GroupService.class);
            List<Grouping> groupings = groupService.getSubsystemGroups(milking);
            milking.fillDetails(groupings);
        }
        return milking;
    }
}
