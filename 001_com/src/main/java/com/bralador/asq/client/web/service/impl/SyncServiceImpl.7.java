package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.SubsystemGroupKeyService;
import com.bralador.asq.client.service.SubsystemModelLinkService;
import com.bralador.asq.client.service.SubsystemSubsystemService;
import com.bralador.asq.client.service.quotation.ComponentCompatibilityKeyService;
import com.bralador.asq.client.service.quotation.ComponentComponentCompatibilityService;
import com.bralador.asq.client.service.quotation.ComponentModelCompatibilityService;
import com.bralador.asq.client.service.quotation.ComponentSystemTypeCompatibilityService;
import com.bralador.asq.client.service.quotation.Gro2subService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.Mod2groService;
import com.bralador.asq.client.service.quotation.ModelService;
import com.bralador.asq.client.service.quotation.PartPartService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.service.quotation.Sty2typService;
import com.bralador.asq.client.service.quotation.StyleService;
import com.bralador.asq.client.service.quotation.SubsystemService;
import com.bralador.asq.client.service.quotation.Typ2modService;
import com.bralador.asq.client.service.quotation.TypeService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;
import com.bralador.asq.database.entities.ComponentComponentCompatibility;
import com.bralador.asq.database.entities.ComponentModelCompatibility;
import com.bralador.asq.database.entities.ComponentSystemTypeCompatibility;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Gro2sub;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Mod2gro;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.PartPart;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Sty2typ;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.SubsystemGroupKey;
import com.bralador.asq.database.entities.SubsystemModelLink;
import com.bralador.asq.database.entities.SubsystemSubsystem;
import com.bralador.asq.database.entities.Typ2mod;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.metadata.ComponentComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ComponentModelCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ComponentSystemTypeCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.Group2SubSystemRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationRestModel;
import com.bralador.asq.rest.model.metadata.Model2GroupRestModel;
import com.bralador.asq.rest.model.metadata.PartPartRestModel;
import com.bralador.asq.rest.model.metadata.PartRestModel;
import com.bralador.asq.rest.model.metadata.Style2TypeRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemGroupKeyRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemModelLinkRestModel;
import com.bralador.asq.rest.model.metadata.SubsystemSubsystemRestModel;
import com.bralador.asq.rest.model.metadata.Type2ModelRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Takes metadata responses and brings the stored compatibilities, links,
 * parts and their notification texts up to date.
 */
@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {

    @Autowired
    private transient SfcService sfcService;
    
    @Autowired
    private transient PartService partService;
    
    @Autowired
    private transient PartPartService partPartService;
    
    @Autowired
    private QuotationService quotationService;
    
    @Autowired
    private CustomerService customerService;
    
    @Autowired
    private transient GroupService groupService;
    
    
    /**
     * These flags select which link tables are fully rebuilt in this run. Nothing in this class
     * clears them. With prototype scope, each bean lookup gets a fresh instance with every flag
     * false.
     */
    private transient boolean updateSystemStyleSystemTypes;
    private transient boolean updateSystemTypeModels;
    private transient boolean updateModelGroups;
    private transient boolean updateSubsystemSubsystems;
    private transient boolean updateSubsystemModels;
    private transient boolean updateGroupSubSystems;
    private transient boolean updateComponentComponents;
    private transient boolean updateComponentModels;
    private transient boolean updateComponentSystemTypes;
    
    /**
     * Both texts build up over every part processed in one run of this instance.
     */
    private transient StringBuilder articleNotificationText;
    private transient StringBuilder quotationNotificationText;
    private List<Asset> assets;
 
    
    /**
     * Full replace: when the flag is set, every stored component-to-system-type row is removed and
     * rebuilt from the response. When the flag is not set, the table is left exactly as it is.
     */
    private void processComponentToSystemTypeCompatibilities(MetadataResponse metaResponse)
        throws ServiceException {
        if (updateComponentSystemTypes) {
            ComponentCompatibilityKeyService ccKeyService = new ComponentCompatibilityKeyService();
            TypeService tService = new TypeService();
            ComponentSystemTypeCompatibilityService csCompatService = new ComponentSystemTypeCompatibilityService();

            // The delete happens even when the response list is null, so a set flag with no rows
            // leaves the table empty.
            csCompatService.deleteAll();

            if (metaResponse.getComponentSystemTypeCompatibilities() != null) {
                for (ComponentSystemTypeCompatibilityRestModel cscModel : metaResponse
                    .getComponentSystemTypeCompatibilities()) {
                    ComponentCompatibilityKey ccKey = ccKeyService.getComponentCompatibilityKey(NumericUtils
                                .getLong(cscModel.getComponentCompatibilityKeyId()));
                    QuotationType sType = tService.getType(NumericUtils.getLong(cscModel.getSystemTypeId()));
                    // Rows whose key or system type is not known locally are dropped silently. To
                    // keep them, the referenced data must be synced before this method runs.
                    if (ccKey != null && sType != null) {
                        ComponentSystemTypeCompatibility csCompat = new ComponentSystemTypeCompatibility(
                                NumericUtils.getLong(cscModel.getComponentCompatibilityKeyId()), NumericUtils
                                    .getLong(cscModel.getSystemTypeId()));
                        csCompatService.create(csCompat);
                    }
                }
            }
        }
    }
    
    /**
     * Full replace of component-to-model rows, under the same rules as the system-type version.
     * The default-for-model value is copied as it arrives in the response.
     */
    private void processComponentToModelCompatibilities(MetadataResponse metaResponse)
        throws ServiceException {
        if (updateComponentModels) {
            ComponentCompatibilityKeyService ccKeyService = new ComponentCompatibilityKeyService();
            ModelService mService = new ModelService();
            ComponentModelCompatibilityService cmCompatService = new ComponentModelCompatibilityService();

            cmCompatService.deleteAll();

            if (metaResponse.getComponentModelCompatibilities() != null) {
                for (ComponentModelCompatibilityRestModel cmcModel : metaResponse
                    .getComponentModelCompatibilities()) {
                    ComponentCompatibilityKey ccKey = ccKeyService.getComponentCompatibilityKey(NumericUtils
                                .getLong(cmcModel.getComponentCompatibilityKeyId()));
                    Model model = mService.getModel(NumericUtils.getLong(cmcModel.getModelId()));
                    if (ccKey != null && model != null) {
                        ComponentModelCompatibility cmCompat = new ComponentModelCompatibility(NumericUtils
                            .getLong(cmcModel.getComponentCompatibilityKeyId()), NumericUtils.getLong(cmcModel
                            .getModelId()), cmcModel.getDefaultForModel());

                        cmCompatService.create(cmCompat);
                    }
                }
            }
        }
    }

    /**
     * Full replace of component-to-component rows. A row is kept only if both compatibility keys
     * exist locally.
     */
    private void processComponentToComponentCompatibilities(MetadataResponse metaResponse)
        throws ServiceException {
        if (updateComponentComponents) {
            ComponentCompatibilityKeyService ccKeyService = new ComponentCompatibilityKeyService();
            ComponentComponentCompatibilityService ccCompatService = new ComponentComponentCompatibilityService();

            ccCompatService.deleteAll();

            if (metaResponse.getComponentComponentCompatibilities() != null) {
                for (ComponentComponentCompatibilityRestModel ccModel : metaResponse
                    .getComponentComponentCompatibilities()) {
                    ComponentCompatibilityKey ccKey1 = ccKeyService.getComponentCompatibilityKey(NumericUtils
                                .getLong(ccModel.getComponentCompatibilityKeyId1()));
                    ComponentCompatibilityKey ccKey2 = ccKeyService.getComponentCompatibilityKey(NumericUtils
                                .getLong(ccModel.getComponentCompatibilityKeyId2()));
                    if (ccKey1 != null && ccKey2 != null) {
                        ComponentComponentCompatibility cCompat = new ComponentComponentCompatibility(
                                NumericUtils.getLong(ccModel.getComponentCompatibilityKeyId1()), NumericUtils
                                    .getLong(ccModel.getComponentCompatibilityKeyId2()));
                        ccCompatService.create(cCompat);
                    }
                }
            }
        }
    }


    /**
     * Upserts each subsystem group key by its id and never deletes any, so keys missing from the
     * response stay stored. A row is only written when both its group and its subsystem already
     * exist locally. This method must run before processSubsystemSubsystems and
     * processSubsystemModelLinks: it sets their flags, and both look up the keys written here.
     */
    private void processSubsystemGroupKeys(MetadataResponse metaResponse) throws ServiceException {
        if (!CollectionUtils.isEmpty(metaResponse.getSubsystemGroupKeys())) {
            // Any non-empty key list forces both subsystem link tables to be rebuilt, because
            // their rows point at these keys.
            updateSubsystemSubsystems = true;
            updateSubsystemModels = true;
            SubsystemService sService = new SubsystemService();
            SubsystemGroupKeyService sgkService = ApplicationContext.getBean(SubsystemGroupKeyService.class);
            for (SubsystemGroupKeyRestModel sgkModel : metaResponse.getSubsystemGroupKeys()) {
                Grouping group = groupService.getGrouping(NumericUtils.getLong(sgkModel.getGroupId()));
                Subsystem subsystem = sService.getSubsystem(NumericUtils.getLong(sgkModel.getSubsystemId()));
                if (group != null && subsystem != null) {
                    SubsystemGroupKey sub = sgkService.getSubsystemGroupKey(NumericUtils.getLong(sgkModel
                                .getId()));
                    if (sub != null) {
                        sub.setSubsystemId(NumericUtils.getLong(sgkModel.getSubsystemId()));
                        sub.setGroupId(NumericUtils.getLong(sgkModel.getGroupId()));
                        sgkService.update(sub);
                    }
                    else {
                        sub = new SubsystemGroupKey(NumericUtils.getLong(sgkModel.getId()), NumericUtils
                                    .getLong(sgkModel.getSubsystemId()), NumericUtils.getLong(sgkModel
                                    .getGroupId()));
                        sgkService.create(sub);
                    }
                }
            }
        }
    }

    /**
     * Full replace of subsystem-to-subsystem rows, with the order number taken from the response.
     * A row needs both the subsystem and the group key written by processSubsystemGroupKeys.
     */
    private void processSubsystemSubsystems(MetadataResponse metaResponse) throws ServiceException {
        if (updateSubsystemSubsystems) {
            SubsystemService sService = new SubsystemService();
            SubsystemGroupKeyService sgkService = ApplicationContext.getBean(SubsystemGroupKeyService.class);
            SubsystemSubsystemService ssService = ApplicationContext.getBean(SubsystemSubsystemService.class);
            ssService.deleteAll();

            if (metaResponse.getSubsystemSubsystems() != null) {
                for (SubsystemSubsystemRestModel ssModel : metaResponse.getSubsystemSubsystems()) {
                    Subsystem subsystem = sService.getSubsystem(NumericUtils.getLong(ssModel.getSubsystemId()));
                    SubsystemGroupKey sub = sgkService.getSubsystemGroupKey(NumericUtils.getLong(ssModel
                                .getSubsystemGroupKeyId()));
                    if (subsystem != null && sub != null) {
                        SubsystemSubsystem ss = new SubsystemSubsystem(NumericUtils.getLong(ssModel
                                    .getSubsystemGroupKeyId()), NumericUtils.getLong(ssModel.getSubsystemId()),
                                ssModel.getOrderNumber());
                        ssService.create(ss);
                    }
                }
            }
        }
    }

    /**
     * Full replace of subsystem-model links. A link is dropped when its model or its group key is
     * unknown.
     */
    private void processSubsystemModelLinks(MetadataResponse metaResponse) throws ServiceException {
        if (updateSubsystemModels) {
            ModelService mService = new ModelService();
            SubsystemGroupKeyService sgkService = ApplicationContext.getBean(SubsystemGroupKeyService.class);
            SubsystemModelLinkService smlService = ApplicationContext
                    .getBean(SubsystemModelLinkService.class);
            smlService.deleteAll();
            if (metaResponse.getSubsystemModelLinks() != null) {
                for (SubsystemModelLinkRestModel smlModel : metaResponse.getSubsystemModelLinks()) {
                    Model model = mService.getModel(NumericUtils.getLong(smlModel.getModelId()));
                    SubsystemGroupKey sub = sgkService.getSubsystemGroupKey(NumericUtils.getLong(smlModel
                                .getSubsystemGroupKeyId()));
                    if (model != null && sub != null) {
                        SubsystemModelLink smKey = new SubsystemModelLink(NumericUtils.getLong(smlModel
                                    .getSubsystemGroupKeyId()), NumericUtils.getLong(smlModel.getModelId()));
                        smlService.create(smKey);
                    }
                }
            }
        }
    }   

    /**
     * Full replace of group-to-subsystem rows, keeping the subsystem order from the response.
     */
    private void processGroupsToSubSystems(MetadataResponse metaResponse) throws ServiceException {
        if (updateGroupSubSystems) {
            SubsystemService subsystemService = new SubsystemService();
            Gro2subService g2sService = new Gro2subService();
            g2sService.deleteAll();

            if (metaResponse.getGroup2SubSystems() != null) {
                for (Group2SubSystemRestModel g2sModel : metaResponse.getGroup2SubSystems()) {
                    Grouping grouping = groupService.getGrouping(NumericUtils.getLong(g2sModel.getGroupId()));
                    Subsystem subsystem = subsystemService.getSubsystem(NumericUtils.getLong(g2sModel
                                .getSubSystemId()));
                    if (grouping != null && subsystem != null) {
                        Gro2sub g2s = new Gro2sub(NumericUtils.getLong(g2sModel.getGroupId()), NumericUtils
                            .getLong(g2sModel.getSubSystemId()), g2sModel.getSubSystemOrder());
                        g2sService.create(g2s);
                    }
                }
            }
        }
    }

    /**
     * Full replace of model-to-group rows, keeping the group order from the response.
     */
    private void processModelToGroups(MetadataResponse metaResponse) throws ServiceException {
        if (updateModelGroups) {
            ModelService mService = new ModelService();
            Mod2groService m2gService = new Mod2groService();
            m2gService.deleteAll();

            if (metaResponse.getModel2Groups() != null) {
                for (Model2GroupRestModel m2gModel : metaResponse.getModel2Groups()) {
                    Model model = mService.getModel(NumericUtils.getLong(m2gModel.getModelId()));
                    Grouping group = groupService.getGrouping(NumericUtils.getLong(m2gModel.getGroupId()));
                    if (model != null && group != null) {
                        Mod2gro m2g = new Mod2gro(NumericUtils.getLong(m2gModel.getModelId()), NumericUtils
                            .getLong(m2gModel.getGroupId()), m2gModel.getGroupOrder());
                        m2gService.create(m2g);
                    }
                }
            }
        }
    }
        
    /**
     * Full replace of system-type-to-model rows, keeping the model order from the response. Rows
     * pointing to an unknown type or model are skipped.
     */
    private void processSystemTypesToModels(MetadataResponse metaResponse) throws ServiceException {
        if (updateSystemTypeModels) {
            TypeService tService = new TypeService();
            ModelService mService = new ModelService();
            Typ2modService t2mService = new Typ2modService();
            t2mService.deleteAll();

            if (metaResponse.getType2Models() != null) {
                for (Type2ModelRestModel t2mModel : metaResponse.getType2Models()) {
                    QuotationType type = tService.getType(NumericUtils.getLong(t2mModel.getTypeId()));
                    Model model = mService.getModel(NumericUtils.getLong(t2mModel.getModelId()));
                    if (type != null && model != null) {
                        Typ2mod t2m = new Typ2mod(NumericUtils.getLong(t2mModel.getTypeId()), NumericUtils
                            .getLong(t2mModel.getModelId()), t2mModel.getModelOrder());
                        t2mService.create(t2m);
                    }
                }
            }
        }
    }

    /**
     * Full replace of style-to-type rows, keeping the type order from the response. Rows pointing
     * to an unknown style or type are skipped.
     */
    private void processSystemStylesToSystemTypes(MetadataResponse metaResponse) throws ServiceException {
        if (updateSystemStyleSystemTypes) {
            TypeService tService = new TypeService();
            StyleService sService = new StyleService();
            Sty2typService s2tService = new Sty2typService();
            s2tService.deleteAll();

            if (metaResponse.getStyle2Types() != null) {
                for (Style2TypeRestModel s2tModel : metaResponse.getStyle2Types()) {
                    QuotationType type = tService.getType(NumericUtils.getLong(s2tModel.getTypeId()));
                    QuotationStyle style = sService.getStyle(NumericUtils.getLong(s2tModel.getStyleId()));
                    if (type != null && style != null) {
                        Sty2typ s2t = new Sty2typ(NumericUtils.getLong(s2tModel.getStyleId()), NumericUtils
                            .getLong(s2tModel.getTypeId()), s2tModel.getTypeOrder());
                        s2tService.create(s2t);
                    }
                }
            }
        }
    }

    /**
     * Updates or creates each part named in the response. When an existing part's article number
     * changes, it also adds a line to the article notification and one line per affected quotation
     * asset. An empty or null part list leaves parts and both notification texts untouched.
     */
    private void processParts(MetadataResponse metaResponse) throws ServiceException {
        if (!CollectionUtils.isEmpty(metaResponse.getParts())) {

            for (PartRestModel partModel : metaResponse.getParts()) {
                Part part = partService.getPart(NumericUtils.getLong(partModel.getId()));
                if (part != null) {
                    // The comparison ignores case, so "ab12" to "AB12" is not reported as a
                    // replacement. Changes to the other fields are stored without any
                    // notification.
                    if (!part.getPartArticleNumber().equalsIgnoreCase(partModel.getArticleNumber())) {
                        // The header is written only for the first replaced article in this run;
                        // later parts append below it.
                        if (articleNotificationText.isEmpty()) {
                            articleNotificationText.append("The following articles have been replaced: \n");
                        }
                        String oldArticleNumber = part.getPartArticleNumber();
                        String oldPartName = part.getName();
                        String newArticleNumber = partModel.getArticleNumber();
                        // Falls back to the locally known translation. A matching translation in
                        // the same response overrides it, and if several match, the last one in
                        // the list wins.
                        String newPartName = Utils.translate(NumericUtils.getLong(partModel
                                .getTranslationKeyId()));
                        if (!CollectionUtils.isEmpty(metaResponse.getMdTranslations())) {
                            for (MdTranslationRestModel translationModel : metaResponse.getMdTranslations()) {
                                if (translationModel.getTranslationKeyId().equals(
                                        partModel.getTranslationKeyId())) {
                                    newPartName = translationModel.getTranslation();
                                }
                            }
                        }

                        // Each replacement adds two lines, for example "Old Part: A1 Wheel" and
                        // "New Part: B2 Wheel".
                        articleNotificationText.append("Old Part: ").append(oldArticleNumber).append(' ').append(
                                oldPartName).append("\n").append("New Part: ").append(newArticleNumber).append(' ').append(
                                newPartName).append("\n");

                        List<Sfc> sfcList = sfcService.getSfcs();
                        // Stays 0 when no Sfc refers to this part. In that case only component
                        // assets whose component id equals 0 are reported.
                        Long compId = 0L;
                        // The first Sfc that refers to the part decides the component; any later
                        // matches are ignored.
                        for (Sfc sfc : sfcList) {
                            if (sfc.getPartId() != null && sfc.getPartId().equals(part.getPartId())) {
                                compId = sfc.getComponentId();
                                break;
                            }
                        }

                        // assets must be set to a non-null list before processParts runs, or this
                        // loop cannot start.
                        for (Asset asset : assets) {
                            if (asset.getAssetType().equals(Asset.ASSET_TYPE_COMPONENT) && asset.getAssetComponentId().equals(compId)) {
                                if (quotationNotificationText.isEmpty()) {
                                    quotationNotificationText.append("The following quotations are affected: \n");
                                }   
                                Quotation quotation = quotationService.getStoredQuotation(asset.getAssetParentQuotationId());
                                if (quotation != null) {
                                    Customer customer = customerService.getCustomer(quotation.getCustomerId());
                                    quotationNotificationText.append("Customer: ");
                                    // A missing customer or customer name leaves the line as
                                    // "Customer: , Quotation: ..." rather than dropping it.
                                    if (customer != null && customer.getCustomerName() != null) {
                                        quotationNotificationText.append(customer.getCustomerName());
                                    }
                                    quotationNotificationText.append(", Quotation: ").append(quotation.getQuotationName());
                                    Grouping grouping = groupService.getGrouping(asset.getGroupId());
                                    if (grouping != null) {
                                        quotationNotificationText.append(", Group: ").append(grouping.getName());
                                    }
                                    // Reports the new part name, which is the translated name
                                    // chosen above.
                                    quotationNotificationText.append(", Part: ").append(newPartName).append("\n");
                                }
                            }
                        }
                    }

                    // The setters run only after the notification is built, because the
                    // notification reads the old article number and name from this same object.
                    part.setTranslationKeyId(NumericUtils.getLong(partModel.getTranslationKeyId()));
                    part.setPartArticleNumber(partModel.getArticleNumber());
                    part.setPartStatus(partModel.getActivityStatusId());
                    part.setServiceKit(partModel.isServiceKit());
                    part.setAdvisoryTechnicalService(partModel.isAdvisoryTechnicalService());
                    part.setAdvisoryContractService(partModel.isAdvisoryContractService());
                    part.setDigitalService(partModel.isDigitalService());
                    part.setShortName(partModel.getShortName());
                    partService.update(part);
                   
                }
                else {
                    // A newly created part never produces a notification, since there is no
                    // previous article number to compare against.
                    part = new Part(NumericUtils.getLong(partModel.getId()), NumericUtils
                        .getLong(partModel.getTranslationKeyId()), partModel.getArticleNumber(), 0, partModel
                        .getActivityStatusId(), partModel.isServiceKit(), partModel.isAdvisoryTechnicalService(),
                            partModel.isAdvisoryContractService(), partModel.isDigitalService(),
                            partModel.getShortName());
                    partService.create(part);
                }
                
                // Runs for both updated and newly created parts. The part must already be stored
                // by this point, because its id keys the child rows.
                processPartsParts(partModel, part);
            }
        }
    }

    /**
     * Replaces the whole child list of one part with the list from the response. An empty list
     * leaves the part with no children.
     */
    private void processPartsParts(PartRestModel partModel, Part part)
    throws ServiceException {

        // Deleting first keeps a repeated sync from duplicating child rows. Children of other
        // parts are untouched.
        partPartService.deleteChildren(part.getPartId());
        for (PartPartRestModel pp : partModel.getChildPartList()) {
            PartPart newPP = new PartPart();
            newPP.setParentPartId((long) pp.getParentPartId().intValue());
            newPP.setChildPartId((long) pp.getChildPartId().intValue());
            newPP.setQuantity(pp.getQuantity());
            partPartService.create(newPP);
        }
    }
}
