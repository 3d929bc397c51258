/*
 * Displays one service task entry of an asset as a table row: the recommended interval, service
 * type, person and task, part number and name, and the requested interval. The requested interval
 * appears as text in read mode or as a combo box in edit mode. setDetails loads the sfc,
 * toggleEdit switches modes, and update writes the chosen interval back to the sfc and queues it
 * in the quotation for saving. valuesSetProgrammatically keeps code-driven combo changes from
 * counting as edits, and hasProblems reports the warning icon that showWarn sets. The reset link
 * clears the request after confirmation and asks the parent tab to save.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeedingServiceTaskEditRow extends AbstractComponent implements WeakContainer, SfcEditRowControl {

  private SfcModel sfc;
  /**
   * True while code itself fills the combo, so the selection listener does not count that as a
   * user edit.
   */
  private boolean valuesSetProgrammatically;
  /**
   * Set by a user selection or a reset and cleared by update(); isPersisted reports its negation.
   */
  private boolean dataChanged;

  /**
   * Tab that owns this row; it supplies the read-only state and the save used by the reset link.
   */
  private AbstractServiceTasksTab parent;

  @FXML
  private Text txtRequestedInterval;
  @FXML
  private AsqComboBoxValueControl<ReplacementInterval> comboRequestedInterval;
  @FXML
  private Text txtRecommendedInterval;
  @FXML
  private Text txtServiceType;
  @FXML
  private Text txtServicePerson;
  @FXML
  private Text txtServiceTask;
  @FXML
  private TextField txtArtNumber;
  @FXML
  private TextField txtPartName;
  @FXML
  private ImageView imgWarn;
  @FXML
  private Hyperlink resetIntervalLink;

  /**
   * The reset link is visible only when this is true and the row is not read-only.
   */
  private BooleanProperty resetIntervalLinkProperty;

  /**
   * Holds the combo listener so disposeReferences can release it.
   */
  private WeakAdapter weak;

  public FeedingServiceTaskEditRow(AbstractServiceTasksTab patent) {
    this.parent = patent;

    // bind readOnly property of the parent to this property
    if (parent != null) {
      // Without a parent, the row's read-only state is left unbound.
      readOnlyProperty().bind(parent.readOnlyProperty());
    }
  }

  @Override
  public String getSceneFile() {
    return "fxml/feeding/serviceTaskEditRow.fxml";
  }

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    super.initialize(url, rb);

    // Starts with empty texts, a hidden combo and a hidden warning until setDetails fills them.
    txtRequestedInterval.setText("");
    comboRequestedInterval.setVisible(false);
    txtRecommendedInterval.setText("");
    txtServiceType.setText("");
    txtServicePerson.setText("");
    txtServiceTask.setText("");
    txtArtNumber.setText("");
    txtPartName.setText("");
    imgWarn.setVisible(false);

    resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
    resetIntervalLink.visibleProperty().bind(readOnly.not().and(resetIntervalLinkProperty));

    weak = new WeakAdapter();
    // Only selections made by the user mark the row changed and re-evaluate the warning for the
    // new choice.
    weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), (observable, oldValue, newValue) -> {
      if(!valuesSetProgrammatically) {
        log.debug("In comboRequestedInterval.selectedItemProperty() changeListener oldValue {} -> newValue {}", oldValue, newValue);
        dataChanged = true;
        showWarn(newValue);
      }
    });

    AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("ServiceTaskEditRow.excludedWarning.text"));
    AsqTooltipControl.install(imgWarn, excludedWarning);
  }

  public void setDetails(SfcModel sfc) {
    this.sfc = sfc;
    this.fillDetails();
  }

  private void fillDetails() {
    // The guard stays set for the whole fill, so setSelectedItem below does not count as a user
    // change.
    valuesSetProgrammatically = true;

    String recommendedInterval;
    // The recommended interval is the frequency plus the lowercased unit name; for example,
    // frequency 3 with unit name Weeks gives "3 weeks", and no frequency gives "-".
    if (sfc.getFrequency() != null) {
      StringBuilder sb = new StringBuilder(20);
      sb.append(sfc.getFrequency().toString());

      FrequencyUnit frequencyUnit = sfc.getFrequencyUnit();
      if (frequencyUnit != null) {
        sb.append(' ').append(frequencyUnit.getName().toLowerCase());
      }

      recommendedInterval = sb.toString();
    } else {
      recommendedInterval = "-";
    }
    txtRecommendedInterval.setText(recommendedInterval);

    // service task
    ServiceTask serviceTask = sfc.getServiceTask();

    // service type
    if (!Utils.isTranslationEmpty(serviceTask.getServiceType())) {
      txtServiceType.setText(serviceTask.getServiceType().getName());
    }

    // service person
    if (!Utils.isTranslationEmpty(serviceTask.getServicePerson())) {
      txtServicePerson.setText(serviceTask.getServicePerson().getName());
    }

    // service task
    if (!Utils.isTranslationEmpty(serviceTask)) {
      txtServiceTask.setText(serviceTask.getName());
    }

    // article number & part name
    if (sfc.hasPart()) {
      Part part = sfc.getPart();

      if (!Utils.isTranslationEmpty(part)) {
        txtArtNumber.setText(part.getPartArticleNumber());
        txtPartName.setText(part.getName());
      }
    }

    // requested service interval & frequency
    Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
    // The requested interval is shown as text and also preselected in the hidden combo; the reset
    // link is offered only for a stored interval above 0.
    ReplacementInterval requestedInterval = new ReplacementInterval(resourceBundle, requestedServiceInterval, sfc.getRequestedFrequencyUnit());
    txtRequestedInterval.setText(requestedInterval.toString());
    comboRequestedInterval.setSelectedItem(requestedInterval);
    resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);

    showWarn(requestedInterval);

    valuesSetProgrammatically = false;
  }

  private void showWarn(ReplacementInterval interval) {
    if (interval != null && interval.getValue() != null) {
      // -1 always warns and 0 never does. Any other value warns only when it converts to more days
      // than the recommended frequency. A null interval or value clears the warning.
      switch (interval.getValue()) {
        case -1:
          imgWarn.setVisible(true);
          break;
        case 0:
          imgWarn.setVisible(false);
          break;
        default:
          int requestedDays = FrequencyUnits.getInstance().getIntervalDays(interval.getValue(), interval.getFrequencyUnit());
          int recommendedDays = FrequencyUnits.getInstance().getIntervalDays(sfc.getFrequency(), sfc.getFrequencyUnit());
          imgWarn.setVisible(requestedDays > recommendedDays);
      }
    } else {
      imgWarn.setVisible(false);
    }
  }

  @Override
  public void disposeReferences() {
    weak.dispose();
  }

  @Override
  public void toggleEdit(boolean enable) {
    log.debug("toggleEdit {}", enable);

    // Edit mode shows the combo instead of the text and hides the reset link; read mode recomputes
    // the link from the stored interval further down.
    txtRequestedInterval.setVisible(!enable);
    comboRequestedInterval.setVisible(enable);

    resetIntervalLinkProperty.setValue(!enable);

    if (enable) {
      valuesSetProgrammatically = true;

      // The choices are rebuilt on each switch to edit mode: 1 to 5 weeks, then 1, 2, 4, 6, 8, 12
      // and 24 months, then -1 and 0 with no unit, 14 in all.
      ObservableList<ReplacementInterval> intervals = FXCollections.observableList(new ArrayList<>());
      FrequencyUnit weekUnit = FrequencyUnits.getInstance().getWeekUnit();
      FrequencyUnit monthUnit = FrequencyUnits.getInstance().getMonthUnit();

      for (int i = 1; i <= 5; i++) {
        intervals.add(new ReplacementInterval(resourceBundle, i, weekUnit));
      }

      intervals.add(new ReplacementInterval(resourceBundle, 1, monthUnit));
      intervals.add(new ReplacementInterval(resourceBundle, 2, monthUnit));
      intervals.add(new ReplacementInterval(resourceBundle, 4, monthUnit));
      intervals.add(new ReplacementInterval(resourceBundle, 6, monthUnit));
      intervals.add(new ReplacementInterval(resourceBundle, 8, monthUnit));
      intervals.add(new ReplacementInterval(resourceBundle, 12, monthUnit));
      intervals.add(new ReplacementInterval(resourceBundle, 24, monthUnit));
      intervals.add(new ReplacementInterval(resourceBundle, -1, null));
      intervals.add(new ReplacementInterval(resourceBundle, 0, null));
      
      comboRequestedInterval.setItems(intervals);

      // Clearing first leaves nothing selected when the stored interval has no match.
      comboRequestedInterval.select(null);

      Integer newInterval = sfc.getRequestedServiceInterval();
      FrequencyUnit newFrequencyUnit = sfc.getRequestedFrequencyUnit();

      if (newInterval != null) {
        // With a stored unit, an entry must match both the value and the unit id. Without one, the
        // first entry with the same value wins; for example, a stored 1 with no unit selects 1
        // week.
        if (newFrequencyUnit != null) {
          for (ReplacementInterval interval : intervals) {
            if (interval.getValue().compareTo(newInterval) == 0 && interval.getFrequencyUnit().getId().compareTo(newFrequencyUnit.getId()) == 0) {
              comboRequestedInterval.select(interval);
              break;
            }
          }
        } else {
          for (ReplacementInterval interval : intervals) {
            if (interval.getValue().compareTo(newInterval) == 0) {
              comboRequestedInterval.select(interval);
              break;
            }
          }
        }
      }
      
      valuesSetProgrammatically = false;
    } else {

      // Read mode shows the interval stored in the sfc, not the combo choice, so a choice not yet
      // passed to update() is not displayed.
      Integer requestedServiceInterval = sfc.getRequestedServiceInterval();
      ReplacementInterval newInterval = new ReplacementInterval(resourceBundle, requestedServiceInterval, sfc.getRequestedFrequencyUnit());
      txtRequestedInterval.setText(newInterval.toString());

      resetIntervalLinkProperty.setValue(requestedServiceInterval != null && requestedServiceInterval > 0);
      showWarn(newInterval);
    }
  }

  @Override
  public boolean hasProblems() {
    // Problems are whatever showWarn last decided, read from the icon's visibility.
    return imgWarn.isVisible();
  }

  @Override
  public void refresh() {
  }

  @Override
  public void update() {
    // values
    ReplacementInterval interval = comboRequestedInterval.getSelectedItem();

    // selected
    if (interval != null) {
      if (interval.getValue() != null) {
        sfc.setRequestedServiceInterval(interval.getValue());
        sfc.setRequestedFrequencyUnit(interval.getFrequencyUnit());
      }
      // no value
      else {
        sfc.setRequestedServiceInterval(0);
        sfc.setRequestedFrequencyUnit(null);
      }
    }

    // reset interval
    else {
      sfc.setRequestedServiceInterval(0);
      sfc.setRequestedFrequencyUnit(null);
    }

    //reset dataChange flag
    dataChanged = false;

    // add changed sfc into modifiedSfc set for updating in db
    QuotationModel quotation = sfc.getAsset().getQuotation();
    quotation.addModifiedSfc(sfc);
  }

  @Override
  public boolean isPersisted() {
    return !dataChanged;
  }

  @FXML
  protected void resetIntervalAction(ActionEvent event) {
    // Runs only after the user confirms. It clears the selection and text, hides the link and the
    // warning, sets one-time to false and max interval to 0, and marks the row changed. It then
    // disables the parent's adjustments button and saves through the parent with no follow-up
    // action. Because the selection is cleared, the next update() stores interval 0 with no unit.
    ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
    if (applicationService.showConfirmDialogWithCustomOK(ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc), resourceBundle.getString("common.yes.btn"))) {
      comboRequestedInterval.setSelectedItem(null);
      txtRequestedInterval.setText("");

      resetIntervalLinkProperty.setValue(false);
      imgWarn.setVisible(false);

      sfc.setRequestedOneTime(false);
      sfc.setRequestedMaxInterval(0);

      dataChanged = true;

      parent.disableBtnPerformAdjustments(true);
      parent.saveAndRun(null);
    }
  }

}
