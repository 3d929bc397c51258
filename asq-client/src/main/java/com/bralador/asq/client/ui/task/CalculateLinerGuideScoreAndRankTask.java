/*
 * Scores a set of liners against a herd matrix and the user's chosen liner preferences as a
 * background task that returns Boolean. The three setters must run before call, because calculate
 * streams linerModels and linerPreferences and passes herdMatrix to LinerScoreCalculator, so an
 * unset list fails with a NullPointerException. call stores the outcome of calculate in result,
 * and calculate returns true whenever the calculator finishes without throwing. A ServiceException
 * propagates out of call instead.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.milking.LinerModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.liner.guide.calculation.LinerScoreCalculator;
import com.bralador.asq.liner.guide.model.LinerScoreInput;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class CalculateLinerGuideScoreAndRankTask extends AbstractTask<Boolean> {

  protected final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
  protected final transient ResourceBundle resourceBundle;

  protected transient List<LinerModel> linerModels;
  protected transient List<LinerGuideParameter> linerPreferences;
  private transient HerdMatrix herdMatrix;

  public CalculateLinerGuideScoreAndRankTask(String taskName, ResourceBundle resourceBundle) {
    super(taskName);

    this.resourceBundle = resourceBundle;
  }

  public void setLinerModels(List<LinerModel> linerModels) {
    this.linerModels = linerModels;
  }

  public void setHerdMatrix(HerdMatrix herdMatrix) {
    this.herdMatrix = herdMatrix;
  }

  public void setLinerPreferences(List<LinerGuideParameter> linerPreferences) {
    this.linerPreferences = linerPreferences;
  }

  @Override
  protected Boolean call() throws ServiceException {
    // Progress is a single step: 0 of 1 before the calculation and 1 of 1 after calculate returns.
    updateProgress(0, 1);

    result.setSuccessful(calculate());

    updateProgress(1, 1);
    return result.isSuccessful();
  }

  private Boolean calculate() throws ServiceException {

    // Builds one LinerScoreInput per model, in list order, from the liner's id, its ranking and
    // its score data.
    var liners = linerModels.stream()
        .map(l -> new LinerScoreInput(l.getLiner().getId(), l.getRanking(), l.getLinerScoreData()))
        .collect(Collectors.toList());

    var selectionToScoreMap = selectionToScoreMap();
    // Replaces each preference id with its score instance id. An id missing from the map yields
    // null, since HashMap.get returns null, so the list still keeps one entry per preference.
    var selectedOptions = linerPreferences.stream()
        .map(p -> selectionToScoreMap.get(p.getId()))
        .collect(Collectors.toList());

    final LinerScoreCalculator calculator =
        new LinerScoreCalculator(herdMatrix, liners, selectedOptions);
    // The calculator's return value is not read here, so the task's outcome depends only on this
    // call not throwing.
    calculator.calculate();

    // Inside the callback, finalizeTask runs before handleSuccess. Both are empty here and
    // protected, so subclasses can override them.
    PlatformHelper.run(
        () -> {
          finalizeTask();

          handleSuccess();
        });

    return true;
  }

  // Maps each "selected" parameter instance id to its matching "score" instance id.
  private Map<Long, Long> selectionToScoreMap() {
    // The map is rebuilt on every call and holds six entries whose keys and values come from
    // Utils.getInstanceId, looked up by parameter name.
    final Map<Long, Long> map = new HashMap<>();

    map.put(Utils.getInstanceId("Liner Guide Parameter Extra Durable Selected"),
        Utils.getInstanceId("Liner Guide Parameter Extra Durable Score"));
    map.put(Utils.getInstanceId("Liner Guide Parameter Extra Long Life Selected"),
        Utils.getInstanceId("Liner Guide Parameter Extra Long Life Score"));
    map.put(Utils.getInstanceId("Liner Guide Parameter Low Slip Selected"),
        Utils.getInstanceId("Liner Guide Parameter Low Slip Score"));
    map.put(Utils.getInstanceId("Liner Guide Parameter Complete Shut Off Selected"),
        Utils.getInstanceId("Liner Guide Parameter Complete Shut Off Score"));
    map.put(Utils.getInstanceId("Liner Guide Parameter Fast Milking Selected"),
        Utils.getInstanceId("Liner Guide Parameter Fast Milking Score"));
    map.put(Utils.getInstanceId("Liner Guide Parameter Extra Gentle Selected"),
        Utils.getInstanceId("Liner Guide Parameter Extra Gentle Score"));

    return map;
  }

  protected void handleSuccess() {}

  @Override
  protected void finalizeTask() {}

  @Override
  protected void handleException(String exceptionMessage) {}
}
