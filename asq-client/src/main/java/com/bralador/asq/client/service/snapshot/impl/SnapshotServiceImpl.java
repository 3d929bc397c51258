/*
 * Stores a point-in-time copy of a quotation, with its header fields and child lists, in a set of
 * snapshot tables, and later rebuilds in-memory quotations from those rows. Writing takes two
 * calls in order. insertSnapshotFromQuotation inserts the header row and returns its generated id,
 * or null on failure. insertSnapshotDataFromQuotation then hands each child list to its own
 * snapshot service, tagged with that id. Reading starts at fillQuotationWithSnapshotData, which
 * loads snapshot headers for a quotation id, pairs them with the given quotations by position,
 * copies header fields and re-adds child entries through the quotation's add methods, turning
 * stored ids back into entities through the DAOs. The system id (milking, cooling or feeding key)
 * and whether the model is a VMS model decide which child data is written or read back; the
 * remaining public methods reset sequences, delete rows child tables first, and update a transfer
 * id.
 */
package com.bralador.asq.client.service.snapshot.impl;

import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.DetergentUsageTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.MeasurementUnitService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.service.snapshot.SnapshotAdditionalArticleService;
import com.bralador.asq.client.service.snapshot.SnapshotAdvisoryContractParameterService;
import com.bralador.asq.client.service.snapshot.SnapshotAssetService;
import com.bralador.asq.client.service.snapshot.SnapshotAssetVmsInstanceService;
import com.bralador.asq.client.service.snapshot.SnapshotDetergentService;
import com.bralador.asq.client.service.snapshot.SnapshotDiscountsInterestService;
import com.bralador.asq.client.service.snapshot.SnapshotDosageService;
import com.bralador.asq.client.service.snapshot.SnapshotGroupService;
import com.bralador.asq.client.service.snapshot.SnapshotMaintenanceVisitService;
import com.bralador.asq.client.service.snapshot.SnapshotPartService;
import com.bralador.asq.client.service.snapshot.SnapshotPlantParameterService;
import com.bralador.asq.client.service.snapshot.SnapshotService;
import com.bralador.asq.client.service.snapshot.SnapshotSfcService;
import com.bralador.asq.client.service.snapshot.SnapshotVisitTaskService;
import com.bralador.asq.client.service.snapshot.SnapshotVmsInstanceService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.util.QuotationParameterUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.AppmethodDao;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.ConsumableTypeDao;
import com.bralador.asq.database.dao.CurrencyDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.DetergentDao;
import com.bralador.asq.database.dao.DilutionRateDao;
import com.bralador.asq.database.dao.FrequencyUnitDao;
import com.bralador.asq.database.dao.GroupingDao;
import com.bralador.asq.database.dao.ModelDao;
import com.bralador.asq.database.dao.PartDao;
import com.bralador.asq.database.dao.ServiceTaskDao;
import com.bralador.asq.database.dao.StyleDao;
import com.bralador.asq.database.dao.TypeDao;
import com.bralador.asq.database.dao.jdbc.JdbcSubsystemDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDao;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitType;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationPart;
import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.database.entities.snapshot.SnapshotAdditionalArticle;
import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;
import com.bralador.asq.database.entities.snapshot.SnapshotAsset;
import com.bralador.asq.database.entities.snapshot.SnapshotAssetVmsInstance;
import com.bralador.asq.database.entities.snapshot.SnapshotDetergent;
import com.bralador.asq.database.entities.snapshot.SnapshotDiscountsInterest;
import com.bralador.asq.database.entities.snapshot.SnapshotDosage;
import com.bralador.asq.database.entities.snapshot.SnapshotGroup;
import com.bralador.asq.database.entities.snapshot.SnapshotMaintenanceVisit;
import com.bralador.asq.database.entities.snapshot.SnapshotPart;
import com.bralador.asq.database.entities.snapshot.SnapshotPlantParameter;
import com.bralador.asq.database.entities.snapshot.SnapshotSfc;
import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;
import com.bralador.asq.database.entities.snapshot.SnapshotVmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Copies a quotation and all of its child data into the snapshot tables, and rebuilds quotations
 * from those tables. Every child row is keyed by the snapshot id returned from create.
 */
@Service("snapshotService")
@DependsOn("snapshotDao")
public class SnapshotServiceImpl implements SnapshotService {
    /**
     * Used for debug traces of the arguments of most public and helper methods, and for error logs
     * of every ServiceException that is caught here and not rethrown, so those logs are the only
     * trace of a skipped row or entry.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotServiceImpl.class);

    /**
     * Owns the snapshot header table. insert returns the new id; the finders look rows up by data
     * id, primary key, amendment count or snapshot id; it is also the last table cleared by both
     * delete methods, after all child tables.
     */
    private final SnapshotDao snapshotDao;
    /**
     * Used only by adjustSequence, to recreate the header sequence before the child services
     * adjust theirs.
     */
    private final DatabaseDao databaseDao;

    /**
     * One service per child snapshot table. The write path calls create on them, the fill path
     * reads rows back by snapshot id, and adjustSequence and the delete methods call them in one
     * fixed list.
     */
    private final SnapshotVmsInstanceService snapshotVmsInstanceService;
    /**
     * Besides create, the fill path reads task rows back through getSnapshotDataByVisitId, keyed
     * by the snapshot id together with the snapshot visit id, not by snapshot id alone.
     */
    private final SnapshotVisitTaskService snapshotVisitTaskService;
    /**
     * Its create returns the generated snapshot visit id that task rows are linked to. While
     * filling, it also turns a stored visit type id back into a VisitType.
     */
    private final SnapshotMaintenanceVisitService snapshotMaintenanceVisitService;
    private final SnapshotAssetService snapshotAssetService;
    private final SnapshotAssetVmsInstanceService snapshotAssetVmsInstanceService;
    private final SnapshotDetergentService snapshotDetergentService;
    private final SnapshotDiscountsInterestService snapshotDiscountsInterestService;
    private final SnapshotDosageService snapshotDosageService;
    private final SnapshotGroupService snapshotGroupService;
    private final SnapshotPartService snapshotPartService;
    private final SnapshotAdditionalArticleService snapshotAdditionalArticleService;
    private final SnapshotPlantParameterService snapshotPlantParameterService;
    private final SnapshotSfcService snapshotSfcService;
    private final SnapshotAdvisoryContractParameterService snapshotAdvisoryContractParameterService;

    /**
     * Lookup services used only while filling: groupService resolves the grouping of a snapshot
     * group row, entityTypeService the entity type of an additional article, and sfcService the
     * SFC of a snapshot SFC row. The group and SFC lookups throw ServiceException, which is caught
     * per entry so that only that entry is skipped.
     */
    private final GroupService groupService;
    private final EntityTypeService entityTypeService;
    private final SfcService sfcService;

    /**
     * DAOs that turn ids stored in snapshot rows back into entities while a quotation is rebuilt.
     * The write path uses none of them; it passes whole objects to the snapshot row constructors.
     */
    private final CurrencyDao currencyDao;
    private final ModelDao modelDao;
    private final TypeDao typeDao;
    private final StyleDao styleDao;
    private final DetergentDao detergentDao;
    private final AppmethodDao appmethodDao;
    private final DilutionRateDao dilutionRateDao;
    private final ComponentDao componentDao;
    private final ConsumableDao consumableDao;
    private final PartDao partDao;
    /**
     * Resolves groupings for parts, SFCs and visit tasks. Snapshot group rows go through
     * groupService instead.
     */
    private final GroupingDao groupDao;
    private final FrequencyUnitDao frequencyUnitDao;
    private final ConsumableTypeDao consumableTypeDao;
    private final ServiceTaskDao serviceTaskDao;
    /**
     * Used only to resolve the subsystem of a restored visit task.
     */
    private final JdbcSubsystemDao subsystemDao;

    /**
     * This is the only non-final dependency. fillQuotationWithSnapshotData assigns it before any
     * detergent or asset data is filled.
     */
    private MeasurementUnitService measurementUnitService;

    /**
     * Spring passes all final collaborators through this constructor. The parameter order differs
     * from the field order, so each assignment below matches by name, and a new dependency needs
     * both a parameter and an assignment.
     */
    @Autowired
    public SnapshotServiceImpl(SnapshotAssetService snapshotAssetService,
                               SnapshotDao snapshotDao,
                               DatabaseDao databaseDao,
                               SnapshotAdditionalArticleService snapshotAdditionalArticleService,
                               ModelDao modelDao,
                               DilutionRateDao dilutionRateDao,
                               ConsumableDao consumableDao,
                               GroupService groupService,
                               SnapshotVmsInstanceService snapshotVmsInstanceService,
                               SnapshotVisitTaskService snapshotVisitTaskService,
                               SnapshotMaintenanceVisitService snapshotMaintenanceVisitService,
                               SnapshotAssetVmsInstanceService snapshotAssetVmsInstanceService,
                               GroupingDao groupDao,
                               JdbcSubsystemDao subsystemDao,
                               SnapshotSfcService snapshotSfcService,
                               CurrencyDao currencyDao,
                               SnapshotDetergentService snapshotDetergentService,
                               SfcService sfcService,
                               TypeDao typeDao,
                               DetergentDao detergentDao,
                               FrequencyUnitDao frequencyUnitDao,
                               SnapshotDiscountsInterestService snapshotDiscountsInterestService,
                               AppmethodDao appmethodDao,
                               SnapshotPlantParameterService snapshotPlantParameterService,
                               ComponentDao componentDao,
                               ConsumableTypeDao consumableTypeDao,
                               ServiceTaskDao serviceTaskDao,
                               EntityTypeService entityTypeService,
                               SnapshotPartService snapshotPartService,
                               SnapshotDosageService snapshotDosageService,
                               StyleDao styleDao,
                               PartDao partDao,
                               SnapshotGroupService snapshotGroupService,
                               SnapshotAdvisoryContractParameterService snapshotAdvisoryContractParameterService) {
        // Assignments only, with no null checks, so a missing collaborator surfaces only when the
        // method that uses it runs.
        this.snapshotAssetService = snapshotAssetService;
        this.snapshotDao = snapshotDao;
        this.databaseDao = databaseDao;
        this.snapshotAdditionalArticleService = snapshotAdditionalArticleService;
        this.modelDao = modelDao;
        this.dilutionRateDao = dilutionRateDao;
        this.consumableDao = consumableDao;
        this.groupService = groupService;
        this.snapshotVmsInstanceService = snapshotVmsInstanceService;
        this.snapshotVisitTaskService = snapshotVisitTaskService;
        this.snapshotMaintenanceVisitService = snapshotMaintenanceVisitService;
        this.snapshotAssetVmsInstanceService = snapshotAssetVmsInstanceService;
        this.groupDao = groupDao;
        this.subsystemDao = subsystemDao;
        this.snapshotSfcService = snapshotSfcService;
        this.currencyDao = currencyDao;
        this.snapshotDetergentService = snapshotDetergentService;
        this.sfcService = sfcService;
        this.typeDao = typeDao;
        this.detergentDao = detergentDao;
        this.frequencyUnitDao = frequencyUnitDao;
        this.snapshotDiscountsInterestService = snapshotDiscountsInterestService;
        this.appmethodDao = appmethodDao;
        this.snapshotPlantParameterService = snapshotPlantParameterService;
        this.componentDao = componentDao;
        this.consumableTypeDao = consumableTypeDao;
        this.serviceTaskDao = serviceTaskDao;
        this.entityTypeService = entityTypeService;
        this.snapshotPartService = snapshotPartService;
        this.snapshotDosageService = snapshotDosageService;
        this.styleDao = styleDao;
        this.partDao = partDao;
        this.snapshotGroupService = snapshotGroupService;
        this.snapshotAdvisoryContractParameterService = snapshotAdvisoryContractParameterService;
    }

    /**
     * insertSnapshotFromQuotation calls this and turns the ServiceException thrown here into a
     * null id, so through that path the caller only ever sees an id or null.
     */
    @Override
    public Long create(Snapshot record) throws ServiceException {
        LOGGER.debug("calling create({})", record);
        try {
            // Returns the id produced by the insert; any exception is wrapped together with the
            // record.
            return snapshotDao.insert(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    /**
     * Unlike most public methods here, nothing is wrapped or caught, so a runtime exception from
     * one call stops the later sequences, including child services further down the list, from
     * being adjusted.
     */
    @Override
    public void adjustSequence() {
        // The snapshot sequence is recreated to start at 1000000000, and then each child service
        // adjusts its own sequence. A new child snapshot table needs its service added to this
        // list.
        databaseDao.recreateSequence(SequenceEnum.SNAPSHOT.getSequenceName(), 1000000000L);
        // The child services follow the same order as in deleteAllRecords and deleteByCustomer; a
        // new child table needs a line in all three lists.
        snapshotVmsInstanceService.adjustSequence();
        snapshotVisitTaskService.adjustSequence();
        snapshotMaintenanceVisitService.adjustSequence();
        snapshotAssetService.adjustSequence();
        snapshotAssetVmsInstanceService.adjustSequence();
        snapshotDetergentService.adjustSequence();
        snapshotDiscountsInterestService.adjustSequence();
        snapshotDosageService.adjustSequence();
        snapshotGroupService.adjustSequence();
        snapshotPartService.adjustSequence();
        snapshotAdditionalArticleService.adjustSequence();
        snapshotPlantParameterService.adjustSequence();
        snapshotSfcService.adjustSequence();
        snapshotAdvisoryContractParameterService.adjustSequence();
    }

    /**
     * Lookup by data id. A failure of any kind is rethrown as ServiceException built with dataId,
     * so the caller gets a checked exception even for runtime errors from the DAO.
     */
    @Override
    public List<Snapshot> getSnapshotData(Long dataId) throws ServiceException {
        LOGGER.debug("calling getSnapshotData(id: {})", dataId);
        try {
            return snapshotDao.findByDataId(dataId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, dataId);
        }
    }

    /**
     * Unfiltered read of the snapshot header table; no child rows are loaded, so the results carry
     * header data only.
     */
    @Override
    public List<Snapshot> getSnapshotData() throws ServiceException {
        LOGGER.debug("calling getSnapshotData()");
        try {
            return snapshotDao.getAllRecords();
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    /**
     * Looks up by primary key but still returns a list, unlike getSnapshotDataById, which returns
     * one Snapshot for an id.
     */
    @Override
    public List<Snapshot> getSnapshotDataByPk(Long id) throws ServiceException {
        LOGGER.debug("calling getSnapshotDataByPk(id: {})", id);
        try {
            return snapshotDao.findByDataPk(id);
        } catch (Exception exception) {
            // Unlike the other readers, the wrapped exception here does not carry the id.
            throw ExceptionFactory.createServiceException(exception);
        }
    }

    /**
     * The fill path's source of snapshots. appendicesContract is passed straight to the DAO query,
     * and the order of the returned list decides which quotation each snapshot fills, since
     * pairing is by index.
     */
    @Override
    public List<Snapshot> getSnapshotDataByAmendmentCount(Long dataId, boolean appendicesContract) throws ServiceException {
        LOGGER.debug("calling getSnapshotData(id: {}, appendicesContract: {})", dataId, appendicesContract);
        try {
            return snapshotDao.findByDataIdByAmendmentCount(dataId, appendicesContract);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, dataId);
        }
    }

    /**
     * Single-row lookup by snapshot id; whatever the DAO returns for an unknown id is passed
     * through unchanged.
     */
    @Override
    public Snapshot getSnapshotDataById(Long dataId) throws ServiceException {
        LOGGER.debug("calling getSnapshotData(id: {})", dataId);
        try {
            return snapshotDao.findById(dataId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, dataId);
        }
    }

    /**
     * First of the two write steps. The Snapshot constructor builds the header row from the
     * quotation, and the id returned here is the key that every child insert in
     * insertSnapshotDataFromQuotation uses.
     */
    @Override
    public Long insertSnapshotFromQuotation(Quotation quotation) {
        LOGGER.debug("calling insertSnapshotFromQuotation({})", quotation);
        try {
            // On failure this returns null instead of throwing, so callers must check the id
            // before passing it to insertSnapshotDataFromQuotation.
            Snapshot snapshot = new Snapshot(quotation);
            return create(snapshot);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
        // Reached only when the insert failed and the error has been logged.
        return null;
    }

    /**
     * Insert in the database the quotation data relevant according to its type and/or installed system.
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void insertSnapshotDataFromQuotation(Long snapshotId, QuotationModel quotationModel) {
        // This runs in one transaction of at most 1800 seconds, rolled back only for a
        // ServiceException. Every insert helper below catches ServiceException itself and only
        // logs it, so a failed child row is skipped and the remaining rows are still written. The
        // stored quotation must have a non-null system, because getSystemId is called on it
        // without a check.
        final Quotation quotation = quotationModel.getStoredQuotation();
        // VMS instance and asset-VMS instance rows are written only for a milking system. The
        // plant parameter row below is written for every system.
        if (Utils.isInstanceKeyFound("System Milking", quotation.getSystem().getSystemId())) {
            // Both lists come from the stored quotation and are streamed without a null check, so
            // each must be non-null; an empty list writes no rows and is not an error.
            insertSnapshotVmsInstanceData(snapshotId, quotation.getVmsInstanceList());
            insertSnapshotAssetVmsInstanceData(snapshotId, quotation.getAssetVmsInstanceList());
        }
        // The plant parameter row is built from the whole QuotationModel rather than from the
        // stored quotation. On reading, a snapshot with no plant parameter row gets no child data
        // back, so a failed insert here leaves the other child rows of this snapshot unread.
        insertSnapshotPlantParameterData(new SnapshotPlantParameter(quotationModel, snapshotId));

        // These lists are written for every system type and are also streamed without null checks.
        // Each helper catches its own insert failures, so a failure in one list does not stop the
        // lists after it.
        insertSnapshotAssetData(snapshotId, quotation.getAssetList());
        // Detergent rows are written for every system, but the fill path reads them back only for
        // milking or cooling systems.
        insertSnapshotDetergentData(snapshotId, quotation.getQuotationDetergentList());
        insertSnapshotDiscountsInterestData(snapshotId, quotation.getDiscountList());
        // Dosage rows follow the same rule as detergents: written for every system, read back only
        // for milking or cooling.
        insertSnapshotDosageData(snapshotId, quotation.getDosageList());
        // On reading, only the grouping id, the part, consumable and services sums, and the
        // force-requested-interval flag are taken from these rows; the grouping itself is looked
        // up again.
        insertSnapshotGroupData(snapshotId, quotation.getQuotationGroupList());
        insertSnapshotAdditionalArticleData(snapshotId, quotation.getAdditionalArticleList());
        // Part rows keep the part, group and component ids plus the asset ordnum; the fill path
        // resolves the entities again through the DAOs and attaches the part by that ordnum.
        insertSnapshotPartData(snapshotId, quotation.getQuotationPartList());
        insertSnapshotSfcData(snapshotId, quotation.getQuotationSfcList());
        // Visits are written last, and each visit's tasks are written right after it, so a visit's
        // task rows never exist without its visit row.
        insertSnapshotVisitData(snapshotId, quotation.getVisitList());

        // Read once and null-checked because, unlike the lists above, this child is a single
        // optional object, not a collection.
        final QuotationAdvisoryContractParameter advisoryContractParameter =
                quotation.getQuotationAdvisoryContractParameter();
        // The advisory contract parameter is optional and produces at most one row. On reading, it
        // is only restored for a milking system.
        if (advisoryContractParameter != null) {
            insertSnapshotAdvisoryContractParameterData(snapshotId, advisoryContractParameter);
        }
    }

    /**
     * Builds one snapshot row per VMS instance, tagged with snapshotId, and inserts them one by
     * one through the single-row overload below, in list order.
     */
    private void insertSnapshotVmsInstanceData(Long snapshotId, List<VmsInstance> vmsInstances) {
        vmsInstances.stream().map(vmsInstance -> new SnapshotVmsInstance(vmsInstance, snapshotId))
                .forEach(this::insertSnapshotVmsInstanceData);
    }

    /**
     * A failed insert is logged and skipped, and the next instance is still written. The same
     * pattern applies to every single-row insert helper in this class.
     */
    private void insertSnapshotVmsInstanceData(SnapshotVmsInstance snapshotVmsInstance) {
        LOGGER.debug("calling insertSnapshotVmsInstanceData({})", snapshotVmsInstance);
        try {
            snapshotVmsInstanceService.create(snapshotVmsInstance);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Visits are handled one at a time: an accepted visit is inserted and its filtered tasks are
     * written before the next visit starts.
     */
    private void insertSnapshotVisitData(Long snapshotId, List<Visit> visits) {
        // Null visits and visits without a visit type are skipped, together with all of their
        // tasks.
        visits.stream().filter(this::filteredVisit)
                .forEach(visit -> insertSnapshotVisitData(new SnapshotMaintenanceVisit(visit, snapshotId),
                        visit.getTaskList()));
    }

    /**
     * visitTasks comes from Visit.getTaskList and is streamed without a null check. A
     * ServiceException from the visit insert is logged here; a failed task insert is caught one
     * level lower, per task, and does not affect its siblings.
     */
    private void insertSnapshotVisitData(SnapshotMaintenanceVisit snapshotMaintenanceVisit, List<VisitTask> visitTasks) {
        LOGGER.debug("calling insertSnapshotVisitData({})", snapshotMaintenanceVisit);
        try {
            final Long snapshotVisitId = snapshotMaintenanceVisitService.create(snapshotMaintenanceVisit);
            // Task rows are written only after their visit row, and only if that insert returned
            // an id, because each task row carries the generated snapshot visit id. A failed visit
            // insert therefore drops all of its tasks as well.
            if (snapshotVisitId != null) {
                // Tasks are tagged with the snapshot id held by the visit row and with the visit
                // id just generated; the fill path later looks them up by that same pair.
                insertSnapshotVisitTaskData(snapshotMaintenanceVisit.getSnapshotId(), snapshotVisitId, visitTasks);
            }
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Filters first, then builds one row per kept task that carries both the snapshot id and the
     * parent snapshot visit id.
     */
    private void insertSnapshotVisitTaskData(Long snapshotId, Long snapshotVisitId, List<VisitTask> visitTasks) {
        visitTasks.stream().filter(this::filteredVisitTask)
                .map(visitTask -> new SnapshotVisitTask(visitTask, snapshotId, snapshotVisitId))
                .forEach(this::insertSnapshotVisitTaskData);
    }

    /**
     * Turns the single optional advisory parameter into one snapshot row; it is only reached when
     * the stored quotation holds a parameter.
     */
    private void insertSnapshotAdvisoryContractParameterData(Long snapshotId,
                                                             QuotationAdvisoryContractParameter quotationAdvisoryContractParameter) {
        SnapshotAdvisoryContractParameter snapshotAdvisoryContractParameter =
                new SnapshotAdvisoryContractParameter(quotationAdvisoryContractParameter, snapshotId);
        insertSnapshotAdvisoryContractParameterData(snapshotAdvisoryContractParameter);
    }

    private void insertSnapshotAdvisoryContractParameterData(SnapshotAdvisoryContractParameter snapshotAdvisoryContractParameter) {
        LOGGER.debug("calling insertSnapshotAdvisoryContractParameterData({})", snapshotAdvisoryContractParameter);
        try {
            snapshotAdvisoryContractParameterService.create(snapshotAdvisoryContractParameter);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * A visit is snapshotted only if it is non-null and has a visit type.
     */
    private boolean filteredVisit(Visit visit) {
        return visit != null && visit.getVisitType() != null;
    }


    /**
     * Unlike filteredVisit, this does not test the task for null, so the task list must not hold
     * null entries. A task that is not done and has an empty comment is dropped; a done task with
     * no comment is kept.
     */
    private boolean filteredVisitTask(VisitTask visitTask) {
        // Only tasks that are done or carry a non-empty comment are snapshotted. Open tasks
        // without comments are dropped, so they never come back when the quotation is rebuilt from
        // this snapshot.
        return visitTask.isDone() || !StringUtils.isEmpty(visitTask.getComments());
    }

    private void insertSnapshotVisitTaskData(SnapshotVisitTask snapshotVisitTask) {
        LOGGER.debug("calling insertSnapshotVisitTaskData({})", snapshotVisitTask);
        try {
            snapshotVisitTaskService.create(snapshotVisitTask);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Assets are written without filtering, one row each. The stored ordnum and parent ordnum let
     * the fill path rebuild the parent link and the asset links of dosages, parts, SFCs and visits
     * by ordnum instead of by database id.
     */
    private void insertSnapshotAssetData(Long snapshotId, List<Asset> assets) {
        assets.stream().map(asset -> new SnapshotAsset(asset, snapshotId))
                .forEach(this::insertSnapshotAssetData);
    }

    private void insertSnapshotAssetData(SnapshotAsset snapshotAsset) {
        LOGGER.debug("calling insertSnapshotAssetData({})", snapshotAsset);
        try {
            snapshotAssetService.create(snapshotAsset);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Link rows between assets and VMS instances. They are written for any milking system but read
     * back only when the model is a VMS model.
     */
    private void insertSnapshotAssetVmsInstanceData(Long snapshotId, List<AssetVmsInstance> assetVmsInstances) {
        assetVmsInstances.stream()
                .map(assetVmsInstance -> new SnapshotAssetVmsInstance(assetVmsInstance, snapshotId))
                .forEach(this::insertSnapshotAssetVmsInstanceData);
    }

    private void insertSnapshotAssetVmsInstanceData(SnapshotAssetVmsInstance snapshotAssetVmsInstance) {
        LOGGER.debug("calling insertSnapshotAssetVmsInstanceData({})", snapshotAssetVmsInstance);
        try {
            snapshotAssetVmsInstanceService.create(snapshotAssetVmsInstance);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * One row per quotation detergent. The fill path resolves the detergent, application method,
     * dilution rate and user measurement unit again from the stored ids.
     */
    private void insertSnapshotDetergentData(Long snapshotId, List<QuotationDetergent> quotationDetergents) {
        quotationDetergents.stream()
                .map(quotationDetergent -> new SnapshotDetergent(quotationDetergent, snapshotId))
                .forEach(this::insertSnapshotDetergentData);
    }

    private void insertSnapshotDetergentData(SnapshotDetergent snapshotDetergent) {
        LOGGER.debug("calling insertSnapshotDetergentData({})", snapshotDetergent);
        try {
            snapshotDetergentService.create(snapshotDetergent);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Discount and interest entries are copied without filtering and come back as new entries on
     * the rebuilt quotation.
     */
    private void insertSnapshotDiscountsInterestData(Long snapshotId, List<DiscountInterest> discountInterests) {
        discountInterests.stream()
                .map(discountInterest -> new SnapshotDiscountsInterest(discountInterest, snapshotId))
                .forEach(this::insertSnapshotDiscountsInterestData);
    }

    private void insertSnapshotDiscountsInterestData(SnapshotDiscountsInterest snapshotDiscountsInterest) {
        LOGGER.debug("calling insertSnapshotDiscountsInterestData({})", snapshotDiscountsInterest);
        try {
            snapshotDiscountsInterestService.create(snapshotDiscountsInterest);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Each dosage row keeps its asset ordnum and subsystem id, which the fill path copies back
     * unchanged.
     */
    private void insertSnapshotDosageData(Long snapshotId, List<Dosage> dosages) {
        dosages.stream()
                .map(dosage -> new SnapshotDosage(dosage, snapshotId))
                .forEach(this::insertSnapshotDosageData);
    }

    private void insertSnapshotDosageData(SnapshotDosage snapshotDosage) {
        LOGGER.debug("calling insertSnapshotDosageData({})", snapshotDosage);
        try {
            snapshotDosageService.create(snapshotDosage);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Groups are written without filtering; on reading, a row whose grouping no longer resolves
     * produces no group.
     */
    private void insertSnapshotGroupData(Long snapshotId, List<QuotationGroup> quotationGroups) {
        quotationGroups.stream().map(quotationGroup -> new SnapshotGroup(quotationGroup, snapshotId))
                .forEach(this::insertSnapshotGroupData);
    }

    private void insertSnapshotGroupData(SnapshotGroup snapshotGroup) {
        LOGGER.debug("calling insertSnapshotGroupData({})", snapshotGroup);
        try {
            snapshotGroupService.create(snapshotGroup);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Articles are written unconditionally. On reading, the entity type and delivery date are
     * restored only when the stored entity type id is present.
     */
    private void insertSnapshotAdditionalArticleData(Long snapshotId, List<AdditionalArticle> additionalArticles) {
        additionalArticles.stream()
                .map(additionalArticle -> new SnapshotAdditionalArticle(additionalArticle, snapshotId))
                .forEach(this::insertSnapshotAdditionalArticleData);
    }

    private void insertSnapshotAdditionalArticleData(SnapshotAdditionalArticle snapshotAdditionalArticle) {
        LOGGER.debug("calling insertSnapshotAdditionalArticleData({})", snapshotAdditionalArticle);
        try {
            snapshotAdditionalArticleService.create(snapshotAdditionalArticle);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Takes a prebuilt row because the plant parameter is built from the QuotationModel and does
     * not come from a list on the quotation.
     */
    private void insertSnapshotPlantParameterData(SnapshotPlantParameter snapshotPlantParameter) {
        LOGGER.debug("calling insertSnapshotAdditionalArticleData({})", snapshotPlantParameter);
        try {
            snapshotPlantParameterService.create(snapshotPlantParameter);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Parts are written without filtering, one row per quotation part.
     */
    private void insertSnapshotPartData(Long snapshotId, List<QuotationPart> quotationParts) {
        quotationParts.stream().map(quotationPart -> new SnapshotPart(quotationPart, snapshotId))
                .forEach(this::insertSnapshotPartData);
    }

    private void insertSnapshotPartData(SnapshotPart snapshotPart) {
        LOGGER.debug("calling insertSnapshotPartData({})", snapshotPart);
        try {
            snapshotPartService.create(snapshotPart);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * SFC rows store the SFC id and group id. On reading, the SFC is resolved again through
     * sfcService and the group through groupDao.
     */
    private void insertSnapshotSfcData(Long snapshotId, List<QuotationSfc> quotationSfcs) {
        quotationSfcs.stream()
                .map(quotationSfc -> new SnapshotSfc(quotationSfc, snapshotId))
                .forEach(this::insertSnapshotSfcData);
    }

    private void insertSnapshotSfcData(SnapshotSfc snapshotSfc) {
        LOGGER.debug("calling insertSnapshotSfcData({})", snapshotSfc);
        try {
            snapshotSfcService.create(snapshotSfc);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Fill a quotation loaded from snapshot relevant data according to its type and/or installed system.
     */
    @Override
    @Transactional(timeout = 1800, rollbackFor = ServiceException.class)
    public void fillQuotationWithSnapshotData(Long quotationId, List<Quotation> quotations, boolean appendicesContract) throws ServiceException {
        // This field is replaced on every call. The detergent and asset fill steps read it, so
        // they only work after this method has assigned it, and the bean holds one shared instance
        // between calls.
        measurementUnitService = new MeasurementUnitService();
        // A failure of this lookup propagates as ServiceException, for which the transaction rolls
        // back. Failures while filling a single quotation are caught in the private overload and
        // do not stop the quotations after it.
        final List<Snapshot> snapshots = getSnapshotDataByAmendmentCount(quotationId, appendicesContract);
        // Quotations and snapshots are paired by position: quotation i is filled from snapshot i.
        // The snapshot list must be at least as long as the quotation list and sorted to match it,
        // or get(idx) throws IndexOutOfBoundsException. Extra snapshots beyond the quotation count
        // are ignored.
        IntStream.range(0, quotations.size())
                .forEach(idx -> fillQuotationWithSnapshotData(quotations.get(idx), snapshots.get(idx)));
    }

    /**
     * Fills one quotation from one snapshot header. Header fields are copied first, then the plant
     * parameter row decides whether any child data is loaded. A ServiceException from any child
     * lookup ends the rest of this quotation only; entries already added stay on it and the caller
     * is not told.
     */
    private void fillQuotationWithSnapshotData(Quotation quotation, Snapshot snapshot) {
        LOGGER.debug("found snapshot: {}", snapshot);
        try {
            fillWithSnapshotData(quotation, snapshot);
            final Long snapshotId = snapshot.getId();
            SnapshotPlantParameter snapshotPlantParameter = snapshotPlantParameterService.getSnapshotPlantParameter(snapshotId);
            // With no plant parameter row, filling stops here. VMS, detergent, dosage, group,
            // asset, article, part, SFC, discount and visit data are then all skipped, and the
            // quotation keeps only the header fields copied just above.
            if (snapshotPlantParameter == null) {
                return;
            }
            LOGGER.debug("found snapshotPlantParameter: {}", snapshotPlantParameter);
            // Must run after fillWithSnapshotData, because its VMS check reads the model that the
            // header copy may have just replaced.
            fillQuotationWithSnapshotPlantParameterData(quotation, snapshotPlantParameter);

            // VMS instance data is written for any milking system, but it is only read back when
            // the model is a VMS model. For other milking models those rows stay in the database
            // and are ignored.
            if (isVoluntary(quotation.getModel())) {
                // VMS instances are added before the asset links that refer to them by ordnum, so
                // the instances are already on the quotation when the links arrive.
                final List<SnapshotVmsInstance> snapshotVmsInstances = snapshotVmsInstanceService.getSnapshotData(snapshotId);
                snapshotVmsInstances.forEach(snapshotVmsInstance ->
                        fillQuotationWithSnapshotVmsInstanceData(quotation, snapshotVmsInstance));

                final List<SnapshotAssetVmsInstance> snapshotAssetVmsInstances = snapshotAssetVmsInstanceService.getSnapshotData(snapshotId);
                snapshotAssetVmsInstances.forEach(snapshotAssetVmsInstance ->
                        fillQuotationWithSnapshotAssetVmsInstanceData(quotation, snapshotAssetVmsInstance));
            }

            // When the quotation has no system this is 0L, so the milking and cooling key checks
            // below are given 0 instead of null.
            Long quotationSystemId = getQuotationSystemId(quotation);
            // Example: a cooling system id matches the second key only, so detergents and dosages
            // are read but the milking-only advisory parameter below is skipped. A quotation with
            // no system gives 0L, which is not expected to match either key, so both blocks are
            // skipped.
            if (Utils.isInstanceKeyFound("System Milking", quotationSystemId) || Utils.isInstanceKeyFound("System Cooling", quotationSystemId)) {
                final List<SnapshotDetergent> snapshotDetergents = snapshotDetergentService.getSnapshotData(snapshotId);
                snapshotDetergents.forEach(snapshotDetergent ->
                        fillQuotationWithSnapshotDetergentData(quotation, snapshotDetergent));

                final List<SnapshotDosage> snapshotDosages = snapshotDosageService.getSnapshotData(snapshotId);
                snapshotDosages.forEach(snapshotDosage ->
                        fillQuotationWithSnapshotDosageData(quotation, snapshotDosage));
            }

            if (Utils.isInstanceKeyFound("System Milking", quotationSystemId)) {
                final List<SnapshotAdvisoryContractParameter> snapshotAdvisoryContractParameters =
                        snapshotAdvisoryContractParameterService.getSnapshotData(snapshotId);
                // Only the first advisory contract parameter row is used; any further rows are
                // ignored.
                if (!snapshotAdvisoryContractParameters.isEmpty()) {
                    fillQuotationWithSnapshotAdvisoryContractParameterData(quotation,
                            snapshotAdvisoryContractParameters.getFirst());
                }
            }

            // Groups, assets, articles, parts, SFCs, discounts and visits are read for every
            // system type, in this order, after the system-specific data above.
            final List<SnapshotGroup> snapshotGroups = snapshotGroupService.getSnapshotData(snapshotId);
            snapshotGroups.forEach(snapshotGroup -> fillQuotationWithSnapshotGroupData(quotation, snapshotGroup));

            // The asset fill resolves components, consumables and consumable types through the
            // DAOs and reads measurement units through the measurementUnitService field set by the
            // public method.
            final List<SnapshotAsset> snapshotAssets = snapshotAssetService.getSnapshotData(snapshotId);
            snapshotAssets.forEach(snapshotAsset -> fillQuotationWithSnapshotAssetData(quotation, snapshotAsset));

            final List<SnapshotAdditionalArticle> snapshotAdditionalArticles =
                    snapshotAdditionalArticleService.getSnapshotData(snapshotId);
            snapshotAdditionalArticles.forEach(snapshotAdditionalArticle ->
                    fillQuotationWithSnapshotAdditionalArticleData(quotation, snapshotAdditionalArticle));

            final List<SnapshotPart> snapshotParts = snapshotPartService.getSnapshotData(snapshotId);
            snapshotParts.forEach(snapshotPart -> fillQuotationWithSnapshotPartData(quotation, snapshotPart));

            final List<SnapshotSfc> snapshotSfcs = snapshotSfcService.getSnapshotData(snapshotId);
            snapshotSfcs.forEach(snapshotSfc -> fillQuotationWithSnapshotSfcData(quotation, snapshotSfc));

            final List<SnapshotDiscountsInterest> snapshotDiscountsInterests =
                    snapshotDiscountsInterestService.getSnapshotData(snapshotId);
            snapshotDiscountsInterests.forEach(snapshotDiscountsInterest ->
                    fillQuotationWithSnapshotDiscountsInterestData(quotation, snapshotDiscountsInterest));

            // Visits come last. Each restored visit loads its own tasks by the pair of snapshot id
            // and snapshot visit id.
            final List<SnapshotMaintenanceVisit> snapshotMaintenanceVisits =
                    snapshotMaintenanceVisitService.getSnapshotData(snapshotId);
            snapshotMaintenanceVisits.forEach(snapshotMaintenanceVisit ->
                    fillQuotationWithSnapshotMaintenanceVisitData(quotation, snapshotMaintenanceVisit));
        } catch (ServiceException exception) {
            // Only the message and stack trace are logged. The partly filled quotation is left as
            // it is, and the next quotation in the caller's loop is still filled.
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Copies the header fields of the snapshot onto the quotation. Style, type and model are
     * replaced only when the snapshot holds an id and the lookup finds it; otherwise the quotation
     * keeps its current value.
     */
    private void fillWithSnapshotData(Quotation quotation, Snapshot snapshot) {
        // The name is copied as stored, without a null check, so it replaces whatever name the
        // quotation had before.
        quotation.setQuotationName(snapshot.getName());

        final Long styleId = snapshot.getStyleId();
        if (styleId != null) {
            QuotationStyle style = styleDao.findById(styleId);
            if (style != null) {
                quotation.setStyle(style);
            }
        }

        final Long typeId = snapshot.getTypeId();
        if (typeId != null) {
            QuotationType type = typeDao.findById(typeId);
            if (type != null) {
                quotation.setType(type);
            }
        }

        final Long modelId = snapshot.getModelId();
        if (modelId != null) {
            Model model = modelDao.findById(modelId);
            if (model != null) {
                quotation.setModel(model);
            }
        }

        // Contract start and end dates are passed through as they are, while the other dates below
        // go through safeCopyOfDate.
        quotation.setQuotationContractStartDate(snapshot.getContractStartDate());
        quotation.setQuotationContractEndDate(snapshot.getContractEndDate());
        quotation.setQuotationPlantInstallationDate(TemporalUtils.safeCopyOfDate(snapshot.getPlantInstallationDate()));
        quotation.setQuotationAgreedFirstServiceDate(TemporalUtils.safeCopyOfDate(snapshot.getAgreedFirstServiceDate()));
        quotation.setQuotationLastKnownServiceDate(TemporalUtils.safeCopyOfDate(snapshot.getLastKnownServiceDate()));
        // Labor sum, discounts, billing frequency and payment term are copied as stored; nothing
        // is recalculated here.
        quotation.setQuotationLaborSum(snapshot.getLaborSum());
        quotation.setQuotationPartDiscount(snapshot.getPartDiscount());
        quotation.setQuotationConsumableDiscount(snapshot.getConsumableDiscount());
        quotation.setQuotationLaborDiscount(snapshot.getLaborDiscount());
        quotation.setQuotationBillingFrequency(snapshot.getBillingFrequency());
        quotation.setQuotationPaymentTerm(snapshot.getPaymentTerm());
        quotation.setQuotationContractSigned(snapshot.isContractSigned());
        quotation.setQuotationContractSignDate(TemporalUtils.safeCopyOfDate(snapshot.getContractSignDate()));
        quotation.setQuotationYieldPerCow(snapshot.getYieldPerCow());
        quotation.setAdditionalLaborFee(snapshot.getAdditionalLaborFee());

        // The display flags for the three discount kinds are restored separately from the discount
        // values copied above.
        quotation.setShowPartDiscount(snapshot.isShowPartDiscount());
        quotation.setShowConsumableDiscount(snapshot.isShowConsumableDiscount());
        quotation.setShowLaborDiscount(snapshot.isShowLaborDiscount());
        quotation.setInstallationType(snapshot.getInstallationType());
        quotation.setQuotationTotalSum(snapshot.getQuotationTotalSum());

        // Labor type and interest frequency are copied as stored; the delivery and downtime dates
        // go through safeCopyOfDate like the other dates.
        quotation.setLaborType(snapshot.getLaborType());
        quotation.setFirstDeliveryDate(TemporalUtils.safeCopyOfDate(snapshot.getFirstDeliveryDate()));
        quotation.setDowntimeFromDate(TemporalUtils.safeCopyOfDate(snapshot.getDowntimeFromDate()));
        quotation.setDowntimeMaintenanceDate(TemporalUtils.safeCopyOfDate(snapshot.getDowntimeMaintenanceDate()));
        quotation.setDowntimeConsumableDeliveryDate(TemporalUtils.safeCopyOfDate(snapshot.getDowntimeConsumableDeliveryDate()));
        quotation.setInterestApplicationFrequency(snapshot.getInterestApplicationFrequency());

        // Labor travel values, support contract data and the three dealer flags are copied as
        // stored.
        quotation.setQuotationLaborMileage(snapshot.getLaborMileage());
        quotation.setQuotationLaborTravelCost(snapshot.getLaborTravelCost());
        quotation.setQuotationLaborTravelDistance(snapshot.getLaborTravelDistance());
        quotation.setSupportContractTypeId(snapshot.getSupportContractTypeId());
        quotation.setYearlySupportFee(snapshot.getYearlySupportFee());
        quotation.setPartDealerFlag(snapshot.isPartDealerFlag());
        quotation.setConsumableDealerFlag(snapshot.isConsumableDealerFlag());
        quotation.setLaborDealerFlag(snapshot.isLaborDealerFlag());
        quotation.setQuotationCompleteDelivery(snapshot.getCompleteDelivery());
        quotation.setRunningHours(snapshot.getRunningHours());
        // The amendment count and latest amendment date come from this snapshot, so the rebuilt
        // quotation shows the amendment state held in the snapshot, not the current one.
        quotation.setAmendmentCount(snapshot.getAmendmentCount());
        quotation.setLatestAmendmentDate(TemporalUtils.safeCopyOfDate(snapshot.getLatestAmendmentDate()));
        quotation.setPreWcf(snapshot.isPreWcf());
        quotation.setTransferIncompleteTasks(snapshot.isTransferIncompleteTasks());
        // Supplier id and the two cartridge options close the header copy; none of them is looked
        // up or checked.
        quotation.setUserSupplierId(snapshot.getUserSupplierId());
        quotation.setUseCartridgeSmtKit(snapshot.getUseCartridgeSmtKit());
        quotation.setUseCartridgeDeliveryFirst(snapshot.getUseCartridgeDeliveryFirst());
    }

    /**
     * Pushes the stored plant values into the system's params by key. With no system nothing is
     * filled; otherwise the key sets applied depend on which system keys the system id matches. A
     * ServiceException from the water volume unit lookup escapes to the caller and ends that
     * quotation's fill.
     */
    private void fillQuotationWithSnapshotPlantParameterData(final Quotation quotation,
                                                             final SnapshotPlantParameter snapshotPlantParameter)
            throws ServiceException {
        final QuotationSystem quotationSystem = quotation.getSystem();
        if (quotationSystem != null) {
            // The id and the param collection are read once and shared by the three system checks
            // below.
            final Long quotationSystemId = quotationSystem.getSystemId();
            final Collection<Param> paramList = quotation.getSystem().getParams();
            if (Utils.isInstanceKeyFound("System Milking", quotationSystemId)) {
                // Every param of the system is passed through every fill call with its parameter
                // key. Reordering these calls changes nothing as long as each key is unique.
                for (Param param : paramList) {
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Milking Cows",
                            snapshotPlantParameter.getMilkingCowsNumber());
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Milking Units",
                            snapshotPlantParameter.getMilkingUnitsNumber());
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Milking Sessions",
                            snapshotPlantParameter.getMilkingSessionsNumber());
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Cows Milked In Hour",
                            snapshotPlantParameter.getCowsMilkedInOneHour());
                    QuotationParameterUtils.fillArgumentValue(quotation, param,
                            "Param Number Of Cows Milked At 3rd or 4th Session",
                            snapshotPlantParameter.getCowsMilkedAt34Session());
                    QuotationParameterUtils.fillArgumentValue(quotation, param,
                            "Param Length Of One Cleaning Cycle (hours)",
                            snapshotPlantParameter.getCleaningCycleLength());
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number Of Cleaning Sessions",
                            snapshotPlantParameter.getNumberOfCleaningSessions());
                    QuotationParameterUtils.fillArgumentValue(quotation, param,
                            "Param Frequency Of Visits every ... hours",
                            snapshotPlantParameter.getFrequencyOfVisits());
                    QuotationParameterUtils.fillArgumentValue(quotation, param,
                            "Param Agreed Service Interval every ... days",
                            snapshotPlantParameter.getAgreedServiceIntervalDays());
                    // The agreed first service time param takes the stored start-of-calculation
                    // hours value.
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Agreed First Service Time",
                            snapshotPlantParameter.getStartOfCalcHours());
                    if (snapshotPlantParameter.getWaterVolumeMeasurementUnitId() != null) {
                        // This local instance shadows the field of the same name and is used only
                        // for the water volume unit. A lookup failure here throws
                        // ServiceException, which ends the whole plant parameter fill.
                        MeasurementUnitService measurementUnitService = new MeasurementUnitService();
                        MeasurementUnit paramMeasurementUnit = measurementUnitService.getMeasurementUnit(snapshotPlantParameter.getWaterVolumeMeasurementUnitId());
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cleaning Water volume",
                                snapshotPlantParameter.getCleaningWaterVolume(), paramMeasurementUnit);
                    } else {
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cleaning Water volume",
                                snapshotPlantParameter.getCleaningWaterVolume());
                    }
                    // Water hardness is passed without a unit, unlike the water volume just above.
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Water Hardness",
                            snapshotPlantParameter.getWaterHardness());
                    // Only VMS models get the four params below; other milking models skip them
                    // and keep their current values.
                    if (isVoluntary(quotation.getModel())) {
                        // When a snapshot value is null, the MilkingQuotation defaults are used
                        // instead. Each default goes through intValue before becoming a
                        // BigDecimal, so any fractional part of the default is dropped.
                        if (snapshotPlantParameter.getPumpRunningHours() != null) {
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Pump running hours per day",
                                    snapshotPlantParameter.getPumpRunningHours());
                        } else {
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Pump running hours per day",
                                    BigDecimal.valueOf(MilkingQuotation.VMS_DEFAULT_PUMP_RUNNING_HOURS_PER_DAY.intValue()));
                        }
                        if (snapshotPlantParameter.getCompressorRunningHours() != null) {
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Compressor running hours per year",
                                    snapshotPlantParameter.getCompressorRunningHours());
                        } else {
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param VMS Compressor running hours per year",
                                    BigDecimal.valueOf(MilkingQuotation.VMS_DEFAULT_COMPRESSOR_RUNNING_HOURS_PER_YEAR.intValue()));
                        }
                        if (snapshotPlantParameter.getDailyCleaningSessions() != null) {
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number of Daily Cleaning Sessions",
                                    snapshotPlantParameter.getDailyCleaningSessions());
                        } else {
                            QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Number of Daily Cleaning Sessions",
                                    BigDecimal.valueOf(MilkingQuotation.DEFAULT_DAILY_CLEANING_SESSIONS.intValue()));
                        }
                        // This param has no default branch: the stored ordnum is passed through
                        // NumericUtils.getBigDecimal and filled as that returns it.
                        QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Apply cleaning routine to all VMS",
                                NumericUtils.getBigDecimal(snapshotPlantParameter.getApplyCleaningRoutineOrnum()));
                    }
                }
            }
            // The milking, cooling and feeding branches are independent ifs, not else-ifs, so a
            // system id matching more than one key receives every matching set of parameters. The
            // cooling cleaning cycle count is taken from the stored milking sessions number.
            if (Utils.isInstanceKeyFound("System Cooling", quotationSystemId)) {
                for (Param param : paramList) {
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cleaning cycle count",
                            snapshotPlantParameter.getMilkingSessionsNumber());
                    // Cooling and feeding both read the shared frequency of visits column; only
                    // the param key differs.
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cooling frequency of visits",
                            snapshotPlantParameter.getFrequencyOfVisits());
                    // The agreed first service type is a separate column, filled only for cooling
                    // and feeding, while milking uses the start-of-calculation hours instead.
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Cooling agreed first service type",
                            snapshotPlantParameter.getAgreedFirstServiceType());
                }
            }
            // Feeding fills only the visit frequency and the first service type; the stored
            // milking and cleaning values are not used.
            if (Utils.isInstanceKeyFound("System Feeding", quotationSystemId)) {
                for (Param param : paramList) {
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Frequency of visits in months",
                            snapshotPlantParameter.getFrequencyOfVisits());
                    QuotationParameterUtils.fillArgumentValue(quotation, param, "Param Agreed first service type",
                            snapshotPlantParameter.getAgreedFirstServiceType());
                }
            }
        }
    }

    /**
     * Copies the stored VMS instance fields onto a new instance attached to the quotation. Dates
     * go through safeCopyOfDate; counts, flags, ids and names are copied as stored.
     */
    private void fillQuotationWithSnapshotVmsInstanceData(Quotation quotation, SnapshotVmsInstance snapshotVmsInstance) {
        LOGGER.debug("found snapshotVmsInstance: {}", snapshotVmsInstance);
        // The instance returned by addVmsInstance is filled in place from the stored row.
        VmsInstance vmsInstance = quotation.addVmsInstance();
        vmsInstance.setSerialNumber(snapshotVmsInstance.getSerialNumber());
        vmsInstance.setOrdnum(snapshotVmsInstance.getOrdnum());
        vmsInstance.setMilkingCowsCount(snapshotVmsInstance.getMilkingCowsCount());
        vmsInstance.setMilkingSessionsCountPerCow(snapshotVmsInstance.getMilkingSessionsCountPerCow());
        vmsInstance.setCleaningSessionsCount(snapshotVmsInstance.getCleaningSessionsCount());
        vmsInstance.setOnlineCellCounter(snapshotVmsInstance.getOnlineCellCounter());
        vmsInstance.setMilkSampler(snapshotVmsInstance.getMilkSampler());
        vmsInstance.setHerdNavigator(snapshotVmsInstance.getHerdNavigator());
        vmsInstance.setSteamBackFlush(snapshotVmsInstance.getSteamBackFlush());
        vmsInstance.setSandBedding(snapshotVmsInstance.getSandBedding());
        vmsInstance.setContractStartDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getContractStartDate()));
        vmsInstance.setContractEndDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getContractEndDate()));
        vmsInstance.setAgreedFirstServiceDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getAgreedFirstServiceDate()));
        vmsInstance.setLastKnownServiceDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getLastKnownServiceDate()));
        vmsInstance.setAgreedFirstVisitTypeId(snapshotVmsInstance.getAgreedFirstVisitTypeId());
        vmsInstance.setContractSigned(snapshotVmsInstance.isContractSigned());
        vmsInstance.setContractSignDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getContractSignDate()));
        // Initial pump and compressor hours are copied as stored; the VMS defaults applied to the
        // plant params do not apply to instances.
        vmsInstance.setInitialPumpRunningHours(snapshotVmsInstance.getInitialPumpRunningHours());
        vmsInstance.setInitialCompressorRunningHours(snapshotVmsInstance.getInitialCompressorRunningHours());
        vmsInstance.setComponentName(snapshotVmsInstance.getComponentName());
        vmsInstance.setSupportContractTypeId(snapshotVmsInstance.getSupportContractTypeId());
        vmsInstance.setYearlySupportFee(snapshotVmsInstance.getYearlySupportFee());
        vmsInstance.setUseSponges(snapshotVmsInstance.getUseSponges());
        vmsInstance.setUseHydraulicOil(snapshotVmsInstance.getUseHydraulicOil());
        vmsInstance.setCleaningRoutineOrdnum(snapshotVmsInstance.getCleaningRoutineOrdnum());
        vmsInstance.setHn500Separate(snapshotVmsInstance.getHn500Separate());
        vmsInstance.setTeatCleaningAdditive(snapshotVmsInstance.getTeatCleaningAdditive());
        vmsInstance.setSamplerIntake(snapshotVmsInstance.isSamplerIntake());
        vmsInstance.setPlasticGripper(snapshotVmsInstance.isPlasticGripper());
        vmsInstance.setBatchMilking(snapshotVmsInstance.isBatchMilking());
        vmsInstance.setVmsHwFrm2025(snapshotVmsInstance.isVmsHwFrm2025());
        vmsInstance.setMilkCellAnalysis(snapshotVmsInstance.isMilkCellAnalysis());
        vmsInstance.setParentReducedTestDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getParentReducedTestDate()));
        vmsInstance.setParentFullTestDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getParentFullTestDate()));
        vmsInstance.setHerdNavigatorInstallationDate(TemporalUtils.safeCopyOfDate(snapshotVmsInstance.getHerdNavigatorInstallationDate()));
        // Device id and the remaining flags are copied as stored.
        vmsInstance.setDeviceId(snapshotVmsInstance.getDeviceId());
        vmsInstance.setSkippedFirstHydraulicOilVisit(snapshotVmsInstance.isSkippedFirstHydraulicOilVisit());
        vmsInstance.setTransferIncompleteTasks(snapshotVmsInstance.isTransferIncompleteTasks());
        vmsInstance.setLiquidDispenser(snapshotVmsInstance.isLiquidDispenser());
    }

    /**
     * Reached only when the model is a VMS model, after the VMS instances for this snapshot have
     * been added.
     */
    private void fillQuotationWithSnapshotAssetVmsInstanceData(Quotation quotation,
                                                               SnapshotAssetVmsInstance snapshotAssetVmsInstance) {
        LOGGER.debug("found snapshotAssetVmsInstance: {}", snapshotAssetVmsInstance);
        // The asset link is restored by ordnums and subsystem id, not by database ids.
        AssetVmsInstance assetVmsInstance = quotation.addAssetVmsInstance();
        assetVmsInstance.setAssetOrdnum(snapshotAssetVmsInstance.getAssetOrdnum());
        assetVmsInstance.setSubsystemId(snapshotAssetVmsInstance.getSubsystemId());
        assetVmsInstance.setVmsInstanceOrdnum(snapshotAssetVmsInstance.getVmsInstanceOrdnum());
        assetVmsInstance.setExcludeSubSystem(snapshotAssetVmsInstance.getExcludeSubSystem());
    }

    /**
     * Builds a new parameter from the snapshot row through the QuotationAdvisoryContractParameter
     * constructor and sets it on the quotation, in place of any parameter it already held.
     */
    private void fillQuotationWithSnapshotAdvisoryContractParameterData(Quotation quotation,
                                                                        SnapshotAdvisoryContractParameter snapshotAdvisoryContractParameter) {
        QuotationAdvisoryContractParameter quotationAdvisoryContractParameter = new QuotationAdvisoryContractParameter(snapshotAdvisoryContractParameter);
        // The restored parameter is bound to the id of the quotation being filled, not to the
        // quotation it was snapshotted from.
        quotationAdvisoryContractParameter.setQuotationId(quotation.getId());
        quotation.setQuotationAdvisoryContractParameter(quotationAdvisoryContractParameter);
    }

    /**
     * Adds a detergent and then rebuilds its entity links from the stored ids. A null id leaves
     * that link as the new detergent holds it instead of clearing it.
     */
    private void fillQuotationWithSnapshotDetergentData(Quotation quotation, SnapshotDetergent snapshotDetergent) {
        LOGGER.debug("found snapshotDetergent: {}", snapshotDetergent);
        // The new detergent is created with a null argument and then filled field by field below.
        QuotationDetergent detergentModel = quotation.addDetergent(null);

        final Long detergentId = snapshotDetergent.getDetergentId();
        if (detergentId != null) {
            Detergent detergent = detergentDao.getDetergentById(detergentId);
            // The lookup result is set without a null check, so an id that no longer resolves
            // leaves the detergent entity null.
            detergentModel.setDetergent(detergent);
        }

        final Long applicationMethodId = snapshotDetergent.getApplicationMethodId();
        // Both the wrapped application method and its id are set only when an id was stored.
        if (applicationMethodId != null) {
            Appmethod appmethod = appmethodDao.findById(applicationMethodId);
            detergentModel.setApplicationMethod(new QuotationDetergentApplicationMethod(appmethod));
            detergentModel.setApplicationMethodId(applicationMethodId);
        }

        final Integer ordnum = snapshotDetergent.getOrdnum();
        // A missing ordnum becomes 0.
        detergentModel.setOrdnum(ordnum != null ? ordnum : 0);

        // Consumption per cow and consumable quantity are copied as stored, nulls included.
        detergentModel.setConsumptionPerCow(snapshotDetergent.getConsumptionPerCow());
        detergentModel.setConsumableQuantity(snapshotDetergent.getConsumableQuantity());

        // Unit lookups here use the measurementUnitService field, which the public fill method
        // replaced before any quotation is filled.
        final Long userMeasurementUnitId = snapshotDetergent.getUserMeasurementUnitId();
        if (userMeasurementUnitId != null) {
            try {
                // If the unit lookup fails, the error is logged and both the unit and its id stay
                // unset. Detergent filling continues anyway.
                detergentModel.setUserMeasurementUnit(measurementUnitService.getMeasurementUnit(userMeasurementUnitId));
                detergentModel.setUserMeasurementUnitId(userMeasurementUnitId);
            } catch (ServiceException exception) {
                LOGGER.error(exception.getMessage(), exception);
            }
        } else {
            // With no stored unit, an empty MeasurementUnit with an empty system and an empty unit
            // type is set instead of null.
            detergentModel.setUserMeasurementUnit(createEmptyMeasurementUnit());
        }

        // Usage months and the usage type code are set only when stored, so otherwise the new
        // detergent keeps its existing values.
        final Integer usageStartMonth = snapshotDetergent.getUsageStartMonth();
        if (usageStartMonth != null) {
            detergentModel.setUsageStartMonth(usageStartMonth);
        }

        final Integer usageEndMonth = snapshotDetergent.getUsageEndMonth();
        if (usageEndMonth != null) {
            detergentModel.setUsageEndMonth(usageEndMonth);
        }

        // The stored integer code is mapped back to the enum through
        // DetergentUsageTypeEnum.getType.
        final Integer usageTypeCodeId = snapshotDetergent.getUsageTypeCodeId();
        if (usageTypeCodeId != null) {
            detergentModel.setUsageTypeCode(DetergentUsageTypeEnum.getType(usageTypeCodeId));
        }

        // Cleaning volume, first-year flag, exchange interval, delivery and use-until dates,
        // override flag and drums per year are copied as stored.
        detergentModel.setCleaningVolume(snapshotDetergent.getCleaningVolume());
        detergentModel.setFirstYearOnly(snapshotDetergent.getFirstYearOnly());
        detergentModel.setExchangeInterval(snapshotDetergent.getExchangeInterval());
        detergentModel.setFirstDeliveryDate(TemporalUtils.safeCopyOfDate(snapshotDetergent.getFirstDeliveryDate()));
        detergentModel.setUseUntilDate(TemporalUtils.safeCopyOfDate(snapshotDetergent.getUseUntilDate()));
        detergentModel.setOverrideSchedule(snapshotDetergent.isOverrideSchedule());
        detergentModel.setDrumsDeliveredPerYear(snapshotDetergent.getDrumsDeliveredPerYear());

        final Long dilutionRateId = snapshotDetergent.getDilutionRateId();
        // The id is copied even when it is null; the dilution rate entity is looked up only for a
        // non-null id.
        detergentModel.setDilutionRateId(dilutionRateId);
        if (dilutionRateId != null) {
            DilutionRate dilutionRate = dilutionRateDao.findById(dilutionRateId);
            detergentModel.setDilutionRate(dilutionRate);
        }
    }

    /**
     * Rebuilds one dosage. Rows are not merged by asset or subsystem, so two stored rows for the
     * same asset become two dosages.
     */
    private void fillQuotationWithSnapshotDosageData(Quotation quotation, SnapshotDosage snapshotDosage) {
        LOGGER.debug("found snapshotDosage: {}", snapshotDosage);

        final Dosage dosage = quotation.addDosage();
        final Integer cleaningNumber = snapshotDosage.getCleaningNumber();
        if (cleaningNumber != null) {
            dosage.setCleaningNumber(cleaningNumber);
        }
        final Integer dayNumber = snapshotDosage.getDayNumber();
        // A missing day number becomes 0, while a missing cleaning number leaves the default of
        // the new dosage untouched.
        dosage.setDayNumber(dayNumber != null ? dayNumber : 0);
        // Check flags and dosages for acid, alkaline, second alkaline and sanitizer are copied as
        // stored; asset ordnum and subsystem id tie the dosage to an asset without a database id.
        dosage.setAcidChecked(snapshotDosage.getAcidChecked());
        dosage.setAcidDosage(snapshotDosage.getAcidDosage());
        dosage.setAlkalineChecked(snapshotDosage.getAlkalineChecked());
        dosage.setAlkalineDosage(snapshotDosage.getAlkalineDosage());
        dosage.setSanitizerChecked(snapshotDosage.getSanitizerChecked());
        dosage.setSanitizerDosage(snapshotDosage.getSanitizerDosage());
        dosage.setSecondAlkalineDosage(snapshotDosage.getSecondAlkalineDosage());
        dosage.setSecondAlkalineChecked(snapshotDosage.getSecondAlkalineChecked());
        dosage.setAssetOrdnum(snapshotDosage.getAssetOrdnum());
        dosage.setSubsystemId(snapshotDosage.getSubsystemId());
    }

    /**
     * A ServiceException from the grouping lookup skips this group only; the caller moves on to
     * the next stored group.
     */
    private void fillQuotationWithSnapshotGroupData(Quotation quotation, SnapshotGroup snapshotGroup) {
        LOGGER.debug("found snapshotGroup: {}", snapshotGroup);
        try {
            final Grouping grouping = groupService.getGrouping(snapshotGroup.getGroupingId());
            // A grouping that cannot be found is skipped, so no quotation group is added for it.
            if (grouping != null) {
                // addQuotationGroup builds the group from the grouping; the stored sums and the
                // force flag are then set on it.
                QuotationGroup quotationGroup = quotation.addQuotationGroup(grouping);
                quotationGroup.setQuo2groPartSum(snapshotGroup.getPartSum());
                quotationGroup.setQuo2groConsumableSum(snapshotGroup.getConsumableSum());
                // The services sum from the snapshot row goes into the digital services total.
                quotationGroup.setQuo2groDigitalServicesSum(snapshotGroup.getServicesSum());
                quotationGroup.setForceRequestedInterval(snapshotGroup.isForceRequestedInterval());
            }
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Rebuilds one asset. Stored ids are copied and resolved through the DAOs; the entity id ends
     * up as the consumable id when one is stored, else the component id, else whatever the new
     * asset holds.
     */
    private void fillQuotationWithSnapshotAssetData(Quotation quotation, SnapshotAsset snapshotAsset) {
        LOGGER.debug("found snapshotAsset: {}", snapshotAsset);
        Asset asset = quotation.addAsset();

        // Asset type, ordnum, parent ordnum and compatible flag are set only when stored, so
        // otherwise the new asset keeps its existing values.
        final Integer assetType = snapshotAsset.getAssetType();
        if (assetType != null) {
            asset.setAssetType(assetType);
        }

        final Integer ordnum = snapshotAsset.getOrdnum();
        if (ordnum != null) {
            asset.setAssetOrdnum(ordnum);
        }

        final Integer parentOrdnum = snapshotAsset.getParentOrdnum();
        if (parentOrdnum != null) {
            asset.setParentAssetOrdnum(parentOrdnum);
        }

        // Dates, exchange interval, group and subsystem ids are copied as stored, nulls included.
        asset.setAssetInstallationDate(TemporalUtils.safeCopyOfDate(snapshotAsset.getInstallationDate()));
        asset.setFirstDeliveryDate(TemporalUtils.safeCopyOfDate(snapshotAsset.getFirstDeliveryDate()));
        asset.setAssetExchangeInterval(snapshotAsset.getExchangeInterval());
        asset.setGroupId(snapshotAsset.getGroupId());
        asset.setSubsystemId(snapshotAsset.getSubsystemId());

        final Long componentId = snapshotAsset.getComponentId();
        // A stored component id sets the looked-up component, the component id and, until a
        // consumable id replaces it, the entity id.
        if (componentId != null) {
            final Component component = componentDao.findById(componentId);
            asset.setAssetComponent(component);
            asset.setAssetComponentId(componentId);
            asset.setEntityId(componentId);
        }

        // Declared outside the if so the replacement kit check below can tell whether a consumable
        // was resolved.
        Consumable consumable = null;
        final Long consumableId = snapshotAsset.getConsumableId();
        if (consumableId != null) {
            consumable = consumableDao.getConsumableById(consumableId);
            asset.setAssetConsumable(consumable);
            asset.setConsumableId(consumableId);
            // When both a component and a consumable id are present, the consumable id overwrites
            // the component id set above as the entity id, so the consumable wins.
            asset.setEntityId(consumableId);
            asset.setAssetConsumableQuantity(snapshotAsset.getConsumableQuantity());
        }

        // Declared outside the if for the same reason as consumable: the kit check needs it.
        ConsumableType consumableType = null;
        final Long consumableTypeId = snapshotAsset.getConsumableTypeId();
        if (consumableTypeId != null) {
            consumableType = consumableTypeDao.findById(consumableTypeId);
            asset.setAssetConsumableType(consumableType);
            asset.setConsumableTypeId(consumableTypeId);
        }

        // The flag is reset first, so it is true only when both lookups returned an entity, the
        // consumable type is named "cartridge", and the article number counts as a cartridge
        // service kit. Any missing piece leaves it false.
        asset.setReplacementKit(false);
        if (consumable != null && consumableType != null) {
            // Example: a consumable type named "cartridge" with an article number that
            // Utils.isCartridgeServiceKit accepts sets the flag to true. The name test is exact
            // and case-sensitive, so a type named "Cartridge" leaves it false even for a kit
            // article number.
            asset.setReplacementKit("cartridge".equals(consumableType.getEntityTypeName()) &&
                    Utils.isCartridgeServiceKit(consumable.getConsumableArticleNumber()));
        }

        // Quantity, supplementary quantity and additional flag are copied as stored.
        asset.setAssetQuantity(snapshotAsset.getQuantity());
        asset.setAssetSupplementaryQuantity(snapshotAsset.getSupplementaryQuantity());
        asset.setAdditional(snapshotAsset.getAdditional());

        final Integer compatibleFlag = snapshotAsset.getCompatibleFlag();
        if (compatibleFlag != null) {
            asset.setAssetCompatibleFlag(compatibleFlag);
        }

        // If the unit lookup fails, the error is logged and the asset keeps no measurement unit.
        // The remaining fields are still copied.
        final Long measurementUnitId = snapshotAsset.getMeasurementUnitId();
        if (measurementUnitId != null) {
            try {
                asset.setAssetMeasurementUnit(measurementUnitService.getMeasurementUnit(measurementUnitId));
            } catch (ServiceException exception) {
                LOGGER.error(exception.getMessage(), exception);
            }
        }

        // The request interval flag and the cleaning and disinfection settings are copied as
        // stored.
        asset.setAssetRequestIntervalFlag(snapshotAsset.getRequestIntervalFlag());
        asset.setCleaningVolume(snapshotAsset.getCleaningVolume());
        asset.setDisinfectionVolume(snapshotAsset.getDisinfectionVolume());
        asset.setCleaningIntervalChoice(snapshotAsset.getCleaningIntervalChoice());
        asset.setCleaningInterval(snapshotAsset.getCleaningInterval());

        final Boolean dynamicallyAdded = snapshotAsset.getDynamicallyAdded();
        asset.setDynamicallyAdded(dynamicallyAdded);
        // getDynamicallyAdded must be non-null here, because unboxing a null Boolean in the
        // condition throws NullPointerException. The consumption multiplier is only restored for
        // dynamically added assets; other assets keep whatever the new Asset already holds.
        if (dynamicallyAdded) {
            asset.setConsumptionMultiplier(snapshotAsset.getConsumptionMultiplier());
        }

        // Usage months and the first-year flag are copied even when null, unlike the detergent
        // fill, which sets usage months only when present.
        asset.setUsesPerTowel(snapshotAsset.getUsesPerTowel());
        asset.setUsageStartMonth(snapshotAsset.getUsageStartMonth());
        asset.setUsageEndMonth(snapshotAsset.getUsageEndMonth());
        asset.setFirstYearOnly(snapshotAsset.getFirstYearOnly());
        asset.setRequestedMilkingsNumber(snapshotAsset.getRequestedMilkingsNumber());
        asset.setRequestedMaxInterval(snapshotAsset.getRequestedMaxInterval());
    }

    /**
     * Adds one additional article and copies the stored fields onto it, resolving only the entity
     * type.
     */
    private void fillQuotationWithSnapshotAdditionalArticleData(Quotation quotation,
                                                                SnapshotAdditionalArticle snapshotAdditionalArticle) {
        LOGGER.debug("found snapshotAdditionalArticle: {}", snapshotAdditionalArticle);
        final AdditionalArticle article = quotation.addAdditionalArticle();

        final Long entityTypeId = snapshotAdditionalArticle.getEntityTypeId();
        if (entityTypeId != null) {
            final EntityType entityType = entityTypeService.getEntityType(entityTypeId);
            article.setEntityType(entityType);
            // The delivery date is only restored when an entity type id is present.
            article.setDeliveryDate(TemporalUtils.safeCopyOfDate(snapshotAdditionalArticle.getDeliveryDate()));
        }
        // Entity id and original entity id are stored and restored as two separate values.
        article.setEntityId(snapshotAdditionalArticle.getEntityId());
        article.setArticleName(snapshotAdditionalArticle.getArticleName());
        article.setArticleNumber(snapshotAdditionalArticle.getArticleNumber());
        article.setArticlePrice(snapshotAdditionalArticle.getArticlePrice());
        article.setArticleQuantity(snapshotAdditionalArticle.getArticleQuantity());
        article.setDeliveryInterval(snapshotAdditionalArticle.getDeliveryInterval());
        article.setDeliveryVisits(snapshotAdditionalArticle.getDeliveryVisits());
        article.setFrequencyUnitId(snapshotAdditionalArticle.getFrequencyUnitId());
        article.setShortName(snapshotAdditionalArticle.getShortName());
        article.setGroupId(snapshotAdditionalArticle.getGroupId());
        article.setOriginalEntityId(snapshotAdditionalArticle.getOriginalEntityId());
        // Discount, interest and dealer price flags come from is-getters; count visits is copied
        // as stored.
        article.setApplyDiscount(snapshotAdditionalArticle.isApplyDiscount());
        article.setApplyInterest(snapshotAdditionalArticle.isApplyInterest());
        article.setSystemDealerPrice(snapshotAdditionalArticle.isSystemDealerPrice());
        article.setCountVisits(snapshotAdditionalArticle.getCountVisits());
    }

    /**
     * Resolves the part, its group and component from the stored ids, adds the part to the
     * quotation with its asset ordnum, then copies the remaining fields through initQuotationPart.
     */
    private void fillQuotationWithSnapshotPartData(Quotation quotation, final SnapshotPart snapshotPart) {
        LOGGER.debug("found snapshotPart: {}", snapshotPart);
        // The group, component and part ids are looked up without null checks. The results are
        // passed to addQuotationPart as they come back.
        final Grouping group = groupDao.findById(snapshotPart.getGroupId());
        final Component component = componentDao.findById(snapshotPart.getComponentId());
        final Part part = partDao.findById(snapshotPart.getPartId());
        final QuotationPart quotationPart = quotation.addQuotationPart(part, group, component,
                snapshotPart.getAssetOrdnum());
        // initQuotationPart sets the asset ordnum again after addQuotationPart has already
        // received it.
        initQuotationPart(quotationPart, snapshotPart);
    }

    /**
     * One SFC entry. A failed lookup is caught here, so the caller's loop goes on with the next
     * SFC row.
     */
    private void fillQuotationWithSnapshotSfcData(final Quotation quotation, final SnapshotSfc snapshotSfc) {
        LOGGER.debug("found snapshotSfc: {}", snapshotSfc);
        try {
            // If the SFC lookup fails, the whole SFC entry is skipped and the remaining SFCs
            // continue.
            final Sfc sfc = sfcService.getSfc(snapshotSfc.getSfcId());
            // The group comes from groupDao, not groupService, and is passed to addQuotationSfc as
            // it comes back.
            final Grouping group = groupDao.findById(snapshotSfc.getGroupId());
            final QuotationSfc quotationSfc = quotation.addQuotationSfc(sfc, group,
                    snapshotSfc.getAssetOrdnum());
            // Frequency unit and requested interval fields are set after the SFC is attached to
            // the quotation.
            initQuotationSfc(quotationSfc, snapshotSfc);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * Each stored row becomes a new discount or interest entry; type, display flag, discount,
     * interest, dealer flag and fixed discount are copied as stored.
     */
    private void fillQuotationWithSnapshotDiscountsInterestData(Quotation quotation,
                                                                SnapshotDiscountsInterest snapshotDiscountsInterest) {
        LOGGER.debug("found snapshotDiscountsInterest: {}", snapshotDiscountsInterest);
        DiscountInterest discountInterest = quotation.addDiscount();
        discountInterest.setDiscountInterestType(snapshotDiscountsInterest.getDiscountInterestType());
        discountInterest.setShowDiscount(snapshotDiscountsInterest.getShowDiscount());
        discountInterest.setDiscount(snapshotDiscountsInterest.getDiscount());
        discountInterest.setInterest(snapshotDiscountsInterest.getInterest());
        discountInterest.setDealerFlag(snapshotDiscountsInterest.getDealerFlag());
        discountInterest.setFixedDiscount(snapshotDiscountsInterest.getFixedDiscount());
    }

    /**
     * Adds a visit, restores its type, completion, dates, test flags and running hours, and then
     * its tasks.
     */
    private void fillQuotationWithSnapshotMaintenanceVisitData(Quotation quotation,
                                                               SnapshotMaintenanceVisit snapshotMaintenanceVisit) {
        LOGGER.debug("found snapshotMaintenanceVisit: {}", snapshotMaintenanceVisit);
        Visit visit = quotation.addVisit();
        final Long visitTypeId = snapshotMaintenanceVisit.getVisitTypeId();
        // The visit type is set only when the id is present and still resolves to a visit type;
        // the type id is then taken from that entity.
        if (visitTypeId != null) {
            final VisitType visitType = snapshotMaintenanceVisitService.getVisitType(visitTypeId);
            if (visitType != null) {
                visit.setVisitType(visitType);
                visit.setVisitTypeId(visitType.getTypeId());
            }
        }

        // Completion, visit date, labor time, frequency, asset ordnum and subsystem id are copied
        // as stored; the date goes through safeCopyOfDate.
        visit.setVisitCompleted(snapshotMaintenanceVisit.getVisitCompleted());
        visit.setVisitDate(TemporalUtils.safeCopyOfDate(snapshotMaintenanceVisit.getVisitDate()));
        visit.setVisitLaborTime(snapshotMaintenanceVisit.getVisitLaborTime());
        visit.setVisitCompletedFrequency(snapshotMaintenanceVisit.getVisitCompletedFrequency());
        visit.setAssetOrdnum(snapshotMaintenanceVisit.getAssetOrdnum());
        visit.setSubsystemId(snapshotMaintenanceVisit.getSubsystemId());

        // Actual running hours and test results are copied; the test and service dates go through
        // safeCopyOfDate like the visit date.
        visit.setActualPumpRunningHours(snapshotMaintenanceVisit.getActualPumpRunningHours());
        visit.setActualCompressorRunningHours(snapshotMaintenanceVisit.getActualCompressorRunningHours());
        visit.setReducedTest(snapshotMaintenanceVisit.isReducedTest());
        visit.setReducedTestDate(TemporalUtils.safeCopyOfDate(snapshotMaintenanceVisit.getReducedTestDate()));
        visit.setFullTest(snapshotMaintenanceVisit.isFullTest());
        visit.setFullTestDate(TemporalUtils.safeCopyOfDate(snapshotMaintenanceVisit.getFullTestDate()));
        visit.setDowntime(snapshotMaintenanceVisit.isDowntime());
        visit.setActualServiceDate(TemporalUtils.safeCopyOfDate(snapshotMaintenanceVisit.getActualServiceDate()));
        visit.setTransferIncompleteTasks(snapshotMaintenanceVisit.isTransferIncompleteTasks());

        // Tasks are fetched by the snapshot id together with this snapshot visit's id, which
        // matches how they were linked on insert.
        fillVisitWithSnapshotVisitTaskData(visit, snapshotMaintenanceVisit.getSnapshotId(),
                snapshotMaintenanceVisit.getVisitId());
    }

    /**
     * Adds the tasks stored under this snapshot visit to the restored visit, in the order the
     * lookup returns them.
     */
    private void fillVisitWithSnapshotVisitTaskData(Visit visit, Long snapshotId, Long snapshotVisitId) {
        final List<SnapshotVisitTask> snapshotVisitTasks = getSnapshotVisitTasks(snapshotId, snapshotVisitId);
        // A null result means the lookup failed and was logged, so the visit keeps no tasks.
        if (snapshotVisitTasks != null) {
            snapshotVisitTasks.forEach(snapshotVisitTask -> fillVisitWithSnapshotVisitTaskData(visit, snapshotVisitTask));
        }
    }

    /**
     * Restores one task onto the visit. Ids are set on the task, and entities are looked up only
     * for non-null ids, so a stored id that no longer matches an entity still appears on the
     * restored task.
     */
    private void fillVisitWithSnapshotVisitTaskData(Visit visit, SnapshotVisitTask snapshotVisitTask) {
        LOGGER.debug("found snapshotVisitTask: {}", snapshotVisitTask);
        // The task returned by addTask is filled in place from the stored row.
        VisitTask visitTask = visit.addTask();

        final Long componentId = snapshotVisitTask.getComponentId();
        if (componentId != null) {
            Component component = componentDao.findById(componentId);
            visitTask.setComponent(component);
            // The stored component id is copied even when it no longer resolves to a component.
            visitTask.setComponentId(componentId);
        }

        // The service task id is read through getVisitId on the task row and used both as the task
        // id and as the key for the ServiceTask lookup.
        final Long taskId = snapshotVisitTask.getVisitId();
        visitTask.setTaskId(taskId);
        if (taskId != null) {
            final ServiceTask serviceTask = serviceTaskDao.findById(taskId);
            visitTask.setServiceTask(serviceTask);
        }

        final Long partId = snapshotVisitTask.getPartId();
        visitTask.setPartId(partId);
        if (partId != null) {
            final Part part = partDao.findById(partId);
            visitTask.setPart(part);
        }

        // Part quantity and price are copied as stored.
        visitTask.setPartQuantity(snapshotVisitTask.getPartQuantity());
        visitTask.setPartPrice(snapshotVisitTask.getPartPrice());
        visitTask.setPartPrice(snapshotVisitTask.getPartPrice());

        // The currency, group and subsystem ids are always copied, and their entities are set only
        // when the lookup finds them.
        final Long partCurrencyId = snapshotVisitTask.getPartCurrencyId();
        visitTask.setPartCurrencyId(partCurrencyId);
        if (partCurrencyId != null) {
            final Currency partCurrency = currencyDao.findById(partCurrencyId);
            if (partCurrency != null) {
                visitTask.setPartCurrency(partCurrency);
            }
        }

        final Long groupId = snapshotVisitTask.getGroupId();
        visitTask.setGroupId(groupId);
        if (groupId != null) {
            final Grouping group = groupDao.findById(groupId);
            if (group != null) {
                visitTask.setGroup(group);
            }
        }

        final Long subsystemId = snapshotVisitTask.getSubsystemId();
        visitTask.setSubsystemId(subsystemId);
        if (subsystemId != null) {
            final Subsystem subsystem = subsystemDao.findById(subsystemId);
            if (subsystem != null) {
                visitTask.setSubsystem(subsystem);
            }
        }

        // Intervals, frequency unit ids, ordnums, priority, module, status and transfer data are
        // copied as stored; the ordnums tie the task to its group, subsystem and asset without
        // database ids.
        visitTask.setRecommendedInterval(snapshotVisitTask.getRecommendedInterval());
        visitTask.setRecommendedFrequencyUnitId(snapshotVisitTask.getRecommendedFrequencyUnitId());
        visitTask.setAgreedInterval(snapshotVisitTask.getAgreedInterval());
        visitTask.setAgreedFrequencyUnitId(snapshotVisitTask.getAgreedFrequencyUnitId());
        visitTask.setGroupOrdnum(snapshotVisitTask.getGroupOrdnum());
        visitTask.setSubsystemOrdnum(snapshotVisitTask.getSubsystemOrdnum());
        visitTask.setAssetOrdnum(snapshotVisitTask.getAssetOrdnum());
        visitTask.setRefTaskId(snapshotVisitTask.getRefTaskId());
        visitTask.setTaskPriority(snapshotVisitTask.getTaskPriority());
        visitTask.setTaskModule(snapshotVisitTask.getTaskModule());
        visitTask.setTaskStatus(snapshotVisitTask.getTaskStatus());
        visitTask.setDone(snapshotVisitTask.isDone());
        visitTask.setTransferred(snapshotVisitTask.isTransferred());
        visitTask.setTransferredComments(snapshotVisitTask.getTransferredComments());
        visitTask.setTaskUpdated(snapshotVisitTask.getTaskUpdated());
    }

    /**
     * Returns null instead of an empty list when the lookup fails.
     */
    private List<SnapshotVisitTask> getSnapshotVisitTasks(Long snapshotId, Long snapshotVisitId) {
        try {
            return snapshotVisitTaskService.getSnapshotDataByVisitId(snapshotId, snapshotVisitId);
        } catch (ServiceException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Copies the requested schedule fields and the frequency unit onto the part created by
     * addQuotationPart.
     */
    private void initQuotationPart(final QuotationPart quotationPart, final SnapshotPart snapshotPart) {
        quotationPart.setSubsystemId(snapshotPart.getSubsystemId());
        quotationPart.setServiceTaskId(snapshotPart.getServiceTaskId());
        quotationPart.setRequestedServiceInterval(snapshotPart.getRequestedServiceInterval());
        quotationPart.setRequestedFixedSchedule(snapshotPart.getRequestedFixedSchedule());
        quotationPart.setRequestedOneTime(snapshotPart.isRequestedOneTime());
        quotationPart.setRequestedMaxInterval(snapshotPart.getRequestedMaxInterval());
        quotationPart.setRequestedOptional(snapshotPart.isRequestedOptional());
        quotationPart.setAssetOrdnum(snapshotPart.getAssetOrdnum());

        final Long frequencyUnitId = snapshotPart.getFrequencyUnitId();
        quotationPart.setFrequencyUnitId(frequencyUnitId);
        // The frequency unit is looked up with the stored id as it is, with no null check.
        final FrequencyUnit frequencyUnit = frequencyUnitDao.findById(frequencyUnitId);
        quotationPart.setFrequencyUnit(frequencyUnit);
    }

    /**
     * Matches initQuotationPart for the frequency unit, then copies the requested interval,
     * one-time and max interval values.
     */
    private void initQuotationSfc(final QuotationSfc quotationSfc, final SnapshotSfc snapshotSfc) {
        final Long frequencyUnitId = snapshotSfc.getFrequencyUnitId();
        quotationSfc.setFrequencyUnitId(frequencyUnitId);
        final FrequencyUnit frequencyUnit = frequencyUnitDao.findById(frequencyUnitId);
        quotationSfc.setFrequencyUnit(frequencyUnit);
        quotationSfc.setRequestedServiceInterval(snapshotSfc.getRequestedServiceInterval());
        quotationSfc.setRequestedOneTime(snapshotSfc.isRequestedOneTime());
        quotationSfc.setRequestedMaxInterval(snapshotSfc.getRequestedMaxInterval());
    }

    /**
     * Used only by the fill path; the write path reads the system id straight from the stored
     * quotation.
     */
    private Long getQuotationSystemId(Quotation quotation) {
        // Returns 0L rather than null when the quotation has no system.
        return quotation.getSystem() != null ? quotation.getSystem().getSystemId() : 0L;
    }

    /**
     * Example: if the header copy left the model null, this returns false, so neither the VMS
     * plant params nor the VMS instance rows are read.
     */
    private boolean isVoluntary(Model quotationModel) {
        // A null model is never treated as a VMS model.
        return quotationModel != null && Utils.isInstanceKeyFound("Model VMS", quotationModel.getModelId());
    }

    /**
     * Builds a unit whose measurement system and unit type are empty objects rather than null.
     */
    private MeasurementUnit createEmptyMeasurementUnit() {
        MeasurementUnit measurementUnit = new MeasurementUnit();
        measurementUnit.setMeasurementSystem(new MeasurementSystem());
        measurementUnit.setMeasurementUnitType(new MeasurementUnitType());
        return measurementUnit;
    }

    /**
     * Like adjustSequence, nothing is caught here, so a runtime failure in one service stops the
     * later delete calls, including the one on snapshotDao.
     */
    @Override
    public void deleteAllRecords() {
        // Every child snapshot table is cleared before the snapshot table itself, because child
        // rows carry a snapshot id. Keep snapshotDao last when adding a new child service.
        snapshotVmsInstanceService.deleteAllRecords();
        // Visit tasks are cleared before maintenance visits, since task rows hold the snapshot
        // visit id they were linked to on insert.
        snapshotVisitTaskService.deleteAllRecords();
        snapshotMaintenanceVisitService.deleteAllRecords();
        snapshotAssetService.deleteAllRecords();
        snapshotAssetVmsInstanceService.deleteAllRecords();
        snapshotDetergentService.deleteAllRecords();
        snapshotDiscountsInterestService.deleteAllRecords();
        snapshotDosageService.deleteAllRecords();
        snapshotGroupService.deleteAllRecords();
        snapshotPartService.deleteAllRecords();
        snapshotAdditionalArticleService.deleteAllRecords();
        snapshotPlantParameterService.deleteAllRecords();
        snapshotSfcService.deleteAllRecords();
        snapshotAdvisoryContractParameterService.deleteAllRecords();
        snapshotDao.deleteAllRecords();
    }

    /**
     * How customer rows are found is left to each child service and to snapshotDao; this method
     * only fixes the order of the calls.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        LOGGER.debug("deleteByCustomer({})", customerId);
        // The deletion order matches deleteAllRecords, with child tables first and snapshot rows
        // last. A new child service needs a matching line here before snapshotDao.
        snapshotVmsInstanceService.deleteByCustomer(customerId);
        snapshotVisitTaskService.deleteByCustomer(customerId);
        snapshotMaintenanceVisitService.deleteByCustomer(customerId);
        snapshotAssetService.deleteByCustomer(customerId);
        snapshotAssetVmsInstanceService.deleteByCustomer(customerId);
        snapshotDetergentService.deleteByCustomer(customerId);
        snapshotDiscountsInterestService.deleteByCustomer(customerId);
        snapshotDosageService.deleteByCustomer(customerId);
        snapshotGroupService.deleteByCustomer(customerId);
        snapshotPartService.deleteByCustomer(customerId);
        snapshotAdditionalArticleService.deleteByCustomer(customerId);
        snapshotPlantParameterService.deleteByCustomer(customerId);
        snapshotSfcService.deleteByCustomer(customerId);
        snapshotAdvisoryContractParameterService.deleteByCustomer(customerId);
        snapshotDao.deleteByCustomer(customerId);
    }

    /**
     * Only snapshotDao is called: the transfer id is set on the snapshot header row identified by
     * id, and no child service is involved.
     */
    @Override
    public void updateTransferId(Long transferId, Long id) throws ServiceException {
        LOGGER.debug("updateTransferId({}, {})", transferId, id);
        try {
            // Any exception is wrapped into a ServiceException that carries the transfer id.
            snapshotDao.updateTransferId(transferId, id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, transferId);
        }
    }
}
