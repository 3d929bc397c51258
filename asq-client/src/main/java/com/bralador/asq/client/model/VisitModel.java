/*
 * Holds the editable client-side state of one service visit and its tasks, tied to a quotation and
 * optionally to a VMS instance. The constructors that take a stored Visit copy its fields and
 * tasks in through initVisit, which resolves each task's group and subsystem from the quotation's
 * maps. Edits then go to the fields and the task list, and save writes them back into the matching
 * Visit of the quotation's stored quotation before handing that Visit to VisitService. The
 * default-date and running-hour getters delegate to the VMS instance. clone gives the copy its own
 * list of cloned tasks.
 */
package com.bralador.asq.client.model;

import static com.bralador.asq.utils.TemporalUtils.asDate;
import static com.bralador.asq.utils.TemporalUtils.asLocalDate;
import static com.bralador.asq.utils.TemporalUtils.utcNow;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.quotation.VisitService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.database.entities.VisitType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisitModel implements Cloneable, Serializable {

  private static final long serialVersionUID = 7046898794856074167L;
  private static final Logger LOGGER = LoggerFactory.getLogger(VisitModel.class);

  /**
   * The quotation this visit belongs to.
   */
  private final QuotationModel quotation;

  /**
   * The VMS instance this visit belongs to. null when created from a quotation only.
   */
  private final VmsInstanceModel vmsInstance;

  /**
   * Visit's id.
   */
  private Long visitId;

  /**
   * Describes the type of the service visit.
   */
  private VisitType visitType;

  /**
   * Indicates if visit was completed on time or not.
   */
  private Boolean visitCompleted;

  /**
   * Indicates overdue frequency of visit.
   */
  private Integer visitCompletedFrequency;

  /**
   * The date when the visit would be generated.
   */
  private LocalDate visitDate;

  /**
   * The amount of labor time expected for this visit.
   */
  private BigDecimal visitLaborTime;

  /**
   * The date when actual service was performed.
   */
  private LocalDate actualServiceDate;

  /**
   * This list belongs to the model: getTasks returns it live, and addTask and initVisit append to
   * it, so callers see and change the same list.
   */
  private List<VisitTaskModel> tasks = new ArrayList<>();

  /**
   * VMS predicted visit time.
   */
  private Integer visitTime;

  /**
   * The actual amount of pump running hours from the time the installation was taken into
   * operation, to the time of installation or service or test.
   */
  private Integer actualPumpRunningHours;

  /**
   * Indicates the actual amount of compressor running hours from the time the installation was
   * taken into operation, to the time of installation or service or test.
   */
  private Integer actualCompressorRunningHours;

  /**
   * Indicates if the reduced test already happened or not for this visit.
   */
  private boolean reducedTest;

  /**
   * The date when the reduced test already happened
   */
  private LocalDate reducedTestDate;

  /**
   * Indicates if the full test already happened or not for this visit.
   */
  private boolean fullTest;

  /**
   * The date when the full test already happened
   */
  private LocalDate fullTestDate;

  private String notes;

  /**
   * Neither initVisit nor save reads or writes obsolete; only the Lombok-generated isObsolete and
   * setObsolete touch it.
   */
  @Getter
  @Setter
  private boolean obsolete;

  /**
   * Unlike obsolete, this flag is copied in from the stored Visit and written back to it.
   */
  @Getter
  @Setter
  private boolean downtime;

  @Getter
  @Setter
  private boolean transferIncompleteTasks;

  /**
   * Leaves both references null. initVisit, save and setAdditionalPart read the quotation, and the
   * default and estimate getters read the VMS instance, so all of them need one of the other
   * constructors.
   */
  public VisitModel() {
    this.quotation = null;
    this.vmsInstance = null;
  }

  public VisitModel(QuotationModel quotation) {
    this.quotation = quotation;
    this.vmsInstance = null;
  }

  /**
   * The quotation is taken from the VMS instance, so the two always agree; vmsInstance must not be
   * null.
   */
  public VisitModel(VmsInstanceModel vmsInstance) {
    this.vmsInstance = vmsInstance;
    this.quotation = vmsInstance.getQuotation();
  }

  /**
   * initVisit has to run after the quotation is set, because it looks up groups and subsystems in
   * the quotation.
   */
  public VisitModel(QuotationModel quotation, Visit visit) {
    this(quotation);
    initVisit(visit);
  }

  /**
   * Same order as the quotation variant: the quotation is derived first, and then initVisit
   * resolves the tasks through it.
   */
  public VisitModel(VmsInstanceModel vmsInstance, Visit visit) {
    this.vmsInstance = vmsInstance;
    this.quotation = vmsInstance.getQuotation();
    initVisit(visit);
  }

  /**
   * Returns the database id of the corresponding Visit item.
   *
   * @return the Visit id.
   */
  public final Long getVisitId() {
    return visitId;
  }

  public final void setVisitId(Long visitId) {
    this.visitId = visitId;
  }

  /**
   * Returns the reference QuotationModel object of this VisitModel object. The VisitModel is
   * itself part of the QuotationModel (one-to-many).
   *
   * @return the reference <code>QuotationModel</code> object.
   */
  public final QuotationModel getQuotation() {
    return quotation;
  }

  public final VisitType getVisitType() {
    return visitType;
  }

  public final void setVisitType(VisitType visitType) {
    this.visitType = visitType;
  }

  public final Boolean isVisitCompleted() {
    return visitCompleted;
  }

  public final void setVisitCompleted(Boolean visitCompleted) {
    this.visitCompleted = visitCompleted;
  }

  public final LocalDate getVisitDate() {
    return visitDate;
  }

  public final void setVisitDate(LocalDate visitDate) {
    this.visitDate = visitDate;
  }

  /**
   * Adds a new, empty task to the current list.
   *
   * @return the newly added, empty VisitTaskModel object.
   */
  public final VisitTaskModel addTask() {
    // The new task gets its back-reference to this visit before it is appended at the end of the
    // list.
    VisitTaskModel task = new VisitTaskModel();
    task.setVisit(this);
    tasks.add(task);
    return task;
  }

  /**
   * Removes a task from the current list.<br>
   *
   * @param task the task to be removed (must exist in the current list).
   */
  public final void removeTask(VisitTaskModel task) {
    // Uses List.remove, which drops the first element equal to task and does nothing when there is
    // none.
    tasks.remove(task);
  }

  /**
   * Lists the tasks after a header line, separated by a newline plus indentation, with no
   * separator after the last one; a null entry prints as #NULL#. With tasks A and B the result is
   * the header, then A, the separator, then B.
   */
  public final String visitTaskModelString() {
    final String separator = "\n         ";
    StringBuilder sb = new StringBuilder(256);
    Iterator<VisitTaskModel> it = tasks.iterator();

    sb.append("\nVisit Task Models:");
    while (it.hasNext()) {
      final VisitTaskModel task = it.next();
      sb.append((task != null) ? task.toString() : "#NULL#");
      if (it.hasNext()) {
        sb.append(separator);
      }
    }
    return sb.toString();
  }

  public final BigDecimal getVisitLaborTime() {
    return visitLaborTime;
  }

  public final void setVisitLaborTime(BigDecimal visitLaborTime) {
    this.visitLaborTime = visitLaborTime;
  }

  public LocalDate getActualServiceDate() {
    return actualServiceDate;
  }

  public void setActualServiceDate(LocalDate actualServiceDate) {
    this.actualServiceDate = actualServiceDate;
  }

  /**
   * Returns the current list of VisitTaskModel items for this visit.<br>
   */
  public final List<VisitTaskModel> getTasks() {
    return tasks;
  }

  /**
   * Copies every scalar field from the stored Visit, converting its date values to LocalDate. It
   * then appends one VisitTaskModel per stored task without clearing tasks first, so each call
   * adds to whatever the list already holds.
   */
  protected void initVisit(Visit visit) {
    visitId = visit.getId();
    visitType = visit.getVisitType();
    visitDate = asLocalDate(visit.getVisitDate());
    visitCompleted = visit.getVisitCompleted();
    visitLaborTime = visit.getVisitLaborTime();
    visitCompletedFrequency = visit.getVisitCompletedFrequency();
    actualServiceDate = asLocalDate(visit.getActualServiceDate());
    reducedTest = visit.isReducedTest();
    reducedTestDate = asLocalDate(visit.getReducedTestDate());
    fullTest = visit.isFullTest();
    fullTestDate = asLocalDate(visit.getFullTestDate());
    actualPumpRunningHours = visit.getActualPumpRunningHours();
    actualCompressorRunningHours = visit.getActualCompressorRunningHours();
    notes = visit.getNotes();
    downtime = visit.isDowntime();
    transferIncompleteTasks = visit.isTransferIncompleteTasks();

    for (VisitTask task : visit.getTaskList()) {
      VisitTaskModel taskModel = new VisitTaskModel();
      taskModel.setAgreedInterval(task.getAgreedInterval());
      taskModel.setAgreedFrequencyUnitId(task.getAgreedFrequencyUnitId());
      taskModel.setAssetOrdnum(task.getAssetOrdnum());
      taskModel.setComponent(task.getComponent());
      // The group is looked up by the stored group id, and the subsystem by the pair of group id
      // and subsystem id, in maps held by the quotation. The task keeps whatever each map returns
      // for that key.
      GroupModel group = quotation.getGroupsMap().get(task.getGroupId());
      taskModel.setGroup(group);
      taskModel.setGroupOrdnum(task.getGroupOrdnum());
      taskModel.setPart(task.getPart());
      taskModel.setPartCurrency(task.getPartCurrency());
      taskModel.setPartPrice(task.getPartPrice());
      taskModel.setPartQuantity(task.getPartQuantity());
      taskModel.setRecommendedInterval(task.getRecommendedInterval());
      taskModel.setRecommendedFrequencyUnitId(task.getRecommendedFrequencyUnitId());
      taskModel.setServiceTask(task.getServiceTask());
      SubsystemModel subsystem = quotation.getSubsystemsMap()
          .get(new GroupSubsystemLink(task.getGroupId(), task.getSubsystemId()));
      taskModel.setSubsystem(subsystem);
      taskModel.setSubsystemOrdnum(task.getSubsystemOrdnum());
      taskModel.setVisit(this);
      taskModel.setRefTaskId(task.getRefTaskId());
      taskModel.setTaskModule(task.getTaskModule());
      taskModel.setTaskStatus(task.getTaskStatus());
      taskModel.setTaskPriority(task.getTaskPriority());
      taskModel.setDone(task.isDone());
      taskModel.setComments(task.getComments());
      taskModel.setTransferred(task.isTransferred());
      taskModel.setTransferredComments(task.getTransferredComments());
      taskModel.setTaskUpdated(task.getTaskUpdated());
      // Runs after the service task, component, part and asset ordnum are set, because
      // setAdditionalPart decides from those values.
      setAdditionalPart(taskModel);
      tasks.add(taskModel);
    }
  }

  public final Integer getVisitTime() {
    return visitTime;
  }

  /**
   * Set the VMS predicted visit time.
   */
  public final void setVisitTime(Integer visitTime) {
    this.visitTime = visitTime;
  }

  public final Integer getVisitCompletedFrequency() {
    return visitCompletedFrequency;
  }

  /**
   * Set the VMS overdue frequency.
   */
  public final void setVisitCompletedFrequency(Integer visitCompletedFrequency) {
    this.visitCompletedFrequency = visitCompletedFrequency;
  }

  public VmsInstanceModel getVmsInstance() {
    return vmsInstance;
  }

  public Integer getActualPumpRunningHours() {
    return actualPumpRunningHours;
  }

  public void setActualPumpRunningHours(Integer actualPumpRunningHours) {
    this.actualPumpRunningHours = actualPumpRunningHours;
  }

  public Integer getActualCompressorRunningHours() {
    return actualCompressorRunningHours;
  }

  public void setActualCompressorRunningHours(Integer actualCompressorRunningHours) {
    this.actualCompressorRunningHours = actualCompressorRunningHours;
  }

  public boolean isReducedTest() {
    return reducedTest;
  }

  public void setReducedTest(boolean reducedTest) {
    this.reducedTest = reducedTest;
  }

  public LocalDate getReducedTestDate() {
    return reducedTestDate;
  }

  public void setReducedTestDate(LocalDate reducedTestDate) {
    this.reducedTestDate = reducedTestDate;
  }

  public boolean isFullTest() {
    return fullTest;
  }

  public void setFullTest(boolean fullTest) {
    this.fullTest = fullTest;
  }

  public LocalDate getFullTestDate() {
    return fullTestDate;
  }

  public void setFullTestDate(LocalDate fullTestDate) {
    this.fullTestDate = fullTestDate;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  /**
   * This getter and the five below need a VMS instance: each passes this visit to it, and the
   * instance computes the value.
   */
  public final LocalDate getDefaultReducedTestDate() {
    return vmsInstance.getDefaultReducedTestDate(this);
  }

  public final LocalDate getDefaultFullTestDate() {
    return vmsInstance.getDefaultFullTestDate(this);
  }

  public final Integer getEstimatedPumpRunningHours() {
    return vmsInstance.getEstimatedPumpRunningHours(this);
  }

  public final Integer getEstimatedCompressorRunningHours() {
    return vmsInstance.getEstimatedCompressorRunningHours(this);
  }

  public final Integer getDefaultPumpRunningHours() {
    return vmsInstance.getDefaultPumpRunningHours(this);
  }

  public final Integer getDefaultCompressorRunningHours() {
    return vmsInstance.getDefaultCompressorRunningHours(this);
  }

  /**
   * Only tasks with no component, or whose component has no id, get an additional part. The
   * service task id is compared with two ids looked up by name. The replace-part task takes the
   * quotation's additional article for its asset ordnum. The perform-service task treats the
   * quotation as a milking quotation and uses the predefined advisory service for its part, or the
   * additional advisory service for its asset ordnum when it has no part. Any other service task
   * leaves the additional part unchanged.
   */
  public void setAdditionalPart(VisitTaskModel taskModel) {
    if (taskModel.getComponent() == null || taskModel.getComponent().getComponentId() == null) {
      Long replacePartTaskId = Utils.getInstanceId("ServiceTask Replace additional part");
      Long performServiceTaskId = Utils.getInstanceId("ServiceTask Perform service");
      ServiceTask serviceTask = taskModel.getServiceTask();
      if (replacePartTaskId != null && replacePartTaskId.equals(serviceTask.getId())) {
        taskModel.setAdditionalPart(quotation.findAdditionalArticle(taskModel.getAssetOrdnum()));
      } else if (performServiceTaskId != null && performServiceTaskId.equals(serviceTask.getId())) {
        MilkingQuotation milking = (MilkingQuotation) quotation;
        if (taskModel.hasPart()){
          taskModel.setAdditionalPart(milking.findPredefinedAdvisoryService(taskModel.getPart()));
        }else{
          taskModel.setAdditionalPart(milking.findAdditionalAdvisoryService(taskModel.getAssetOrdnum()));
        }
      }
    }
  }

  /**
   * Saves this Visit instance to the database storage. The values of this model are copied into
   * the matching stored visit of the quotation, which is then updated.
   *
   * @return the <code>CalculationResult</code> produced during the saving process, containing
   *         eventually any error messages encountered.
   */
  public CalculationResult save() throws ServiceException {
    // The stored visit is located first; if none matches, the method returns a result carrying the
    // error flag and message and changes nothing.
    CalculationResult result = new CalculationResult();
    Quotation storedQuotation = quotation.getStoredQuotation();
    Visit storedVisit = null;

    // For voluntary quotations a match also needs the stored asset ordnum to equal the VMS
    // instance's ordnum; otherwise the date alone decides. In both cases visitDate is converted
    // with asDate before comparing, and the first match in list order wins.
    if (quotation.isVoluntary()) {
      for (Visit visit : storedQuotation.getVisitList()) {
        if (visit.getVisitDate().equals(asDate(visitDate))
            && visit.getAssetOrdnum().equals(vmsInstance.getOrdnum())) {
          storedVisit = visit;
          break;
        }
      }
    } else {
      for (Visit visit : storedQuotation.getVisitList()) {
        if (visit.getVisitDate().equals(asDate(visitDate))) {
          storedVisit = visit;
          break;
        }
      }
    }

    if (storedVisit == null) {
      result.setErrorsFound(true);
      result.addErrorMessage("Cannot locate visit!");
      return result;
    }

    // Only these fields are written back. Visit type, date, labor time, completion, completed
    // frequency, actual service date and visit time stay as stored.
    storedVisit.setActualPumpRunningHours(this.actualPumpRunningHours);
    storedVisit.setActualCompressorRunningHours(this.actualCompressorRunningHours);
    storedVisit.setFullTest(this.fullTest);
    storedVisit.setFullTestDate(asDate(this.fullTestDate));
    storedVisit.setReducedTest(this.reducedTest);
    storedVisit.setReducedTestDate(asDate(this.reducedTestDate));
    storedVisit.setNotes(this.notes);
    storedVisit.setDowntime(this.downtime);
    storedVisit.setTransferIncompleteTasks(this.transferIncompleteTasks);

    // Indexes the stored tasks by their subsystem, service task and part ids before the list is
    // cleared, so each rebuilt task can be compared with its previous state. A later stored task
    // with the same key replaces an earlier one in the map.
    Map<VisitTaskKeyModel, VisitTask> originalTasks = new HashMap<>();
    for (VisitTask task : storedVisit.getTaskList()) {
      Long subsystemId = task.getSubsystem() != null ? task.getSubsystem().getSubsystemId() : null;
      Long serviceTaskId = task.getServiceTask() != null ? task.getServiceTask().getId() : null;
      Long partId = task.getPart() != null ? task.getPart().getPartId() : null;
      VisitTaskKeyModel key = new VisitTaskKeyModel(subsystemId, serviceTaskId, partId);
      originalTasks.put(key, task);
    }

    // The stored list is rebuilt from scratch in the order of tasks, so stored tasks no longer
    // present in this model disappear.
    storedVisit.getTaskList().clear();

    for (VisitTaskModel task : tasks) {
      VisitTask newTask = storedVisit.addTask();
      newTask.setAgreedInterval(task.getAgreedInterval());
      newTask.setAgreedFrequencyUnitId(task.getAgreedFrequencyUnitId());
      // Every task needs a group and a service task here, because both are dereferenced without a
      // null check.
      newTask.setGroupId(task.getGroup().getId());
      newTask.setGroupOrdnum(task.getGroupOrdnum());
      newTask.setAssetOrdnum(task.getAssetOrdnum());
      if (task.getComponent() != null) {
        newTask.setComponentId(task.getComponent().getComponentId());
        newTask.setComponent(task.getComponent());
      }
      if (task.getPart() != null) {
        newTask.setPartId(task.getPart().getPartId());
      }
      // For a predefined advisory technical or contract service, the additional part's entity id
      // replaces any part id set above.
      if (task.hasAdditionalPart()){
        AdditionalArticleModel additionalPart = task.getAdditionalPart();
        if (additionalPart.isPredefinedAdvisoryTechnicalService() || additionalPart.isPredefinedAdvisoryContractService()){
          newTask.setPartId(additionalPart.getEntityId());
        }
      }
      if (task.getPartCurrency() != null) {
        newTask.setPartCurrencyId(task.getPartCurrency().getCurrencyId());
      }
      newTask.setPartPrice(task.getPartPrice());
      newTask.setPartQuantity(task.getPartQuantity());
      newTask.setRecommendedInterval(task.getRecommendedInterval());
      newTask.setRecommendedFrequencyUnitId(task.getRecommendedFrequencyUnitId());
      if (task.getSubsystem() != null) {
        newTask.setSubsystemId(task.getSubsystem().getId());
        newTask.setSubsystemOrdnum(task.getSubsystemOrdnum());
      }
      newTask.setServiceTask(task.getServiceTask());
      Long taskId = task.getServiceTask().getId();
      newTask.setTaskId(taskId);
      newTask.setVisitId(task.getVisit().getVisitId());
      newTask.setRefTaskId(task.getRefTaskId());
      newTask.setTaskPriority(task.getTaskPriority());
      newTask.setTaskModule(task.getTaskModule());
      newTask.setTaskStatus(task.getTaskStatus());
      newTask.setDone(task.isDone());
      newTask.setComments(task.getComments());
      // additionally update the transfer information
      // when a task is marked as done and Transfer checkbox
      // is turned on for the first time.
      //
      if (!task.isTransferred() && task.isDone() && task.isTransfer()) {
        // This also changes the model task itself, so a later save sees it as already transferred
        // and keeps the first transferred comments.
        task.setTransferred(true);
        task.setTransferredComments(task.getTransferComments());
      }
      newTask.setTransferred(task.isTransferred());
      newTask.setTransferredComments(task.getTransferredComments());
      // A task gets the current UTC time when it has no stored counterpart or when its done flag
      // or comments differ; otherwise it keeps its previous update time. Example: a stored task
      // with done=false and comments "ok", matched by a model task with done=true, gives
      // isModified=true. Because the matched key is removed, a second model task with the same key
      // counts as new.
      boolean isModified = true;
      Long subsystemId = task.getSubsystem() != null ? task.getSubsystem().getId() : null;
      Long serviceTaskId = task.getServiceTask() != null ? task.getServiceTask().getId() : null;
      Long partId = task.getPart() != null ? task.getPart().getPartId() : null;
      VisitTaskKeyModel key = new VisitTaskKeyModel(subsystemId, serviceTaskId, partId);
      if (originalTasks.containsKey(key)) {
        VisitTask oldTask = originalTasks.get(key);
        isModified = task.isDone() != oldTask.isDone() || !Objects.equals(task.getComments(), oldTask.getComments());
        originalTasks.remove(key);
      }
      newTask.setTaskUpdated(isModified ? utcNow() : task.getTaskUpdated());
    }

    // The service bean is fetched from the application context at save time and receives the whole
    // stored visit; a ServiceException from it propagates to the caller.
    VisitService visitService = ApplicationContext.getBean(VisitService.class);
    visitService.update(storedVisit);

    return result;
  }

  /**
   * Creates a deep clone of this VisitModel. That is, a new instance is created, with the same
   * values as the current instance
   *
   * @return a clone of the current <code>VisitModel</code> instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies every field as it is, so the quotation, the VMS instance and the other
    // references are shared. Only the task list is replaced, with a new list holding a clone of
    // each task in the same order.
    VisitModel clone = (VisitModel) super.clone();
    // for derived tasks clone all the data
    LOGGER.debug("tasks.size={}", tasks.size());
    clone.tasks = new ArrayList<>();
    for (VisitTaskModel task : tasks) {
      clone.tasks.add((VisitTaskModel) task.clone());
    }
    LOGGER.debug("clone.tasks.size={}", clone.tasks.size());

    return clone;
  }

  /**
   * This comparison and the two below return false whenever visitDate is null, whatever the
   * argument.
   */
  public boolean isEqual(LocalDate date) {
    return visitDate != null && visitDate.isEqual(date);
  }

  public boolean isAfter(LocalDate date) {
    return visitDate != null && visitDate.isAfter(date);
  }

  public boolean isEqualOrAfter(LocalDate date) {
    return visitDate != null && (visitDate.isEqual(date) || visitDate.isAfter(date));
  }

  @Override
  public String toString() {
    // Leaves out the quotation, the VMS instance and the tasks; visitTaskModelString prints the
    // tasks.
    return "VisitModel{" +
            "visitId=" + visitId +
            ", visitType=" + visitType +
            ", visitCompleted=" + visitCompleted +
            ", visitCompletedFrequency=" + visitCompletedFrequency +
            ", visitDate=" + visitDate +
            ", visitLaborTime=" + visitLaborTime +
            ", actualServiceDate=" + actualServiceDate +
            ", actualPumpRunningHours=" + actualPumpRunningHours +
            ", actualCompressorRunningHours=" + actualCompressorRunningHours +
            ", reducedTest=" + reducedTest +
            ", reducedTestDate=" + reducedTestDate +
            ", fullTest=" + fullTest +
            ", fullTestDate=" + fullTestDate +
            ", visitTime=" + visitTime +
            ", notes=" + notes +
            ", downtime=" + downtime +
            ", transferIncompleteTasks=" + transferIncompleteTasks +
            '}';
  }

  /**
   * Two visits are equal when id, visit time, visit type and visit date match.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Uses a pattern variable and canEqual, so a subclass that overrides canEqual to require its
    // own type makes a plain VisitModel compare unequal to it.
    if (!(o instanceof VisitModel other)) {
      return false;
    }
    if (!other.canEqual(this)) {
      return false;
    }
    return Objects.equals(getVisitId(), other.getVisitId())
        && Objects.equals(getVisitTime(), other.getVisitTime())
        && Objects.equals(getVisitType(), other.getVisitType())
        && Objects.equals(getVisitDate(), other.getVisitDate());
  }

  protected boolean canEqual(Object other) {
    return other instanceof VisitModel;
  }

  @Override
  public int hashCode() {
    // Combines the same four fields as equals, using 43 for null. With all four null the result is
    // ((((1*59+43)*59+43)*59+43)*59+43) = 21100921.
    final int PRIME = 59;
    int result = 1;
    Object visitIdValue = getVisitId();
    result = result * PRIME + (visitIdValue == null ? 43 : visitIdValue.hashCode());
    Object visitTimeValue = getVisitTime();
    result = result * PRIME + (visitTimeValue == null ? 43 : visitTimeValue.hashCode());
    Object visitTypeValue = getVisitType();
    result = result * PRIME + (visitTypeValue == null ? 43 : visitTypeValue.hashCode());
    Object visitDateValue = getVisitDate();
    result = result * PRIME + (visitDateValue == null ? 43 : visitDateValue.hashCode());
    return result;
  }

}
