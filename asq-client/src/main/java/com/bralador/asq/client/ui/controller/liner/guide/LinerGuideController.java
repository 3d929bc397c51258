/*
 * Controls two tabs, herd parameters and liner parameters, each backed by a pane that receives a
 * freshly built sub tab when the tab is selected and is unloaded when the tab is deselected or
 * closed. Both tabs share activeSubTab, which holds whichever sub tab was created last. The herd
 * parameters sub tab is persisted on deselection, on close and through persistIfRequired, while
 * the liner parameters sub tab is unloaded without any persist call. The controller passes itself
 * to each sub tab and keeps a HerdMatrix through its getter and setter.
 */
package com.bralador.asq.client.ui.controller.liner.guide;

import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.UiInitializer;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.controller.milking.AbstractLinerGuideSubTab;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.liner.guide.model.herd.HerdMatrix;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.layout.AnchorPane;

public class LinerGuideController extends AbstractController implements WeakContainer  {
	@FXML
	private Tab tabHerdParameters;
	@FXML
	private AnchorPane paneHerdParameters;
	@FXML
	private Tab tabLinerParameters;
	@FXML
	private AnchorPane paneLinerParameters;

	private WeakAdapter weak;
	private AbstractLinerGuideSubTab activeSubTab;

	private HerdMatrix herdMatrix;

	public HerdMatrix getHerdMatrix() {
		return herdMatrix;
	}
	
	public void setHerdMatrix(HerdMatrix herdMatrix) {
		this.herdMatrix = herdMatrix;
	}

	@FXML
	protected void tabHerdParametersClosed(Event event) {
		// Persists only when the herd parameters sub tab is the one that was created last.
		if (activeSubTab instanceof HerdParametersTab) {
			activeSubTab.persist();
		}
		UiInitializer.unloadContent(paneHerdParameters);
	}

	@FXML
	protected void tabHerdParametersSelectionChanged(Event event) {
		if (tabHerdParameters.isSelected()) {
			// A new sub tab is built on every selection rather than reused.
			activeSubTab = new HerdParametersTab(this);
			activeSubTab.initializeControls();
			paneHerdParameters.getChildren().add(activeSubTab);
		} else {
			activeSubTab.persist();
			UiInitializer.unloadContent(paneHerdParameters);
		}
	}


	@FXML
	protected void tabLinerParametersClosed(Event event) {
		UiInitializer.unloadContent(paneLinerParameters);
	}

	@FXML
	protected void tabLinerParametersSelectionChanged(Event event) {
		if (tabLinerParameters.isSelected()) {
            activeSubTab = new LinerParametersTab(this);
            activeSubTab.initializeControls();
			paneLinerParameters.getChildren().add(activeSubTab);
		} else {
			UiInitializer.unloadContent(paneLinerParameters);
		}
	}

	@Override
	public void disposeReferences() {
		if (weak != null) {
			weak.dispose();
		}
	}
	
	public void persistIfRequired() {
		// Saves only while the herd tab is selected and its sub tab reports that it is not yet
		// persisted.
		if (tabHerdParameters.isSelected() && !activeSubTab.isPersisted()) {
			activeSubTab.persist();
		}
	}
}
