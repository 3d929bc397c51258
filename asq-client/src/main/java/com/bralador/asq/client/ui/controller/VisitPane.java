/*
 * Shows one visit type's name and a vertical list of dated hyperlinks, one per visit, inside a
 * maintenance pane owned by a MaintenancePaneControl. Each link stores its VisitModel and an
 * "actual" flag in its properties map. prepareRefresh clears the flag on every link,
 * refreshVisitFromQuotation sets it again on links whose date matches an incoming visit or adds a
 * new link, and removeOldLinks then drops the links left unflagged. Clicking a link opens a
 * service visit dialog for the model it stores.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.VisitType;

import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VisitPane extends AbstractComponent implements Refreshable, Editable {

	private static final String VISIT_PANE_PROP_KEY = "com.bralador.asq.client.ui.controller.VisitPane"; //$NON-NLS-1$

	private static final String VISIT_PANE_LINK_ACTUAL_PROP_KEY = "com.bralador.asq.client.ui.controller.VisitPane.linkIsActual";

	private final MaintenancePaneControl parent;

	private VisitType visitType;

	@FXML
	private Text txtVisitTypeName;

	@FXML
	private Text txtNoVisit;

	@FXML
	private VBox vbox;

	/**
	 * Constructor.
	 * @param ctrl The parent controller
	 */
	public VisitPane(MaintenancePaneControl ctrl) {
		// The FXML is loaded only after parent is assigned, so the parent reference is already set
		// for anything that runs during loading.
		super("fxml/visitPane.fxml");
		parent = ctrl;
		loadFxml();
	}

	/**
	 * Called to initialize a controller after its root element has been completely processed.
	 *
	 * @param location The location used to resolve relative paths for the root object, or {@code null} if the location
	 *                 is not known.
	 *
	 * @param resources The resources used to localize the root object, or {@code null} if the root object was not
	 *                  localized.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);
		// Starts with an empty name and the "no visit" text shown until the first link is added.
		this.txtVisitTypeName.setText("");
		this.txtNoVisit.setVisible(true);
	}

	/**
	 * Getter.
	 * @return the visitType
	 */
	public final VisitType getVisitType() {
		return visitType;
	}

	/**
	 * Setter.
	 * @param visitType the visitType to set
	 */
	public final void setVisitType(VisitType visitType) {
		this.visitType = visitType;
		// The name text is updated at once, but only when Utils.isTranslationEmpty reports a
		// non-empty value; otherwise the previous text stays.
		fillDetails();
	}

	/**
	 * @return the number of visit links shown
	 */
	public Integer getVisitsSize() {
		// Counts every child of the box, so links marked as stale by prepareRefresh are included
		// until removeOldLinks runs.
		return this.vbox.getChildren().size();
	}

	private void fillDetails() {
		if (!Utils.isTranslationEmpty(this.visitType)) {
			this.txtVisitTypeName.setText(this.visitType.getName());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void refresh() {
		log.debug("Refreshing controls..."); //$NON-NLS-1$
		// Refreshing is delegated entirely to the parent controller, in this order.
		this.parent.refresh();
		this.parent.refreshPanes();
		this.parent.refreshSystemEditPane();
	}

	public final void prepareRefresh() {
		// First step of a refresh cycle: every link is marked stale, and each child is cast to
		// Hyperlink because fillVisitInfo adds only links to the box.
		for (Node n : vbox.getChildren()) {
			Hyperlink link = (Hyperlink)n;
			link.getProperties().put(VISIT_PANE_LINK_ACTUAL_PROP_KEY, false);
		}
	}

	public void removeOldLinks() {
		// An explicit iterator is used so links can be removed while walking the live child list.
		Iterator<Node> iter = this.vbox.getChildren().iterator();
		while (iter.hasNext()) {
			Hyperlink link = (Hyperlink)iter.next();
			Boolean linkIsActual = (Boolean)link.getProperties().get(VISIT_PANE_LINK_ACTUAL_PROP_KEY);
			// Every link gets this flag when it is created, so the unboxing always finds a value
			// for links built by this class.
			if (!linkIsActual) {
				iter.remove();
			}
		}
		// The "no visit" text is only turned back on here; hiding it happens when a link is added.
		if (this.vbox.getChildren().isEmpty()) {
			this.txtNoVisit.setVisible(true);
		}
	}

	/**
	 * Getter.
	 * @return the parent
	 */
	public final MaintenancePaneControl getTypifiedParent() {
		return parent;
	}

	/**
	 * Sets the text of the txtNoVisit control to the "no first date" message.
	 */
	public final void setNoFirstVisitDate() {
		txtNoVisit.setText(this.resourceBundle.getString("maintenancePlanPane.label.noFirstDate")); //$NON-NLS-1$
	}

	public final void addVisit(VisitModel visitModel) {
		// visitType must have been set first, since it is dereferenced here; visits of another
		// type are only logged and not shown.
		if (this.visitType.getTypeId().equals(visitModel.getVisitType().getTypeId())) {
			fillVisitInfo(visitModel);
		}
		else {
			log.error("Attempt to assign invalid visit"); //$NON-NLS-1$
		}
	}

	private void fillVisitInfo(VisitModel visitModel) {
		txtNoVisit.setVisible(false);
		Hyperlink link = new Hyperlink();
		link.setText(ExtendedStringUtils.convertLocalDate(visitModel.getVisitDate()));
		// A null completion state is treated as not completed.
		Boolean completed = visitModel.isVisitCompleted() != null ? visitModel.isVisitCompleted() : false;
		link.getStyleClass().add("visit-text");
		// Completion wins over downtime: a visit that is both completed and downtime gets only
		// visit-completed-text.
		if (completed) {
			link.getStyleClass().add("visit-completed-text");
		} else if (visitModel.isDowntime()) {
			link.getStyleClass().add("visit-downtime-text");
		}

		EventHandler<ActionEvent> onActionHandler = new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				log.debug("handle onAction"); //$NON-NLS-1$
				Hyperlink control = (Hyperlink)t.getSource();
				// The model is read from the clicked link rather than captured, so the dialog
				// receives the model most recently stored by refreshVisitFromQuotation.
				VisitModel visitModel = (VisitModel)control.getProperties().get(VISIT_PANE_PROP_KEY);
				log.debug("visit= {}", visitModel); //$NON-NLS-1$

				final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);

				AsqDialogBuilder.createServiceVisitDialog( applicationService.getMainSceneController().getStage(),
						VisitPane.this,
						visitModel,
						VisitPane.this.readOnly.getValue()
				)
				.withTitle( VisitPane.this.resourceBundle.getString( "ServiceVisitDialog.title.serviceVisit")) //$NON-NLS-1$
				.show();
			}

		};
		link.getProperties().put(VISIT_PANE_PROP_KEY, visitModel);
		// New links start as current so a following removeOldLinks keeps them.
		link.getProperties().put(VISIT_PANE_LINK_ACTUAL_PROP_KEY, true);
		link.setOnAction(onActionHandler);
		this.vbox.getChildren().add(link);
	}

	public void refreshVisitFromQuotation(VisitModel newVisit) {
		log.debug("Refresh visit..."); //$NON-NLS-1$
		boolean found = false;
		// Links are matched by visit date; the loop does not stop at the first match, so every
		// link with an equal date is updated.
		if (this.visitType.getTypeId().equals(newVisit.getVisitType().getTypeId())) {
			for (Node n : vbox.getChildren()) {
				Hyperlink link = (Hyperlink)n;
				VisitModel visitModel = (VisitModel)link.getProperties().get(VISIT_PANE_PROP_KEY);
				if (visitModel.getVisitDate().compareTo(newVisit.getVisitDate()) == 0) {
					found = true;
					link.getProperties().put(VISIT_PANE_LINK_ACTUAL_PROP_KEY, true);
					link.getProperties().put(VISIT_PANE_PROP_KEY, newVisit);
					Boolean completed = newVisit.isVisitCompleted() != null ? newVisit.isVisitCompleted() : false;
					// Clearing removes any earlier completed or downtime class; "hyperlink", the
					// control's default style class, is added back so default link styling
					// remains.
					link.getStyleClass().clear();
					link.getStyleClass().addAll("hyperlink", "visit-text");
					if (completed) {
						link.getStyleClass().add("visit-completed-text");
					} else if (newVisit.isDowntime()) {
						link.getStyleClass().add("visit-downtime-text");
					}
				}
			}
			// A visit with no matching date gets a new link.
			if (!found) {
				fillVisitInfo(newVisit);
			}
		}
		else {
			log.error("Attempt to assign invalid visit"); //$NON-NLS-1$
		}
	}
}
