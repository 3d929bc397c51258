/*
 * A row component that shows one visit task: its type, description, article number and quantity, a
 * transfer icon with tooltip, a done checkbox and a comment label. setVisitTask stores the task
 * and fills the controls while valuesSetProgrammatically is raised, so the listeners registered in
 * initialize neither write back to the task nor call parent.setDataChanged. User changes to the
 * checkbox or the comment label are pushed into the task and mark the parent as changed.
 * Double-clicking the comment swaps the label for a temporary TextField that commits on Enter or
 * focus loss and discards on Escape. disposeReferences releases the listeners held by the
 * WeakAdapter.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.utils.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Row in service protocol form, allows to accomplish/reject service visit item.
 */

@Slf4j
public class ServiceProtocolSimpleRow extends AbstractComponent implements WeakContainer, ServiceProtocolRow {

	private final boolean readOnly;

	private final ServiceProtocolController parent;

	protected VisitTaskModel visitTask;

	@FXML
	protected transient GridPane gridPane;
	
	@FXML
	protected transient Text txtTaskType;	
	@FXML
	protected transient Label lblTaskDescription;	
	@FXML
	protected transient Text txtQty;	

	@FXML
	protected transient CheckBox cbDone;
	@FXML
	protected transient Label lblComment;
	@FXML
    private ImageView imgTransfer;

	private transient WeakAdapter weak;
	/**
	 * Raised while fields are filled from the task so the change listeners ignore those updates;
	 * cleared again at the end of each fill.
	 */
	private boolean valuesSetProgrammatically;
	@FXML
	private transient TextField txtArticleNumber;
	
	public ServiceProtocolSimpleRow(ServiceProtocolController parent, boolean readOnly) {
		this.parent = parent;
		this.readOnly = readOnly;		
	}

	@Override
	public String getSceneFile() {
		return "fxml/main/serviceProtocolRow.fxml";
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		lblComment.setTooltip(new Tooltip(rb.getString("VmsServiceProtocolController.hint.enterComment")));


		weak = new WeakAdapter();
		// Any checkbox change made outside a programmatic fill, including one from checkDone, is
		// copied into the task and marks the parent as changed.
		weak.addChangeListener((ObservableValue<Boolean>) cbDone.selectedProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				parent.setDataChanged();
				visitTask.setDone(newValue);
			}
		});


		// Runs on every text change of the label, so the first setText in the comment editor
		// already stores the typed text in the task before updateCommentsLabel runs under the
		// flag.
		weak.addChangeListener((ObservableValue<String>) lblComment.textProperty(), (observable, oldValue, newValue) -> {
			if (!valuesSetProgrammatically) {
				parent.setDataChanged();
				visitTask.setComments(newValue);
			}
		});
	}
	
	@Override
	public final void disposeReferences() {
		weak.dispose();
	}

	@Override
	public final VisitTaskModel getVisitTask() {
		return visitTask;
	}

	@Override
	public final void setVisitTask(final VisitTaskModel visitTask) {
		this.visitTask = visitTask;
		fillDetails();
	}

	protected void fillDetails() {
		valuesSetProgrammatically = true;

		if (visitTask != null) {
			// Both fields are cleared first so values from a previously shown task do not remain
			// when the new task has no part.
			txtArticleNumber.setText("");
			txtQty.setText("");

			if (visitTask.getServiceTask() != null) {				
				txtTaskType.setText(visitTask.getServiceTask().getServiceType().getName());
				lblTaskDescription.setText(visitTask.getServiceTask().getName());
			}

			if (visitTask.hasPart()) {
				txtArticleNumber.setText(visitTask.getPart().getPartArticleNumber());
				txtQty.setText(StringUtils.convertInteger(visitTask.getPartQuantity()));
			}
			
			// Checked after the regular part, so when a task has both, the additional part's
			// article number and quantity are the ones shown.
			if (visitTask.hasAdditionalPart()) {
				AdditionalArticleModel part = visitTask.getAdditionalPart();
				txtArticleNumber.setText(part.getArticleNumber());
				txtQty.setText(StringUtils.convertLong(part.getArticleQuantity()));
			}
			
			if (visitTask.isTransfer() || visitTask.isTransferred()) {
				imgTransfer.setVisible(true);
				String tooltipText;
				// A transferred task shows its transferred comments; a task only marked for
				// transfer shows its transfer comments; either is appended after the localized
				// prefix with one space, or omitted when empty.
				if (visitTask.isTransferred()) {
					tooltipText = resourceBundle.getString("serviceProtocolController.tooltip.transfer")
							+ (StringUtils.isEmpty(visitTask.getTransferredComments()) ? "" : " " + visitTask.getTransferredComments());
				} else {
					tooltipText = resourceBundle.getString("serviceProtocolController.tooltip.transfer")
							+ (StringUtils.isEmpty(visitTask.getTransferComments()) ? "" : " " + visitTask.getTransferComments());
				}
				AsqTooltipControl tooltip = new AsqTooltipControl(tooltipText, true);
				AsqTooltipControl.install(imgTransfer, tooltip);
			} 

			cbDone.setSelected(visitTask.isDone());
			updateCommentsLabel(visitTask.getComments());
		}

		// Applied even when no task is set, so a read-only row always has a disabled checkbox.
		cbDone.setDisable(readOnly);
		valuesSetProgrammatically = false;
	}

	private void updateCommentsLabel(final String comments) {
		// In read-only mode the stored comment is shown as is, even if empty; in edit mode an
		// empty comment is replaced by the localized prompt text. The style depends only on
		// whether the comment is empty.
		String comment = readOnly || !StringUtils.isEmpty(comments) ? comments : resourceBundle.getString("VmsServiceProtocolController.text.enterComment");
		lblComment.setText(comment);

		String style = StringUtils.isEmpty(comments) ? "service-protocol-comment-empty-text" : "service-protocol-comment-edit-text";

		// Clearing the style classes first keeps exactly one of the two comment styles on the
		// label.
		lblComment.getStyleClass().clear();
		lblComment.getStyleClass().add(style);
	}

	/**
	 * Called when the external node in this group is triggered
	 *
	 * @param event the triggered event.
	 */
	@FXML
	protected void handleMouseClick(final MouseEvent event) {
		if (event.getClickCount() == 2 && !readOnly) {
			log.debug("Comment double clicked!!");

			// replace first the comment with the comment editor
			final TextField txtEdit = new TextField();
			// A one-element array so the key and focus lambdas can share and change the cancel
			// flag.
			final boolean[] editCancelled = { false };
			txtEdit.setText(visitTask.getComments());
			GridPane.setHalignment(txtEdit, HPos.LEFT);
			GridPane.setValignment(txtEdit, VPos.CENTER);
			GridPane.setMargin(txtEdit, new Insets(0, 2, 0, 0));

			txtEdit.setOnKeyReleased(keyEvent -> {
				log.debug("in handle KeyReleased Event {}", keyEvent.getCode());
				log.debug("txtEdit.getText() = {}", txtEdit.getText());
				switch (keyEvent.getCode()) {
				case ENTER:
					// endedit
					lblComment.setText(txtEdit.getText());
					// The flag keeps the placeholder text set by updateCommentsLabel from being
					// stored as the comment.
					valuesSetProgrammatically = true;
					updateCommentsLabel(txtEdit.getText());
					valuesSetProgrammatically = false;
					lblComment.setVisible(true);
					gridPane.getChildren().remove(txtEdit);
					break;
				case ESCAPE:
					// closing without changes
					log.debug("closing without changes");
					// Marks the edit as cancelled so a later focus loss does not commit the editor
					// text.
					editCancelled[0] = true;
					lblComment.setVisible(true);
					gridPane.getChildren().remove(txtEdit);
				default:
					break; // nothing
				}
			});

			// handle focus lost
			weak.addChangeListener((ObservableValue<Boolean>) txtEdit.focusedProperty(), (observable, oldValue, newValue) -> {
					// Commits on focus loss unless Escape was pressed; after an Enter commit this
					// can run again with the same text.
					if (!newValue && !editCancelled[0]) {
						// endedit
						lblComment.setText(txtEdit.getText());
						valuesSetProgrammatically = true;
						updateCommentsLabel(txtEdit.getText());
						valuesSetProgrammatically = false;
						lblComment.setVisible(true);
						gridPane.getChildren().remove(txtEdit);
					}
			});

			// add the editor in the column of the comment.
			lblComment.setVisible(false);
			// The editor takes the comment label's column in row 0 while the label is hidden.
			gridPane.add(txtEdit, GridPane.getColumnIndex(lblComment), 0);
			txtEdit.requestFocus();
		}
	}

	@Override
	public final void checkDone(boolean done) {
		// Not guarded by the flag, so this updates the task and marks the parent changed through
		// the checkbox listener.
		cbDone.setSelected(done);
	}

	@Override
	public final Node getNode() {
		return this;
	}
	

}
