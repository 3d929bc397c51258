/*
 * Saves a quotation's setup as a reusable template and rebuilds a quotation from a saved template.
 * It also does plain create, read, update and delete on the template row itself.
 * insertTemplateDataFromQuotation takes a milking, feeding or cooling quotation model and writes
 * child rows keyed by the template id, using the private create* helpers for groups, assets, SFCs
 * and animal types. fillQuotationWithTemplateData reads those same rows back, picks branches by
 * the quotation's system id, and turns stored ids into entities through the lookup DAOs before
 * attaching them to the Quotation. clearTemplateData deletes the same thirteen kinds of child rows
 * that the insert writes; because the insert never deletes anything, a template is rewritten by
 * clearing first and inserting second.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.ParameterModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.model.SubsystemModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.cooling.CoolingQuotation;
import com.bralador.asq.client.model.cooling.CoolingSfc;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.model.feeding.FeedingSfc;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.MilkingSfc;
import com.bralador.asq.client.model.milking.vms.VmsSfc;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.MeasurementUnitService;
import com.bralador.asq.client.service.milking.QuotationLinerGuideDataService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.util.QuotationParameterUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AnimalTypeDao;
import com.bralador.asq.database.dao.AppmethodDao;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.ConsumableTypeDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.DetergentDao;
import com.bralador.asq.database.dao.DilutionRateDao;
import com.bralador.asq.database.dao.FrequencyUnitDao;
import com.bralador.asq.database.dao.GroupingDao;
import com.bralador.asq.database.dao.ModelDao;
import com.bralador.asq.database.dao.PartDao;
import com.bralador.asq.database.dao.StyleDao;
import com.bralador.asq.database.dao.TemplateAdditionalArticleDao;
import com.bralador.asq.database.dao.TemplateAdvisoryContractParameterDao;
import com.bralador.asq.database.dao.TemplateAnimalTypeDao;
import com.bralador.asq.database.dao.TemplateAssetDao;
import com.bralador.asq.database.dao.TemplateAssetVmsInstanceDao;
import com.bralador.asq.database.dao.TemplateDao;
import com.bralador.asq.database.dao.TemplateDetergentDao;
import com.bralador.asq.database.dao.TemplateDosageDao;
import com.bralador.asq.database.dao.TemplateGroupDao;
import com.bralador.asq.database.dao.TemplateLinerGuideDataDao;
import com.bralador.asq.database.dao.TemplatePlantParameterDao;
import com.bralador.asq.database.dao.TemplateSfcDao;
import com.bralador.asq.database.dao.TemplateSystemParameterDao;
import com.bralador.asq.database.dao.TemplateVmsParameterDao;
import com.bralador.asq.database.dao.TypeDao;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.database.entities.TemplateAdditionalArticle;
import com.bralador.asq.database.entities.TemplateAdvisoryContractParameter;
import com.bralador.asq.database.entities.TemplateAnimalType;
import com.bralador.asq.database.entities.TemplateAsset;
import com.bralador.asq.database.entities.TemplateAssetVmsInstance;
import com.bralador.asq.database.entities.TemplateDetergent;
import com.bralador.asq.database.entities.TemplateDosage;
import com.bralador.asq.database.entities.TemplateGroup;
import com.bralador.asq.database.entities.TemplateLinerGuideData;
import com.bralador.asq.database.entities.TemplatePlantParameter;
import com.bralador.asq.database.entities.TemplateSfc;
import com.bralador.asq.database.entities.TemplateSystemParameter;
import com.bralador.asq.database.entities.TemplateVmsParameter;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;
import com.bralador.asq.utils.NumericUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "templateService")
@DependsOn(value = { "templateDao" })
public class TemplateServiceImpl implements TemplateService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateServiceImpl.class);

    // Holds the template rows themselves. The Template*Dao fields that follow each hold one kind
    // of child row keyed by template id. clearTemplateData deletes through them,
    // insertTemplateDataFromQuotation writes through them and fillQuotationWithTemplateData reads
    // through them.
    @Autowired
    private TemplateDao templateDao;

    @Autowired
    private TemplateSystemParameterDao templateSystemParameterDao;

    @Autowired
    private TemplatePlantParameterDao templatePlantParameterDao;

    @Autowired
    private TemplateAdvisoryContractParameterDao templateAdvisoryContractParameterDao;

    @Autowired
    private TemplateGroupDao templateGroupDao;

    @Autowired
    private TemplateAssetDao templateAssetDao;

    @Autowired
    private TemplateDetergentDao templateDetergentDao;

    @Autowired
    private TemplateDosageDao templateDosageDao;

    @Autowired
    private TemplateAdditionalArticleDao templateAdditionalArticleDao;

    @Autowired
    private TemplateVmsParameterDao templateVmsParameterDao;

    @Autowired
    private TemplateAssetVmsInstanceDao templateAssetVmsInstanceDao;

    @Autowired
    private TemplateSfcDao templateSfcDao;

    @Autowired
    private TemplateLinerGuideDataDao templateLinerGuideDataDao;

    @Autowired
    private TemplateAnimalTypeDao templateAnimalTypeDao;

    // Resolves a stored model id during fillQuotationWithTemplateData; typeDao and styleDao below
    // do the same for type and style ids.
    @Autowired
    private ModelDao modelDao;

    @Autowired
    private TypeDao typeDao;

    @Autowired
    private StyleDao styleDao;

    // Turns a stored detergent id back into a Detergent when template detergents are copied into
    // the quotation; appmethodDao does the same for the application method.
    @Autowired
    private DetergentDao detergentDao;

    @Autowired
    private AppmethodDao appmethodDao;

    // Used twice by fillQuotationWithTemplateData: to attach components to rebuilt assets, and to
    // check that an SFC's component exists and has a subsystem id before the SFC is added.
    @Autowired
    private ComponentDao componentDao;

    // Holds a GroupingDao and is used only by the SFC rebuild, to resolve the group id stored on
    // each template SFC row. Template group rows are resolved through GroupService instead.
    @Autowired
    private GroupingDao groupDao;

    // consumableDao, partDao and consumableTypeDao resolve the consumable, part and consumable
    // type ids stored on template asset and SFC rows.
    @Autowired
    private ConsumableDao consumableDao;

    @Autowired
    private PartDao partDao;

    @Autowired
    private ConsumableTypeDao consumableTypeDao;

    // Resolves a stored SFC id to its Sfc during the rebuild. A null result is tolerated when the
    // template row carries its own part, component and service task ids.
    @Autowired
    private SfcService sfcService;

    // frequencyUnitDao and dilutionRateDao resolve the ids stored on template SFC and template
    // detergent rows.
    @Autowired
    private FrequencyUnitDao frequencyUnitDao;

    @Autowired
    private DilutionRateDao dilutionRateDao;

    // Used only by adjustSequence to recreate the template id sequence.
    @Autowired
    private DatabaseDao databaseDao;

    // Supplies a milking quotation's liner guide data by quotation id when a template is saved;
    // this data is not taken from the quotation model.
    @Autowired
    private QuotationLinerGuideDataService quotationLinerGuideService;

    // Backs creatAnimalType, which maps each stored animal type id to an AnimalType during the
    // rebuild.
    @Autowired
    private AnimalTypeDao animalTypeDao;


    // Inserts only the template row and returns the Long that templateDao.insert returns. Any
    // exception, checked or runtime, is rethrown as a ServiceException built with the record as
    // context.
    @Override
    public Long create(Template record) throws ServiceException {
        try {
            return templateDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    // Updates only the template row. Child rows change only through clearTemplateData and
    // insertTemplateDataFromQuotation, never here.
    @Override
    public void update(Template record) throws ServiceException {
        try {
            templateDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    // Calls only templateDao.delete. This method does not touch the child DAOs; clearTemplateData
    // is the method that removes those rows. Failures are wrapped with the id as context.
    @Override
    public void delete(Long id) throws ServiceException {
        try {
            templateDao.delete(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

    // Returns every template unfiltered. There is no try block, so DAO exceptions reach the caller
    // unwrapped.
    @Override
    public List<Template> getTemplates() {
        return templateDao.getAllRecords();
    }

    // Builds a new list, so the DAO's list is never handed out directly. The technician flag goes
    // to the DAO query and also turns on a second filter in this method.
    @Override
    public List<Template> getTemplates(boolean technician) {
        List<Template> result = new ArrayList<>();

        List<Template> templates = templateDao.getAllRecords(technician);

        // In technician mode a template is kept only if it has at least one system parameter row
        // and the first row's type id matches the "System Type VMS" key. A template with no rows
        // is dropped before getFirst could throw. This costs one system-parameter query per
        // template. For example, three templates where only the second has a VMS first row give a
        // one-element list.
        if (technician) {
            for (Template template : templates) {
                List<TemplateSystemParameter> systemParameters = templateSystemParameterDao.getAllRecords(template.getId());

                // show the technician only VMS
                if ((!systemParameters.isEmpty()) && (Utils.isInstanceKeyFound("System Type VMS", systemParameters.getFirst().getTypeId()))) {
                    result.add(template);
                }
            }
        } else {
            // With the flag off, the DAO result is copied whole, in the same order.
            result.addAll(templates);
        }

        return result;
    }


    // Delegates straight to the DAO with no wrapping, like getTemplates().
    @Override
    public List<Template> getCountryTemplates() {
        return templateDao.getCountryTemplates();
    }

    // Exceptions from the lookup are wrapped with the id as context. Whatever findById returns,
    // including null, is passed through unchanged.
    @Override
    public Template getTemplate(Long id) throws ServiceException {
        try {
            return templateDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

    // Both overloads use the name, not the systemId, as the exception context.
    @Override
    public Template getTemplateByNameAndSystemId(String name, Long systemId) throws ServiceException {
        try {
            return templateDao.findByNameAndSystemId(name, systemId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, name);
        }
    }

    // Passes templateId to the DAO as a third argument next to the name and system id.
    @Override
    public Template getTemplateByNameAndSystemId(String name, Long systemId, Long templateId) throws ServiceException {
        try {
            return templateDao.findByNameAndSystemId(name, systemId, templateId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, name);
        }
    }

    // Deletes all thirteen kinds of child rows that insertTemplateDataFromQuotation writes,
    // leaving the template row in place. The deletions run in the order listed. If one throws, the
    // rest are skipped and the exception is wrapped with the id.
    @Override
    public void clearTemplateData(Long id) throws ServiceException {
        LOGGER.debug("calling clearTemplateData({})", id);
        try {
            templateSystemParameterDao.deleteAllRecords(id);
            templatePlantParameterDao.deleteAllRecords(id);
            templateGroupDao.deleteAllRecords(id);
            templateAssetDao.deleteAllRecords(id);
            templateDetergentDao.deleteAllRecords(id);
            templateDosageDao.deleteAllRecords(id);
            templateAdditionalArticleDao.deleteAllRecords(id);
            templateAssetVmsInstanceDao.deleteAllRecords(id);
            templateVmsParameterDao.deleteAllRecords(id);
            templateSfcDao.deleteAllRecords(id);
            templateLinerGuideDataDao.deleteAllRecords(id);
            templateAnimalTypeDao.deleteAllRecords(id);
            templateAdvisoryContractParameterDao.deleteAllRecords(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

    // Reads the quotation model once and appends child rows for templateId. Type-specific rows
    // come first: system and plant rows for all three quotation kinds, plus advisory, VMS,
    // asset-link and liner guide rows for milking. Detergents and dosages follow for milking and
    // cooling only. Animal types, groups, assets, additional articles and SFCs are then written
    // for every kind. A quotation of none of the three kinds still gets the shared rows.
    @Override
    public void insertTemplateDataFromQuotation(Long templateId, QuotationModel quotation) throws ServiceException {
        LOGGER.debug("calling insertTemplateDataFromQuotation({}, {})", templateId, quotation);
        try {
            // The pattern variable milking is the same object as quotation; both names are used
            // below.
            if (quotation instanceof MilkingQuotation milking) {
                //------------------------------- TEMPLATE - SYSTEM PARAMETER
                TemplateSystemParameter templateSystemParameter = new TemplateSystemParameter();

                templateSystemParameter.setTemplateId(templateId);
                if (milking.getStyle() != null) {
                    templateSystemParameter.setStyleId(milking.getStyle().getStyleId());
                }
                if (milking.getType() != null) {
                    templateSystemParameter.setTypeId(milking.getType().getTypeId());
                }
                if (milking.getModel() != null) {
                    templateSystemParameter.setModelId(milking.getModel().getModelId());
                }
                templateSystemParameter.setPublicNotes(milking.getPublicNotes());
                // The labor type must be non-null, because getId is called on it directly. If it
                // is null, the NullPointerException becomes a ServiceException through the catch,
                // before any row of this branch is inserted.
                templateSystemParameter.setLaborType(milking.getLaborType().getId());

                templateSystemParameterDao.insert(templateSystemParameter);

                //------------------------------- TEMPLATE - PLANT PARAMETER
                TemplatePlantParameter templatePlantParameter = new TemplatePlantParameter();

                templatePlantParameter.setTemplateId(templateId);
                // Each value is looked up by parameter name. fillQuotationWithTemplateData writes
                // these columns back under exactly the same names, so renaming a parameter on only
                // one side silently breaks the round trip.
                templatePlantParameter.setMilkingCowsNumber(milking.getParameterValue("Param Number Of Milking Cows"));
                templatePlantParameter.setMilkingUnitsNumber(milking.getParameterValue("Param Number Of Milking Units"));
                templatePlantParameter.setMilkingSessionsNumber(milking.getParameterValue("Param Number Of Milking Sessions"));
                templatePlantParameter.setCowsMilkedInOneHour(milking.getParameterValue("Param Number Of Cows Milked In Hour"));
                templatePlantParameter.setCowsMilkedAt34Session(milking.getParameterValue("Param Number Of Cows Milked At 3rd or 4th Session"));
                templatePlantParameter.setCleaningCycleLength(milking.getParameterValue("Param Length Of One Cleaning Cycle (hours)"));
                templatePlantParameter.setNumberOfCleaningSessions(milking.getParameterValue("Param Number Of Cleaning Sessions"));

                // The "Param Cleaning Water volume" model must exist, since getParameterValue is
                // called on it without a null check. Its unit id is stored in its own column so
                // the rebuild can hand the unit back together with the value.
                ParameterModel cleaningWaterVolumeParam = milking.getParameterModel("Param Cleaning Water volume");
                templatePlantParameter.setCleaningWaterVolume(cleaningWaterVolumeParam.getParameterValue());

                if (cleaningWaterVolumeParam.getParameterMeasurementUnit() != null) {
                    templatePlantParameter.setWaterVolumeMeasurementUnitId(cleaningWaterVolumeParam.getParameterMeasurementUnit().getMeasurementUnitId());
                }

                // These VMS values are stored only for voluntary quotations. The rebuild instead
                // decides by the "Model VMS" key and substitutes MilkingQuotation defaults for any
                // of these columns that are null.
                if (milking.isVoluntary()) {
                    templatePlantParameter.setPumpRunningHours(milking.getParameterValue("Param VMS Pump running hours per day"));
                    templatePlantParameter.setCompressorRunningHours(milking.getParameterValue("Param VMS Compressor running hours per year"));
                    templatePlantParameter.setDailyCleaningSessions(milking.getParameterValue("Param Number of Daily Cleaning Sessions"));

                    // The cleaning-routine value is stored as an int via NumericUtils.getInt. The
                    // rebuild turns it back with NumericUtils.getBigDecimal.
                    templatePlantParameter.setApplyCleaningRoutineOrnum(NumericUtils.getInt(milking.getParameterValue("Param Apply cleaning routine to all VMS")));
                }

                templatePlantParameter.setWaterHardness(milking.getParameterValue("Param Water Hardness"));
                // These three flags are taken from quotation, the same object as milking, and the
                // rebuild restores them once per plant row.
                templatePlantParameter.setTransferIncompleteTasks(quotation.isTransferIncompleteTasks());
                templatePlantParameter.setUseCartridgeSmtKit(quotation.getUseCartridgeSmtKit());
                templatePlantParameter.setUseCartridgeDeliveryFirst(quotation.getUseCartridgeDeliveryFirst());

                templatePlantParameterDao.insert(templatePlantParameter);

                //------------------------------- TEMPLATE - ADVISORY CONTRACT PARAMETER
                QuotationAdvisoryContractParameter advisoryContractParameter = milking.getQuotationAdvisoryContractParameter();
                // The advisory contract row is optional. When reading back, each stored row
                // replaces the previous one on the quotation, so only the last one counts.
                if (advisoryContractParameter != null) {
                    TemplateAdvisoryContractParameter templateAdvisoryContractParameter = new TemplateAdvisoryContractParameter(advisoryContractParameter, templateId);

                    templateAdvisoryContractParameterDao.insert(templateAdvisoryContractParameter);
                }

                //------------------------------- TEMPLATE - VMS PARAMETER
                if (milking.isVoluntary()) {

                    //------------------------------- TEMPLATE - VMS INSTANCES
                    for (VmsInstanceModel vmsModel : milking.getVmsInstances()) {
                        // Writes one row per VMS instance, identified by the instance's ordnum.
                        // The asset links below point at VMS instances by that same ordnum. The
                        // rebuild creates instances in the order the DAO returns these rows and
                        // fills in VmsInstanceModel defaults when the milking-session or
                        // cleaning-session count is null.
                        TemplateVmsParameter templateVmsParameter = new TemplateVmsParameter();

                        templateVmsParameter.setTemplateId(templateId);
                        templateVmsParameter.setOrdnum(vmsModel.getOrdnum());
                        templateVmsParameter.setMilkingCowsCount(vmsModel.getMilkingCowsCount());
                        templateVmsParameter.setMilkingSessionsCountPerCow(vmsModel.getMilkingSessionsCountPerCow());
                        templateVmsParameter.setCleaningSessionsCount(vmsModel.getCleaningSessionsCount());
                        templateVmsParameter.setOnlineCellCounter(vmsModel.isOnlineCellCounter());
                        templateVmsParameter.setMilkSampler(vmsModel.isMilkSampler());
                        templateVmsParameter.setHerdNavigator(vmsModel.isHerdNavigator());
                        templateVmsParameter.setSteamBackFlush(vmsModel.isSteamBackFlush());
                        templateVmsParameter.setSandBedding(vmsModel.isSandBedding());
                        templateVmsParameter.setYearlySupportFee(vmsModel.getYearlySupportFee());
                        templateVmsParameter.setPublicNotes(vmsModel.getPublicNotes());
                        templateVmsParameter.setUseSponges(vmsModel.isUseSponges());
                        templateVmsParameter.setUseHydraulicOil(vmsModel.isUseHydraulicOil());
                        templateVmsParameter.setCleaningRoutineOrdnum(vmsModel.getCleaningRoutineOrdnum());
                        templateVmsParameter.setHn500Separate(vmsModel.isHn500Separate());
                        templateVmsParameter.setTeatCleaningAdditive(vmsModel.isTeatCleaningAdditive());
                        templateVmsParameter.setSamplerIntake(vmsModel.isSamplerIntake());
                        templateVmsParameter.setPlasticGripper(vmsModel.isPlasticGripper());
                        templateVmsParameter.setBatchMilking(vmsModel.isBatchMilking());
                        templateVmsParameter.setVmsHwFrm2025(vmsModel.isVmsHwFrm2025());
                        templateVmsParameter.setMilkCellAnalysis(vmsModel.isMilkCellAnalysis());
                        templateVmsParameter.setTransferIncompleteTasks(vmsModel.isTransferIncompleteTasks());
                        templateVmsParameter.setLiquidDispenser(vmsModel.isLiquidDispenser());
                        templateVmsParameterDao.insert(templateVmsParameter);
                    }

                    //------------------------------- TEMPLATE - INSTANCE TO ASSET LINKS
                    for (AssetVmsInstance vmsAsset : milking.getStoredQuotation().getAssetVmsInstanceList()) {
                        // The links are read from the stored Quotation entity, not the model. Each
                        // link ties an asset ordnum and subsystem id to a VMS instance ordnum, so
                        // it only matches up with the asset and VMS rows written in this same
                        // call.
                        TemplateAssetVmsInstance templateAssetVmsInstance = new TemplateAssetVmsInstance();
                        templateAssetVmsInstance.setTemplateId(templateId);
                        templateAssetVmsInstance.setSubsystemId(NumericUtils.getInt(vmsAsset.getSubsystemId()));
                        templateAssetVmsInstance.setAssetOrdnum(vmsAsset.getAssetOrdnum());
                        templateAssetVmsInstance.setVmsInstanceOrdnum(vmsAsset.getVmsInstanceOrdnum());
                        templateAssetVmsInstance.setExcludeSubSystem(vmsAsset.getExcludeSubSystem());
                        templateAssetVmsInstanceDao.insert(templateAssetVmsInstance);
                    }
                }

                //------------------------------- TEMPLATE - LINER GUIDE DATA
                List<QuotationLinerGuideData> quotationLinerGuideData = quotationLinerGuideService.getQuotationLinerGuideData(quotation.getId());

                // Copies each liner guide parameter id together with its integer, boolean and
                // timestamp values. The rebuild appends the same four fields to the quotation's
                // liner guide list.
                for (QuotationLinerGuideData dataItem : quotationLinerGuideData) {
                    TemplateLinerGuideData templateLinerGuideData = new TemplateLinerGuideData();

                    templateLinerGuideData.setTemplateId(templateId);
                    templateLinerGuideData.setLinerGuideParameterId(dataItem.getLinerGuideParameterId());
                    templateLinerGuideData.setValueInteger(dataItem.getValueInteger());
                    templateLinerGuideData.setValueBoolean(dataItem.getValueBoolean());
                    templateLinerGuideData.setValueTimestamp(dataItem.getValueTimestamp());

                    templateLinerGuideDataDao.insert(templateLinerGuideData);
                }
            } else if (quotation instanceof FeedingQuotation) {
                //------------------------------- TEMPLATE - SYSTEM PARAMETER
                TemplateSystemParameter templateSystemParameter = new TemplateSystemParameter();

                // Feeding keeps only notes and labor type here, and a plant row holding just the
                // transfer flag; no feeding parameters are stored. As with milking, a null labor
                // type throws into the catch.
                templateSystemParameter.setTemplateId(templateId);
                templateSystemParameter.setPublicNotes(quotation.getPublicNotes());
                templateSystemParameter.setLaborType(quotation.getLaborType().getId());

                templateSystemParameterDao.insert(templateSystemParameter);

                //------------------------------- TEMPLATE - PLANT PARAMETER
                TemplatePlantParameter templatePlantParameter = new TemplatePlantParameter();
                templatePlantParameter.setTemplateId(templateId);
                templatePlantParameter.setTransferIncompleteTasks(quotation.isTransferIncompleteTasks());

                templatePlantParameterDao.insert(templatePlantParameter);
            } else if (quotation instanceof CoolingQuotation cooling) {
                //------------------------------- TEMPLATE - SYSTEM PARAMETER
                TemplateSystemParameter templateSystemParameter = new TemplateSystemParameter();

                templateSystemParameter.setTemplateId(templateId);
                templateSystemParameter.setPublicNotes(cooling.getPublicNotes());
                templateSystemParameter.setLaborType(cooling.getLaborType().getId());

                templateSystemParameterDao.insert(templateSystemParameter);

                //------------------------------- TEMPLATE - PLANT PARAMETER
                TemplatePlantParameter templatePlantParameter = new TemplatePlantParameter();

                templatePlantParameter.setTemplateId(templateId);
                // Cooling has no milking sessions, so its "Param Cleaning cycle count" goes into
                // the milkingSessionsNumber column. The cooling branch of
                // fillQuotationWithTemplateData reads that same column back into the same
                // parameter, so both sides must change together.
                templatePlantParameter.setMilkingSessionsNumber(cooling.getParameterValue("Param Cleaning cycle count"));
                templatePlantParameter.setTransferIncompleteTasks(quotation.isTransferIncompleteTasks());

                templatePlantParameterDao.insert(templatePlantParameter);

            }

            // Detergents and dosages are saved only for milking and cooling. The rebuild mirrors
            // this with the "System Milking" and "System Cooling" keys.
            if ((quotation instanceof MilkingQuotation) || (quotation instanceof CoolingQuotation)) {

                //------------------------------- TEMPLATE - DETERGENT
                for (QuotationDetergent detergent : quotation.getDetergents()) {
                    // Null entries in the detergent list are skipped. Nullable Integer fields are
                    // widened to Long only when present, so a missing ordnum stays null. The
                    // rebuild then gives a cooling detergent with a null ordnum the value 0.
                    if (detergent != null) {
                        TemplateDetergent templateDetergent = new TemplateDetergent();

                        templateDetergent.setTemplateId(templateId);
                        if (detergent.getOrdnum() != null) {
                            templateDetergent.setOrdnum(detergent.getOrdnum().longValue());
                        }
                        if (detergent.getApplicationMethod() != null) {
                            templateDetergent.setAppmethodId(detergent.getApplicationMethod().getId());
                        }
                        if (detergent.getDetergent() != null) {
                            templateDetergent.setDetergentId(detergent.getDetergent().getDetergentId());
                        }
                        templateDetergent.setConsumptionPerCow(detergent.getConsumptionPerCow());
                        templateDetergent.setConsumableQuantity(detergent.getConsumableQuantity());
                        templateDetergent.setUserMeasurementUnitId(detergent.getUserMeasurementUnitId());
                        if (detergent.getUsageStartMonth() != null) {
                            templateDetergent.setUsageStartMonth(detergent.getUsageStartMonth().longValue());
                        }
                        if (detergent.getUsageEndMonth() != null) {
                            templateDetergent.setUsageEndMonth(detergent.getUsageEndMonth().longValue());
                        }
                        if (detergent.getUsageTypeCode() != null) {
                            // The usage type is stored as its enum id widened to long.
                            // DetergentUsageTypeEnum.getType maps it back when the template is
                            // applied; for example, a type whose getId is 2 is saved as 2L and
                            // read back with getType(2).
                            templateDetergent.setUsageTypeCode((long) detergent.getUsageTypeCode().getId());
                        }
                        templateDetergent.setFirstYearOnly(detergent.getFirstYearOnly());
                        templateDetergent.setOverrideSchedule(detergent.isOverrideSchedule());
                        templateDetergent.setDrumsDeliveredPerYear(detergent.getDrumsDeliveredPerYear());
                        templateDetergent.setDilutionRateId(detergent.getDilutionRateId());

                        templateDetergentDao.insert(templateDetergent);
                    }
                }

                //------------------------------- TEMPLATE - DOSAGE
                for (Dosage dosage : quotation.getDosages()) {
                    // Cleaning and day numbers are widened to Long only when present. The rebuild
                    // leaves a missing cleaning number unset but turns a missing day number into
                    // 0. The dosage values and their checked flags are copied in pairs.
                    TemplateDosage templateDosage = new TemplateDosage();

                    templateDosage.setTemplateId(templateId);
                    if (dosage.getCleaningNumber() != null) {
                        templateDosage.setCleaningNumber(dosage.getCleaningNumber().longValue());
                    }
                    if (dosage.getDayNumber() != null) {
                        templateDosage.setDayNumber(dosage.getDayNumber().longValue());
                    }
                    templateDosage.setAcid(dosage.getAcidDosage());
                    templateDosage.setAcidChecked(dosage.getAcidChecked());
                    templateDosage.setAlkaline(dosage.getAlkalineDosage());
                    templateDosage.setAlkalineChecked(dosage.getAlkalineChecked());
                    templateDosage.setSanitizer(dosage.getSanitizerDosage());
                    templateDosage.setSanitizerChecked(dosage.getSanitizerChecked());
                    templateDosage.setSecondAlkaline(dosage.getSecondAlkalineDosage());
                    templateDosage.setSecondAlkalineChecked(dosage.getSecondAlkalineChecked());
                    templateDosage.setAssetOrdnum(dosage.getAssetOrdnum());
                    templateDosage.setSubsystemId(dosage.getSubsystemId());

                    templateDosageDao.insert(templateDosage);
                }
            }

            //------------------------------- TEMPLATE - ANIMAL TYPE
            quotation.getSelectedAnimalTypes().stream()
                    .map((animalType) -> createTemplateAnimalType(templateId, animalType))
                    .forEach((templateAnimalType) -> templateAnimalTypeDao.insert(templateAnimalType));

            //------------------------------- TEMPLATE - GROUP AND TEMPLATE - ASSET (CONSUMABLE)
            for (GroupModel group : quotation.getGroups()) {
                // Each group row is followed by that group's consumable assets. These share the
                // asset table and createTemplateAsset with the component assets below, and the
                // rebuild makes no distinction between the two sources.
                TemplateGroup templateGroup = createTemplateGroup(templateId, group);
                templateGroupDao.insert(templateGroup);

                List<AssetModel> consumableAssets = group.getConsumables();
                for (AssetModel asset : consumableAssets) {
                    TemplateAsset templateAsset = createTemplateAsset(templateId, asset);
                    templateAssetDao.insert(templateAsset);
                }
            }

            //------------------------------- TEMPLATE - ASSET (COMPONENTS)
            for (Map.Entry<SubsystemModel, List<AssetModel>> entry : quotation.getAssets().entrySet()) {
                // Only the asset lists are used. The SubsystemModel map key is not stored; each
                // asset's own subsystem id, set in createTemplateAsset, carries that link instead.
                List<AssetModel> subsystemAssets = entry.getValue();
                for (AssetModel asset : subsystemAssets) {
                    TemplateAsset templateAsset = createTemplateAsset(templateId, asset);
                    templateAssetDao.insert(templateAsset);
                }
            }

            //------------------------------- TEMPLATE - ADDITIONAL ARTICLE
            for (AdditionalArticle article : quotation.getStoredQuotation().getAdditionalArticleList()) {
                // Articles come from the stored Quotation entity's list. An entity type id is
                // saved only when the article has an entity type, and the rebuild looks the type
                // up only in that case.
                TemplateAdditionalArticle templateAdditionalArticle = new TemplateAdditionalArticle();

                templateAdditionalArticle.setTemplateId(templateId);

                if (article.getEntityType() != null) {
                    templateAdditionalArticle.setEntityTypeId(article.getEntityType().getId());
                }
                templateAdditionalArticle.setEntityId(article.getEntityId());
                templateAdditionalArticle.setArticleName(article.getArticleName());
                templateAdditionalArticle.setArticleNumber(article.getArticleNumber());
                templateAdditionalArticle.setArticlePrice(article.getArticlePrice());
                templateAdditionalArticle.setArticleQuantity(article.getArticleQuantity());
                templateAdditionalArticle.setDeliveryInterval(article.getDeliveryInterval());
                templateAdditionalArticle.setDeliveryVisits(article.getDeliveryVisits());
                templateAdditionalArticle.setFrequencyUnitId(article.getFrequencyUnitId());
                templateAdditionalArticle.setShortName(article.getShortName());
                templateAdditionalArticle.setGroupId((article.getGroupId() != null) ? (article.getGroupId()) : null);
                templateAdditionalArticle.setOriginalEntityId(article.getOriginalEntityId());
                templateAdditionalArticle.setApplyDiscount(article.isApplyDiscount());
                templateAdditionalArticle.setApplyInterest(article.isApplyInterest());
                templateAdditionalArticle.setSystemDealerPrice(article.isSystemDealerPrice());
                templateAdditionalArticle.setCountVisits(article.getCountVisits());

                templateAdditionalArticleDao.insert(templateAdditionalArticle);
            }

            //------------------------------- TEMPLATE - SFC
            List<SfcModel> modifiedSfcs = quotation.getModifiedSfcs();
            // Only SFCs with a requested service interval are saved. For example, three modified
            // SFCs with intervals 6, null and 12 produce two template rows.
            for (SfcModel modifiedSfc : modifiedSfcs) {
                // if requested Service Interval != null then this SFC is part of the model that has changed
                if (modifiedSfc.getRequestedServiceInterval() != null) {
                    templateSfcDao.insert(createTemplateSfc(templateId, modifiedSfc));
                }
            }

        } catch (Exception e) {
            // The quotation is the exception context. This method does not remove rows already
            // inserted before the failure.
            throw ExceptionFactory.createServiceException(e, quotation);
        }
    }

    /**
     * Create template group from quotation group
     *
     * @param templateId main template id
     * @param group      quotation group to store
     */
    private TemplateGroup createTemplateGroup(Long templateId, GroupModel group) {
        // Only the group id, notes and force flag are kept. When the template is applied, the
        // group's part, consumable and digital services sums start at zero.
        TemplateGroup templateGroup = new TemplateGroup();

        templateGroup.setTemplateId(templateId);
        templateGroup.setGroupId(group.getId());
        templateGroup.setPublicNotes(group.getPublicNotes());
        templateGroup.setForceRequestedInterval(group.isForceRequestedInterval());

        return templateGroup;
    }

    /**
     * Create template asset from quotation asset
     *
     * @param templateId main template id
     * @param asset      quotation asset
     */
    private TemplateAsset createTemplateAsset(Long templateId, AssetModel asset) {
        // Builds an unsaved row; the caller inserts it. Nullable Integer fields become Long only
        // when present. Which ids are filled depends on whether a component, a consumable, or both
        // are installed.
        TemplateAsset templateAsset = new TemplateAsset();

        templateAsset.setTemplateId(templateId);
        if (asset.getAssetType() != null) {
            templateAsset.setAssetType(asset.getAssetType().longValue());
        }
        if (asset.getAssetOrdnum() != null) {
            templateAsset.setOrdnum(asset.getAssetOrdnum().longValue());
        }
        Integer parentAssetOrdnum = asset.getParentAssetOrdnum();
        // A missing parent is stored as -1 instead of null. For example, a top-level asset gets
        // -1, and a child of the asset with ordnum 3 gets 3. The rebuild copies the stored value
        // back as it is.
        templateAsset.setParentOrdnum(parentAssetOrdnum != null ? parentAssetOrdnum.intValue() : -1);
        if (asset.getGroup() != null) {
            templateAsset.setGroupingId(asset.getGroup().getId());
        }
        if (asset.getSubsystem() != null) {
            templateAsset.setSubsystemId(asset.getSubsystem().getId());
        }

        if (asset.isComponentInstalled()) {
            // When a component is installed, the entity id is the component id. A consumable
            // fitted to it adds only its id, type and quantity; the usage fields below are not
            // saved in this case.
            templateAsset.setComponentId(asset.getComponent().getComponentId());

            templateAsset.setEntityId(asset.getComponent().getComponentId());

            if (asset.isConsumableInstalled()) {
                templateAsset.setConsumableId(asset.getConsumable().getConsumableId());
                templateAsset.setConsumableTypeId(asset.getConsumableTypeId());
                templateAsset.setConsumableQuantity(asset.getConsumableQuantity());
            }
        } else if (asset.isConsumableInstalled()) {
            // A consumable without a component makes the consumable id the entity id. Only this
            // case stores uses per towel, usage months, first-year flag, requested milkings and
            // requested max interval.
            templateAsset.setConsumableId(asset.getConsumable().getConsumableId());

            templateAsset.setEntityId(asset.getConsumable().getConsumableId());

            templateAsset.setConsumableTypeId(asset.getConsumableTypeId());
            templateAsset.setConsumableQuantity(asset.getConsumableQuantity());
            templateAsset.setUsesPerTowel(asset.getUsesPerTowel());
            templateAsset.setUsageStartMonth(asset.getUsageStartMonth());
            templateAsset.setUsageEndMonth(asset.getUsageEndMonth());
            templateAsset.setFirstYearOnly(asset.getFirstYearOnly());
            if (asset.getRequestedMilkingsNumber() != null) {
                templateAsset.setRequestedMilkingsNumber(asset.getRequestedMilkingsNumber());
            }
            templateAsset.setRequestedMaxInterval(asset.getRequestedMaxInterval());
        }

        // Quantities, compatibility, the additional flag and the unit are stored for every asset,
        // whichever branch ran above.
        templateAsset.setQuantity(asset.getQuantity());
        templateAsset.setSupplementaryQuantity(asset.getSupplementaryQuantity());

        if (asset.getCompatibleFlag() != null) {
            templateAsset.setCompatibleFlag(asset.getCompatibleFlag().longValue());
        }

        templateAsset.setIsAdditional(asset.isAdditional());
        if (asset.getMeasurementUnit() != null) {
            templateAsset.setMeasurementUnitId(asset.getMeasurementUnit().getMeasurementUnitId());
        }

        templateAsset.setCleaningVolume(asset.getCleaningVolume());
        templateAsset.setDisinfectionVolume(asset.getDisinfectionVolume());
        if (asset.getCleaningIntervalChoice() != null) {
            // The interval choice is stored through getValue(); the rebuild passes the stored
            // value straight to setCleaningIntervalChoice.
            templateAsset.setCleaningIntervalChoice(asset.getCleaningIntervalChoice().getValue());
        }
        templateAsset.setCleaningInterval(asset.getCleaningInterval());
        templateAsset.setDynamicallyAdded(asset.getDynamicallyAdded());
        if (asset.getConsumptionMultiplier() != null) {
            // The multiplier is saved whenever it is present. The rebuild restores it only for
            // assets flagged as dynamically added.
            templateAsset.setConsumptionMultiplier(asset.getConsumptionMultiplier());
        }

        return templateAsset;
    }

    /**
     * Create template SFC from quotation SFC
     *
     * @param templateId main template id
     * @param sfcModel   quotation SFC
     */
    private TemplateSfc createTemplateSfc(Long templateId, SfcModel sfcModel) {
        // Builds an unsaved row for one modified SFC. A row either references a database Sfc, or,
        // when sfcModel has none, stores its own part, component and service task ids.
        TemplateSfc templateSfc = new TemplateSfc();

        templateSfc.setTemplateId(templateId);
        Sfc sfc = sfcModel.getSfc();
        // With no Sfc, the id is stored as 0. The rebuild then cannot find an Sfc for that row and
        // relies on the part, component and service task ids saved below.
        templateSfc.setSfcId(sfc != null ? sfc.getId().longValue() : 0L);
        templateSfc.setGroupId(sfcModel.getGroupId());
        templateSfc.setAssetOrdnum(sfcModel.getAssetOrdnum());
        templateSfc.setRequestedServiceInterval(sfcModel.getRequestedServiceInterval());
        templateSfc.setRequestedFixedSchedule(sfcModel.getRequestedFixedSchedule());
        templateSfc.setRequestedOneTime(sfcModel.isRequestedOneTime());
        templateSfc.setRequestedMaxInterval(sfcModel.getRequestedMaxInterval());
        templateSfc.setRequestedOptional(sfcModel.isRequestedOptional());

        FrequencyUnit requestedFrequencyUnit = sfcModel.getRequestedFrequencyUnit();
        // The frequency unit is chosen in order: the requested unit, then the model's own unit,
        // then the database Sfc's unit, which becomes 0 when blank. For example, a null requested
        // unit with a model unit of id 4 stores 4. If all three sources are missing, no unit id is
        // set at all.
        if (requestedFrequencyUnit == null) {
            // if the request frequency is null, means that there is no modification
            // use the frequency by default
            FrequencyUnit frequencyUnit = sfcModel.getFrequencyUnit();
            if (frequencyUnit == null) {
                // take by default the one from Database
                if (sfc != null) {
                    // the FU could be blank for the standard SFC records
                    Long frequencyUnitId = sfc.getFrequencyUnitId();
                    templateSfc.setFrequencyUnitId(frequencyUnitId != null ? frequencyUnitId.longValue() : 0L);
                }
            } else {
                // take the frequency unit modified
                templateSfc.setFrequencyUnitId(frequencyUnit.getId());
            }
        } else {
            // take the frequency unit request
            templateSfc.setFrequencyUnitId(requestedFrequencyUnit.getId());
        }

        if (sfc == null) {
            // An SFC without a database record must have a part and a component, because getPart
            // and getComponent are dereferenced here. Their ids are narrowed to int for the
            // template columns.
            templateSfc.setPartId(sfcModel.getPart().getPartId().intValue());
            templateSfc.setComponentId(sfcModel.getComponent().getId().intValue());
            templateSfc.setServiceTaskId(sfcModel.getServiceTaskId());
        }

        return templateSfc;
    }

    // Reads every child row of templateId and adds its contents to the given Quotation. The
    // system-specific blocks run first, the shared ones after. Stored ids are resolved through the
    // DAOs, and a row whose key entity cannot be found is skipped or only partly applied.
    @Override
    public void fillQuotationWithTemplateData(Long templateId, Quotation quotation) throws ServiceException {
        try {
            LOGGER.debug("calling fillQuotationWithTemplateData({}, {})", templateId, quotation);
            // The system id picks which blocks run. The milking, cooling and feeding checks are
            // separate if statements, not else-if, so each is tested on its own.
            QuotationSystem system = quotation.getSystem();

            if (Utils.isInstanceKeyFound("System Milking", system.getSystemId())) {
                //------------------------------- QUOTATION - QUOTATION SYSTEM PARAMETER
                List<TemplateSystemParameter> templateSystemParameters = templateSystemParameterDao.getAllRecords(templateId);

                LOGGER.debug("fillQuotationWithTemplateData: creating system parameters");
                // If several system parameter rows exist, each one overwrites the notes and labor
                // type of the previous, so the last row wins.
                for (TemplateSystemParameter templateSystemParameter : templateSystemParameters) {
                    LOGGER.debug("found templateSystemParameter {}", templateSystemParameter);

                    if (templateSystemParameter.getStyleId() != null) {
                        // Style, type and model are set only when the id is present and the lookup
                        // finds a record; otherwise the quotation keeps what it already had.
                        QuotationStyle style = styleDao.findById(templateSystemParameter.getStyleId());
                        if (style != null) {
                            quotation.setStyle(style);
                        }
                    }
                    if (templateSystemParameter.getTypeId() != null) {
                        QuotationType type = typeDao.findById(templateSystemParameter.getTypeId());
                        if (type != null) {
                            quotation.setType(type);
                        }
                    }
                    if (templateSystemParameter.getModelId() != null) {
                        Model model = modelDao.findById(templateSystemParameter.getModelId());
                        if (model != null) {
                            quotation.setModel(model);
                        }
                    }
                    quotation.setQuotationNotes(templateSystemParameter.getPublicNotes());
                    quotation.setLaborType(templateSystemParameter.getLaborType());
                }

                //------------------------------- QUOTATION - QUOTATION PLANT PARAMETER
                LOGGER.debug("fillQuotationWithTemplateData: creating plant parameters");
                List<TemplatePlantParameter> templatePlantParameters = templatePlantParameterDao.getAllRecords(templateId);

                for (TemplatePlantParameter templatePlantParameter : templatePlantParameters) {
                    LOGGER.debug("found templatePlantParameter {}", templatePlantParameter);
                    Collection<Param> paramList = quotation.getSystem().getParams();

                    // Each call receives the current system Param together with one parameter name
                    // and the template value, so every stored value is offered once per Param.
                    for (Param param : paramList) {
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Milking Cows", templatePlantParameter.getMilkingCowsNumber());
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Milking Units", templatePlantParameter.getMilkingUnitsNumber());
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Milking Sessions", templatePlantParameter.getMilkingSessionsNumber());
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Cows Milked In Hour", templatePlantParameter.getCowsMilkedInOneHour());
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Cows Milked At 3rd or 4th Session", templatePlantParameter.getCowsMilkedAt34Session());
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Length Of One Cleaning Cycle (hours)", templatePlantParameter.getCleaningCycleLength());
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Cleaning Sessions", templatePlantParameter.getNumberOfCleaningSessions());

                        if (templatePlantParameter.getWaterVolumeMeasurementUnitId() != null) {
                            // A new MeasurementUnitService is built each time. The stored unit is
                            // handed over together with the water volume, so the volume keeps the
                            // unit it was saved with.
                            MeasurementUnitService measurementUnitService = new MeasurementUnitService();
                            MeasurementUnit paramMeasurementUnit = measurementUnitService.getMeasurementUnit(templatePlantParameter.getWaterVolumeMeasurementUnitId());
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cleaning Water volume", templatePlantParameter.getCleaningWaterVolume(), paramMeasurementUnit);
                        } else {
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cleaning Water volume", templatePlantParameter.getCleaningWaterVolume());
                        }

                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Water Hardness", templatePlantParameter.getWaterHardness());

                        // This relies on the model set in the system parameter loop above, so that
                        // loop must run first. Without a VMS model, none of the VMS parameters are
                        // filled, even if the template row has values for them.
                        if ((quotation.getModel() != null) && (Utils.isInstanceKeyFound("Model VMS", quotation.getModel().getModelId()))) {
                            if (templatePlantParameter.getPumpRunningHours() != null) {
                                QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Pump running hours per day", templatePlantParameter.getPumpRunningHours());
                            } else {
                                // A null column takes the MilkingQuotation default, converted
                                // through intValue and BigDecimal.valueOf. The compressor and
                                // daily cleaning values below follow the same rule.
                                QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Pump running hours per day", BigDecimal.valueOf(MilkingQuotation.VMS_DEFAULT_PUMP_RUNNING_HOURS_PER_DAY.intValue()));
                            }

                            if (templatePlantParameter.getCompressorRunningHours() != null) {
                                QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Compressor running hours per year", templatePlantParameter.getCompressorRunningHours());
                            } else {
                                QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Compressor running hours per year", BigDecimal.valueOf(MilkingQuotation.VMS_DEFAULT_COMPRESSOR_RUNNING_HOURS_PER_YEAR.intValue()));
                            }

                            if (templatePlantParameter.getDailyCleaningSessions() != null) {
                                QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number of Daily Cleaning Sessions", templatePlantParameter.getDailyCleaningSessions());
                            } else {
                                QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number of Daily Cleaning Sessions", BigDecimal.valueOf(MilkingQuotation.DEFAULT_DAILY_CLEANING_SESSIONS.intValue()));
                            }

                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Apply cleaning routine to all VMS", NumericUtils.getBigDecimal(templatePlantParameter.getApplyCleaningRoutineOrnum()));
                        }
                    }

                    // These three flags are set once per plant row, outside the Param loop.
                    quotation.setTransferIncompleteTasks(templatePlantParameter.isTransferIncompleteTasks());
                    quotation.setUseCartridgeSmtKit(templatePlantParameter.getUseCartridgeSmtKit());
                    quotation.setUseCartridgeDeliveryFirst(templatePlantParameter.getUseCartridgeDeliveryFirst());
                }

                //------------------------------- QUOTATION - QUOTATION ADVISORY CONTRACT PARAMETER
                LOGGER.debug("fillQuotationWithTemplateData: creating advisory contract parameters");
                List<TemplateAdvisoryContractParameter> templateAdvisoryContractParameters = templateAdvisoryContractParameterDao.getAllRecords(templateId);
                for (TemplateAdvisoryContractParameter templateAdvisoryContractParameter : templateAdvisoryContractParameters) {
                    LOGGER.debug("found templateAdvisoryContractParameter {}", templateAdvisoryContractParameter);

                    // Each stored row becomes a new parameter object, bound to this quotation's
                    // id, and replaces any earlier one on the quotation.
                    QuotationAdvisoryContractParameter quotationAdvisoryContractParameter = new QuotationAdvisoryContractParameter(templateAdvisoryContractParameter);
                    quotationAdvisoryContractParameter.setQuotationId(quotation.getId());

                    quotation.setQuotationAdvisoryContractParameter(quotationAdvisoryContractParameter);
                }

                if ((quotation.getModel() != null) && (Utils.isInstanceKeyFound("Model VMS", quotation.getModel().getModelId()))) {
                    //------------------------------- QUOTATION INSTANCE - QUOTATION VMS PARAMETER
                    LOGGER.debug("fillQuotationWithTemplateData: creating VMS parameters");
                    // The VMS check repeats the model test above, so VMS instances and asset links
                    // are rebuilt only for a VMS model. Each stored row adds one instance through
                    // quotation.addVmsInstance.
                    for (TemplateVmsParameter param : templateVmsParameterDao.getAllRecords(templateId)) {
                        VmsInstance instance = quotation.addVmsInstance();
                        instance.setOrdnum(param.getOrdnum());
                        instance.setMilkingCowsCount(param.getMilkingCowsCount());

                        if (param.getMilkingSessionsCountPerCow() != null) {
                            instance.setMilkingSessionsCountPerCow(param.getMilkingSessionsCountPerCow());
                        } else {
                            instance.setMilkingSessionsCountPerCow(VmsInstanceModel.DEFAULT_MILKING_SESSIONS_COUNT_PER_COW);
                        }

                        if (param.getCleaningSessionsCount() != null) {
                            instance.setCleaningSessionsCount(param.getCleaningSessionsCount());
                        } else {
                            instance.setCleaningSessionsCount(VmsInstanceModel.DEFAULT_DAILY_CLEANING_SESSIONS);
                        }

                        // Initial pump and compressor running hours are not stored in the
                        // template; every rebuilt instance starts with the VmsInstanceModel
                        // defaults.
                        instance.setInitialPumpRunningHours(VmsInstanceModel.DEFAULT_PUMP_RUNNING_HOURS);
                        instance.setInitialCompressorRunningHours(VmsInstanceModel.DEFAULT_COMPRESSOR_RUNNING_HOURS);
                        instance.setOnlineCellCounter(param.isOnlineCellCounter());
                        instance.setMilkSampler(param.isMilkSampler());
                        instance.setHerdNavigator(param.isHerdNavigator());
                        instance.setSteamBackFlush(param.isSteamBackFlush());
                        instance.setSandBedding(param.isSandBedding());
                        instance.setYearlySupportFee(param.getYearlySupportFee());
                        instance.setPublicNotes(param.getPublicNotes());
                        instance.setUseSponges(param.isUseSponges());
                        instance.setUseHydraulicOil(param.isUseHydraulicOil());
                        instance.setCleaningRoutineOrdnum(param.getCleaningRoutineOrdnum());
                        instance.setHn500Separate(param.getHn500Separate());
                        instance.setTeatCleaningAdditive(param.isTeatCleaningAdditive());
                        instance.setSamplerIntake(param.isSamplerIntake());
                        instance.setPlasticGripper(param.isPlasticGripper());
                        instance.setBatchMilking(param.isBatchMilking());
                        instance.setVmsHwFrm2025(param.isVmsHwFrm2025());
                        instance.setMilkCellAnalysis(param.isMilkCellAnalysis());
                        instance.setTransferIncompleteTasks(param.isTransferIncompleteTasks());
                        instance.setLiquidDispenser(param.isLiquidDispenser());

                    }

                    //------------------------------- QUOTATION - INSTANCES TO ASSET LINKS
                    for (TemplateAssetVmsInstance asset : templateAssetVmsInstanceDao.getAllRecords(templateId)) {
                        AssetVmsInstance assetVmsInstance = quotation.addAssetVmsInstance();
                        assetVmsInstance.setAssetOrdnum(asset.getAssetOrdnum());
                        // The template column holds an Integer, and it is widened here to the Long
                        // the entity takes.
                        assetVmsInstance.setSubsystemId(asset.getSubsystemId().longValue());
                        assetVmsInstance.setVmsInstanceOrdnum(asset.getVmsInstanceOrdnum());
                        assetVmsInstance.setExcludeSubSystem(asset.getExcludeSubSystem());
                    }
                }

                //------------------------------- QUOTATION - QUOTATION LINER GUIDE DATA
                for (TemplateLinerGuideData templateLinerGuideData : templateLinerGuideDataDao.getAllRecords(templateId)) {
                    // Each row is appended to the quotation's existing list, so applying a
                    // template twice adds its rows twice.
                    QuotationLinerGuideData quotationLinerGuideData = new QuotationLinerGuideData();
                    quotationLinerGuideData.setLinerGuideParameterId(templateLinerGuideData.getLinerGuideParameterId());

                    quotationLinerGuideData.setValueInteger(templateLinerGuideData.getValueInteger());
                    quotationLinerGuideData.setValueBoolean(templateLinerGuideData.getValueBoolean());
                    quotationLinerGuideData.setValueTimestamp(templateLinerGuideData.getValueTimestamp());

                    quotation.getQuotationLinerGuideDataList().add(quotationLinerGuideData);
                }

            }

            // Cooling restores only notes and labor type from the system rows, plus the cleaning
            // cycle count kept in the milkingSessionsNumber column.
            if (Utils.isInstanceKeyFound("System Cooling", system.getSystemId())) {
                //------------------------------- QUOTATION - QUOTATION SYSTEM PARAMETER
                List<TemplateSystemParameter> templateSystemParameters = templateSystemParameterDao.getAllRecords(templateId);

                LOGGER.debug("fillQuotationWithTemplateData: creating system parameters");
                for (TemplateSystemParameter templateSystemParameter : templateSystemParameters) {
                    LOGGER.debug("found templateSystemParameter {}", templateSystemParameter);
                    quotation.setQuotationNotes(templateSystemParameter.getPublicNotes());
                    quotation.setLaborType(templateSystemParameter.getLaborType());
                }

                //------------------------------- QUOTATION - QUOTATION PLANT PARAMETER
                LOGGER.debug("fillQuotationWithTemplateData: creating plant parameters");
                List<TemplatePlantParameter> templatePlantParameters = templatePlantParameterDao.getAllRecords(templateId);

                for (TemplatePlantParameter templatePlantParameter : templatePlantParameters) {
                    LOGGER.debug("found templatePlantParameter {}", templatePlantParameter);
                    Collection<Param> paramList = quotation.getSystem().getParams();

                    for (Param param : paramList) {
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cleaning cycle count", templatePlantParameter.getMilkingSessionsNumber());
                    }
                }
            }


            if ((Utils.isInstanceKeyFound("System Milking", system.getSystemId())) || (Utils.isInstanceKeyFound("System Cooling", system.getSystemId()))) {

                //------------------------------- QUOTATION - CLEANING DETERGENT
                LOGGER.debug("fillQuotationWithTemplateData: creating Cleaning detergents");
                // Each stored row adds a detergent through addDetergent(null), and its referenced
                // entities are then resolved. A missing detergent or application method id leaves
                // that field unset.
                List<TemplateDetergent> templateDetergents = templateDetergentDao.getAllRecords(templateId);
                for (TemplateDetergent templateDetergent : templateDetergents) {
                    LOGGER.debug("found templateDetergent {}", templateDetergent);

                    QuotationDetergent detergentModel = quotation.addDetergent(null);

                    if (templateDetergent.getDetergentId() != null) {
                        Detergent detergent = detergentDao.getDetergentById(templateDetergent.getDetergentId());

                        detergentModel.setDetergent(detergent);
                    }

                    if (templateDetergent.getAppmethodId() != null) {
                        Appmethod appmethod = appmethodDao.findById(templateDetergent.getAppmethodId());

                        detergentModel.setApplicationMethod(new QuotationDetergentApplicationMethod(appmethod));
                    }

                    // A stored ordnum wins. Without one, a cooling detergent gets 0, while a
                    // milking detergent stays unset.
                    if (templateDetergent.getOrdnum() != null) {
                        detergentModel.setOrdnum(templateDetergent.getOrdnum().intValue());
                    } else if (Utils.isInstanceKeyFound("System Cooling", system.getSystemId())) {
                        // Set Ordnum = 0 to a cooling detergent
                        detergentModel.setOrdnum(0);
                    }

                    detergentModel.setConsumptionPerCow(templateDetergent.getConsumptionPerCow());
                    detergentModel.setConsumableQuantity(templateDetergent.getConsumableQuantity());

                    if (templateDetergent.getUserMeasurementUnitId() != null) {
                        MeasurementUnitService measurementUnitService = new MeasurementUnitService();
                        // The user unit is resolved through a new MeasurementUnitService only when
                        // an id was stored.
                        detergentModel.setUserMeasurementUnit(measurementUnitService.getMeasurementUnit(templateDetergent.getUserMeasurementUnitId()));
                    }

                    if (templateDetergent.getUsageStartMonth() != null) {
                        detergentModel.setUsageStartMonth(templateDetergent.getUsageStartMonth().intValue());
                    }
                    if (templateDetergent.getUsageEndMonth() != null) {
                        detergentModel.setUsageEndMonth(templateDetergent.getUsageEndMonth().intValue());
                    }
                    if (templateDetergent.getUsageTypeCode() != null) {
                        detergentModel.setUsageTypeCode(DetergentUsageTypeEnum.getType(templateDetergent.getUsageTypeCode().intValue()));
                    }
                    detergentModel.setFirstYearOnly(templateDetergent.getFirstYearOnly());
                    detergentModel.setOverrideSchedule(templateDetergent.isOverrideSchedule());
                    detergentModel.setDrumsDeliveredPerYear(templateDetergent.getDrumsDeliveredPerYear());
                    detergentModel.setDilutionRateId(templateDetergent.getDilutionRateId());

                    // The dilution rate id is always copied. The DilutionRate entity is looked up
                    // and attached only when that id is non-null.
                    if (templateDetergent.getDilutionRateId() != null) {
                        DilutionRate dilutionRate = dilutionRateDao.findById(templateDetergent.getDilutionRateId());

                        detergentModel.setDilutionRate(dilutionRate);
                    }
                }



                //------------------------------- QUOTATION - CLEANING DETERGENT DOSAGES
                LOGGER.debug("fillQuotationWithTemplateData: creating Cleaning detergent dosages");
                List<TemplateDosage> templateDosages = templateDosageDao.getAllRecords(templateId);
                for (TemplateDosage templateDosage : templateDosages) {
                    LOGGER.debug("found templateDosage {}", templateDosage);

                    // Each stored row adds one dosage. A missing day number becomes 0, while a
                    // missing cleaning number is left unset.
                    Dosage dosage = quotation.addDosage();
                    if (templateDosage.getCleaningNumber() != null) {
                        dosage.setCleaningNumber(templateDosage.getCleaningNumber().intValue());
                    }
                    if (templateDosage.getDayNumber() != null) {
                        dosage.setDayNumber(templateDosage.getDayNumber().intValue());
                    } else {
                        dosage.setDayNumber(0);
                    }
                    dosage.setAcidChecked(templateDosage.getAcidChecked());
                    dosage.setAcidDosage(templateDosage.getAcid());
                    dosage.setAlkalineChecked(templateDosage.getAlkalineChecked());
                    dosage.setAlkalineDosage(templateDosage.getAlkaline());
                    dosage.setSanitizerChecked(templateDosage.getSanitizerChecked());
                    dosage.setSanitizerDosage(templateDosage.getSanitizer());
                    dosage.setSecondAlkalineDosage(templateDosage.getSecondAlkaline());
                    dosage.setSecondAlkalineChecked(templateDosage.getSecondAlkalineChecked());
                    dosage.setAssetOrdnum(templateDosage.getAssetOrdnum());
                    dosage.setSubsystemId(templateDosage.getSubsystemId());
                }

            }

            // Feeding restores only notes and labor type; no feeding plant values are read back
            // here.
            if (Utils.isInstanceKeyFound("System Feeding", system.getSystemId())) {
                //------------------------------- QUOTATION - QUOTATION SYSTEM PARAMETER
                List<TemplateSystemParameter> templateSystemParameters = templateSystemParameterDao.getAllRecords(templateId);

                LOGGER.debug("fillQuotationWithTemplateData: creating system parameters");
                for (TemplateSystemParameter templateSystemParameter : templateSystemParameters) {
                    LOGGER.debug("found templateSystemParameter {}", templateSystemParameter);
                    quotation.setQuotationNotes(templateSystemParameter.getPublicNotes());
                    quotation.setLaborType(templateSystemParameter.getLaborType());
                }
            }

            //------------------------------- QUOTATION - QUOTATION ANIMAL TYPE
            List<TemplateAnimalType> templateAnimalTypes = templateAnimalTypeDao.getAllRecords(templateId);
            // Each stored animal type id is resolved through creatAnimalType and added to the
            // quotation, in the order the DAO returns the rows.
            templateAnimalTypes.stream().map(this::creatAnimalType).forEach(quotation::addQuotationAnimalType);

            //------------------------------- QUOTATION - QUOTATION GROUP
            LOGGER.debug("fillQuotationWithTemplateData: creating groups");
            List<TemplateGroup> templateGroups = templateGroupDao.getAllRecords(templateId);
            for (TemplateGroup templateGroup : templateGroups) {
                LOGGER.debug("found templateGroup {}", templateGroup);

                // The GroupService bean is fetched from the application context on every
                // iteration. A group id that no longer resolves to a Grouping is skipped without
                // logging.
                GroupService groupService = ApplicationContext.getBean(GroupService.class);
                Grouping grouping = groupService.getGrouping(templateGroup.getGroupId());

                if (grouping != null) {
                    QuotationGroup quotationGroup = quotation.addQuotationGroup(grouping);
                    quotationGroup.setQuo2groNotes(templateGroup.getPublicNotes());
                    // The group's part, consumable and digital services sums start at zero, since
                    // they are not stored in the template.
                    quotationGroup.setQuo2groPartSum(BigDecimal.ZERO);
                    quotationGroup.setQuo2groConsumableSum(BigDecimal.ZERO);
                    quotationGroup.setQuo2groDigitalServicesSum(BigDecimal.ZERO);
                    quotationGroup.setForceRequestedInterval(templateGroup.isForceRequestedInterval());
                }
            }

            //------------------------------- QUOTATION - QUOTATION ASSET
            LOGGER.debug("fillQuotationWithTemplateData: creating assets");
            List<TemplateAsset> templateAssets = templateAssetDao.getAllRecords(templateId);
            for (TemplateAsset templateAsset : templateAssets) {
                LOGGER.debug("found templateAsset {}", templateAsset);

                // Each stored row adds one asset. The ordnum and parent ordnum are copied, so
                // links that refer to an asset ordnum, such as VMS links, dosages and SFCs, match
                // again after the rebuild.
                Asset asset = quotation.addAsset();
                if (templateAsset.getAssetType() != null) {
                    asset.setAssetType(templateAsset.getAssetType().intValue());
                }
                if (templateAsset.getOrdnum() != null) {
                    asset.setAssetOrdnum(templateAsset.getOrdnum().intValue());
                }
                Integer parentOrdnum = templateAsset.getParentOrdnum();
                if (parentOrdnum != null) {
                    asset.setParentAssetOrdnum(parentOrdnum);
                }
                asset.setGroupId(templateAsset.getGroupingId());
                asset.setSubsystemId(templateAsset.getSubsystemId());

                // The replacement-kit flag starts as false and becomes true only through the
                // cartridge rule below.
                asset.setReplacementKit(false);

                // only fill those fields that have been given in the template
                if (templateAsset.getComponentId() != null) {
                    // A component id that no longer resolves leaves the asset without a component.
                    // A consumable found below overwrites the entity id, so when both are present
                    // the entity id ends as the consumable id.
                    Component component = componentDao.findById(templateAsset.getComponentId());
                    if (component != null) {
                        asset.setAssetComponent(component);
                        asset.setAssetComponentId(templateAsset.getComponentId());
                        asset.setEntityId(templateAsset.getComponentId());
                    }
                }

                Consumable consumable = null;
                if (templateAsset.getConsumableId() != null) {
                    consumable = consumableDao.getConsumableById(templateAsset.getConsumableId());
                    if (consumable != null) {
                        asset.setAssetConsumable(consumable);
                        asset.setConsumableId(templateAsset.getConsumableId());
                        asset.setEntityId(templateAsset.getConsumableId());
                        asset.setAssetConsumableQuantity(templateAsset.getConsumableQuantity());
                    }
                }

                ConsumableType consumableType = null;
                // consumable type (and replacement kit) is dependent on consumable
                if (consumable != null) {
                    // The consumable type is looked up only if the consumable itself was found.
                    if (templateAsset.getConsumableTypeId() != null) {
                        consumableType = consumableTypeDao.findById(templateAsset.getConsumableTypeId());
                        asset.setAssetConsumableType(consumableType);
                        asset.setConsumableTypeId(templateAsset.getConsumableTypeId());
                    }
                }

                if ((consumable != null) && (consumableType != null)) {
                    // An asset is a replacement kit only when its consumable type's entity type
                    // name is "cartridge" and Utils.isCartridgeServiceKit accepts the consumable's
                    // article number. Any other combination leaves false.
                    asset.setReplacementKit(("cartridge".equals(consumableType.getEntityTypeName())) && (Utils.isCartridgeServiceKit(consumable.getConsumableArticleNumber())));
                }

                asset.setAssetQuantity(templateAsset.getQuantity());
                asset.setAssetSupplementaryQuantity(templateAsset.getSupplementaryQuantity());
                asset.setAdditional(templateAsset.getIsAdditional());
                if (templateAsset.getCompatibleFlag() != null) {
                    asset.setAssetCompatibleFlag(templateAsset.getCompatibleFlag().intValue());
                }
                if (templateAsset.getMeasurementUnitId() != null) {
                    MeasurementUnitService measurementUnitService = new MeasurementUnitService();
                    asset.setAssetMeasurementUnit(measurementUnitService.getMeasurementUnit(templateAsset.getMeasurementUnitId()));
                }
                // The request interval flag always starts at 0; it is not stored in the template.
                asset.setAssetRequestIntervalFlag(0);
                asset.setCleaningVolume(templateAsset.getCleaningVolume());
                asset.setDisinfectionVolume(templateAsset.getDisinfectionVolume());
                asset.setCleaningIntervalChoice(templateAsset.getCleaningIntervalChoice());
                asset.setCleaningInterval(templateAsset.getCleaningInterval());
                asset.setDynamicallyAdded(templateAsset.getDynamicallyAdded());
                // The stored multiplier is applied only to assets flagged as dynamically added;
                // other assets keep their own value.
                if (templateAsset.getDynamicallyAdded()) {
                    asset.setConsumptionMultiplier(templateAsset.getConsumptionMultiplier());
                }

                asset.setUsesPerTowel(templateAsset.getUsesPerTowel());
                asset.setUsageStartMonth(templateAsset.getUsageStartMonth());
                asset.setUsageEndMonth(templateAsset.getUsageEndMonth());
                asset.setFirstYearOnly(templateAsset.getFirstYearOnly());
                // A stored 0 is treated like null, so the asset keeps its own requested milkings
                // number instead of taking 0.
                if ((templateAsset.getRequestedMilkingsNumber() != null) && (templateAsset.getRequestedMilkingsNumber() != 0)) {
                    asset.setRequestedMilkingsNumber(templateAsset.getRequestedMilkingsNumber());
                }
                asset.setRequestedMaxInterval(templateAsset.getRequestedMaxInterval());
            }

            //------------------------------- QUOTATION - QUOTATION ADDITIONAL ARTICLE
            LOGGER.debug("fillQuotationWithTemplateData: creating additional articles");
            List<TemplateAdditionalArticle> templateAdditionalArticles = templateAdditionalArticleDao.getAllRecords(templateId);
            for (TemplateAdditionalArticle templateAdditionalArticle : templateAdditionalArticles) {
                LOGGER.debug("found templateAdditionalArticle {}", templateAdditionalArticle);

                // Each stored row adds one additional article. The entity type is resolved through
                // the EntityTypeService bean only when an id was stored.
                AdditionalArticle article = quotation.addAdditionalArticle();
                if (templateAdditionalArticle.getEntityTypeId() != null) {
                    // take EntityType from template
                    EntityTypeService entityTypeService = ApplicationContext.getBean(EntityTypeService.class);
                    EntityType entityType = entityTypeService.getEntityType(templateAdditionalArticle.getEntityTypeId());
                    article.setEntityType(entityType);
                    // Consumable, AdvisoryTechnicalService and DigitalService articles get the
                    // current date as their delivery date. Other types get no date here.
                    if ((entityType.getType().equals("Consumable")) || (entityType.getType().equals("AdvisoryTechnicalService")) || (entityType.getType().equals("DigitalService"))) {
                        // delivered articles start with today as delivery date
                        article.setDeliveryDate(new Date());
                    }
                }
                article.setEntityId(templateAdditionalArticle.getEntityId());
                article.setArticleName(templateAdditionalArticle.getArticleName());
                article.setArticleNumber(templateAdditionalArticle.getArticleNumber());
                article.setArticlePrice(templateAdditionalArticle.getArticlePrice());
                // A missing quantity becomes 0 instead of null.
                if (templateAdditionalArticle.getArticleQuantity() != null) {
                    article.setArticleQuantity(templateAdditionalArticle.getArticleQuantity());
                } else {
                    article.setArticleQuantity(0L);
                }
                article.setDeliveryInterval(templateAdditionalArticle.getDeliveryInterval());
                article.setDeliveryVisits(templateAdditionalArticle.getDeliveryVisits());
                article.setFrequencyUnitId(templateAdditionalArticle.getFrequencyUnitId());
                article.setShortName(templateAdditionalArticle.getShortName());
                article.setGroupId(templateAdditionalArticle.getGroupId());
                article.setOriginalEntityId(templateAdditionalArticle.getOriginalEntityId());
                article.setApplyDiscount(templateAdditionalArticle.isApplyDiscount());
                article.setApplyInterest(templateAdditionalArticle.isApplyInterest());
                article.setSystemDealerPrice(templateAdditionalArticle.isSystemDealerPrice());
                article.setCountVisits(templateAdditionalArticle.getCountVisits());
            }

            //------------------------------- SFC - QUOTATION List<QuotationPart>
            LOGGER.debug("fillQuotationWithTemplateData: adding modified SFCs");
            for (TemplateSfc templateSfc : templateSfcDao.getAllRecords(templateId)) {
                LOGGER.debug("found templateSfc {}", templateSfc);

                // A row saved without a database Sfc holds the id 0, so this lookup is expected to
                // find nothing for such rows.
                Long sfcId = templateSfc.getSfcId();
                Sfc sfc = sfcService.getSfc(sfcId);

                // The flag is true when the row carries its own part, component and service task
                // ids, as createTemplateSfc stores them when the SFC had no database record.
                boolean notSfcSelected = (!NumericUtils.isEmpty(templateSfc.getPartId()) &&
                        !NumericUtils.isEmpty(templateSfc.getComponentId()) &&
                        !NumericUtils.isEmpty(templateSfc.getServiceTaskId()));

                // A row is used if its Sfc was found or it carries its own three ids; otherwise it
                // is dropped without logging.
                if ((sfc != null) || (notSfcSelected)) {
                    // createSfcModel returns null for a system outside milking, cooling and
                    // feeding, which skips the row.
                    SfcModel sfcModel = createSfcModel(quotation, system.getSystemId());

                    if (sfcModel != null) {
                        // Part, component and service task ids come from the Sfc when it exists,
                        // and from the template row otherwise. The same choice repeats for the
                        // service task id below.
                        Long partId = (sfc != null) ? sfc.getPartId().longValue() : (long) templateSfc.getPartId().intValue();
                        QuotationPart quotationPart = new QuotationPart();
                        Long componentId = (sfc != null) ? sfc.getComponentId().longValue() : (long) templateSfc.getComponentId().intValue();

                        quotationPart.setComponentId(componentId);
                        Component component = componentDao.findById(componentId);

                        // The part is added only when its component exists and has a subsystem id,
                        // because the part's subsystem id comes from the component. Otherwise the
                        // row is logged as an error and skipped.
                        if ((component != null) && (component.getSubsystemId() != null)) {
                            quotationPart.setComponent(component);

                            quotationPart.setPartId(partId);
                            Part part = partDao.findById(partId);
                            quotationPart.setPart(part);

                            quotationPart.setGroupId(templateSfc.getGroupId());
                            Grouping group = groupDao.findById(templateSfc.getGroupId());
                            quotationPart.setGroup(group);

                            quotationPart.setSubsystemId(component.getSubsystemId().intValue());

                            Integer serviceTaskId = (sfc != null) ? (sfc.getServiceTaskId().intValue()) : (templateSfc.getServiceTaskId().intValue());
                            quotationPart.setServiceTaskId(serviceTaskId);

                            quotationPart.setAssetOrdnum(templateSfc.getAssetOrdnum());
                            quotationPart.setRequestedServiceInterval(templateSfc.getRequestedServiceInterval());
                            quotationPart.setRequestedFixedSchedule(templateSfc.getRequestedFixedSchedule());
                            quotationPart.setFrequencyUnitId(templateSfc.getFrequencyUnitId());
                            quotationPart.setRequestedOneTime(templateSfc.isRequestedOneTime());
                            quotationPart.setRequestedMaxInterval(templateSfc.getRequestedMaxInterval());
                            quotationPart.setRequestedOptional(templateSfc.isRequestedOptional());

                            // The unit is looked up by the stored id; createTemplateSfc stores 0
                            // when the database Sfc had no unit.
                            FrequencyUnit frequencyUnit = frequencyUnitDao.findById(templateSfc.getFrequencyUnitId());
                            quotationPart.setFrequencyUnit(frequencyUnit);

                            sfcModel.setDetails(quotationPart);
                            quotation.addQuotationPart(sfcModel);
                        } else {
                            LOGGER.error("Component or Subsystem is not found from Id: {} {}", componentId, component);
                        }
                    }
                }
            }

            // getFullDetails is called only to build this debug message.
            LOGGER.debug("Quotation created: {}", quotation.getFullDetails());
        } catch (Exception e) {
            // Failures at any step are wrapped with the quotation as context. Anything already
            // added to the quotation before the failure stays on it.
            throw ExceptionFactory.createServiceException(e, quotation);
        }
    }

    // Kept package-private and final and used as a method reference in the animal type rebuild. It
    // maps a stored row to the AnimalType that animalTypeDao.findById returns for its id.
    final AnimalType creatAnimalType(TemplateAnimalType templateAnimalType) {
        return animalTypeDao.findById(templateAnimalType.getAnimalTypeId());
    }

    /**
     * Create a SFC model.
     *
     * @param quotation - quotation
     * @param systemId  - system id
     * @return SFC model
     */
    private SfcModel createSfcModel(Quotation quotation, Long systemId) {
        // Chooses the SfcModel subclass by system and, for milking, by model. For example, milking
        // with a VMS model gives VmsSfc, while milking with no model or another model gives
        // MilkingSfc. Any other system gives null, and the caller skips the row.
        if (Utils.isInstanceKeyFound("System Milking", systemId)) {
            return (quotation.getModel() != null && Utils.isInstanceKeyFound("Model VMS", quotation.getModel().getModelId())) ? new VmsSfc() : new MilkingSfc();
        } else if (Utils.isInstanceKeyFound("System Cooling", systemId)) {
            return new CoolingSfc();
        } else if (Utils.isInstanceKeyFound("System Feeding", systemId)) {
            return new FeedingSfc();
        } else {
            return null;
        }
    }

    // Builds an unsaved link row holding the template id and the animal type's id; the caller
    // inserts it.
    private TemplateAnimalType createTemplateAnimalType(Long templateId, AnimalType animalType) {

        TemplateAnimalType templateAnimalType = new TemplateAnimalType();

        templateAnimalType.setTemplateId(templateId);
        templateAnimalType.setAnimalTypeId(animalType.getId());

        return templateAnimalType;
    }

    @Override
    public List<Template> getTemplatesForSystem(String systemInstanceName) throws ServiceException {
        // The instance id is resolved outside the try block, so an exception from
        // Utils.getInstanceId is not wrapped. Only DAO failures get the system id as context.
        Long systemId = Utils.getInstanceId(systemInstanceName);
        try {
            return templateDao.getTemplatesBySystemId(systemId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, systemId);
        }
    }

    @Override
    public void adjustSequence() {
        // Recreates the templates sequence, passing templateDao.findNextValidId() as the value.
        // There is no try block, so failures are not wrapped.
        databaseDao.recreateSequence(SequenceEnum.TEMPLATES.getSequenceName(), templateDao.findNextValidId());
    }
}
