/*
 * Arranges the workspace tree: each parent's content StackPane holds its visible children aligned
 * top-left and stacked vertically, each child's top margin being the sum of earlier siblings'
 * heights plus fixed gaps. Types 3 to 5 are system quotations; those sharing one original contract
 * id form a renewal chain, and a cache keyed by that id decides whether a chain's earlier members
 * are shown. placeControls and placeChildren only add missing nodes, while layoutControls runs
 * through PlatformHelper.run, rebuilds the root and group, farm and barn panes, then asks the
 * WorkspaceController to lay out again.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.controller.cooling.CoolingSystemPane;
import com.bralador.asq.client.ui.controller.feeding.FeedingSystemPane;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.MilkingSystemPane;
import com.bralador.asq.client.ui.controller.quotation.grouping.QuotationSystemGroupPane;
import com.bralador.asq.client.ui.controller.site.BarnPane;
import com.bralador.asq.client.ui.controller.site.FarmPane;
import com.bralador.asq.client.util.PlatformHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceLayoutManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceLayoutManager.class);

    private final WorkspaceController workspaceController;
    /**
     * Keyed by the chain key from getOriginalContractQuotationId; a missing key counts as
     * collapsed.
     */
    private final Map<Long, Boolean> renewalExpandCache = new HashMap<>();
    public WorkspaceLayoutManager(WorkspaceController workspaceController) {
        this.workspaceController = workspaceController;
    }

    public void updateRenewalExpandCache(Long originalContractQuotationId, boolean expanded) {
        renewalExpandCache.put(originalContractQuotationId, expanded);
    }

    /**
     * Inserts the child's node at pos in the parent's content pane, then triggers a full relayout;
     * an unknown type throws IllegalStateException.
     */
    public void placeChild(WorkspaceControl parent, WorkspaceControl child, int pos) {
        LOGGER.debug("calling placeChild()...\n" +
                    "parent= {}\n" +
                    "child= {}\n" +
                    "pos= {}", parent, child, pos);

        // Each type code must match the child's runtime class, otherwise the cast throws
        // ClassCastException.
        switch (child.getControlType()) {
            case 1:
                FarmPane farmPane = (FarmPane) child;

                StackPane.setAlignment(farmPane, Pos.TOP_LEFT);
                parent.getContentsPane().getChildren().add(pos, farmPane);

                break;
            case 2:
                BarnPane barnPane = (BarnPane) child;

                StackPane.setAlignment(barnPane, Pos.TOP_LEFT);
                parent.getContentsPane().getChildren().add(pos, barnPane);
                break;
            case 3:
                MilkingSystemPane milkingPane = (MilkingSystemPane) child;

                StackPane.setAlignment(milkingPane, Pos.TOP_LEFT);
                parent.getContentsPane().getChildren().add(pos, milkingPane);
                break;
            case 4:
                FeedingSystemPane feedingPane = (FeedingSystemPane) child;

                StackPane.setAlignment(feedingPane, Pos.TOP_LEFT);
                parent.getContentsPane().getChildren().add(pos, feedingPane);
                break;
            case 5:
                CoolingSystemPane coolingPane = (CoolingSystemPane) child;

                StackPane.setAlignment(coolingPane, Pos.TOP_LEFT);
                parent.getContentsPane().getChildren().add(pos, coolingPane);
    			break;
    		case 6:
                QuotationSystemGroupPane quotationSystemGroupPane = (QuotationSystemGroupPane) child;

                StackPane.setAlignment(quotationSystemGroupPane, Pos.TOP_LEFT);
                parent.getContentsPane().getChildren().add(pos, quotationSystemGroupPane);

            	break;
            default:
                throw new IllegalStateException("Unknown workspace control type!");
        }

        layoutControls();
    }

    /**
     * Unlike layoutControls, this pass runs directly on the calling thread.
     */
    public void placeControls() {
        LOGGER.debug("workspaceController.getParentControl()= {}", workspaceController.getParentControl());
        placeRootControls();

        workspaceController.requestLayoutControls();
    }

    /**
     * Gives 10 before the first child and 20 between later ones, or 0 under a group parent.
     * Example with heights 30 and 40: shift 0 becomes 10, the first margin is 10, shift becomes
     * 40; then 60 is the second margin and the result is 100. A first child of height 0 leaves the
     * shift at 10, so the next child also gets the smaller gap.
     */
    private double calculateVerticalShift(double verticalShift, WorkspaceControl parent) {
        if (verticalShift > 0) {
            int fixedVerticalOffset = parent.getControlType() == 6 ? 0 : 20;
            verticalShift += fixedVerticalOffset;
        } else {
            int fixedVerticalOffset = parent.getControlType() == 6 ? 0 : 10;
            verticalShift += fixedVerticalOffset;
        }
        return verticalShift;
    }

    private void placeRootControls() {
    	  List<Node> nodes = new ArrayList<>();
          // determining vertical gap for children
          double verticalShift = 0;

          WorkspaceControl parent = workspaceController.getParentControl();
          // calculating all children of one parent
          List<WorkspaceControl> controls = getFilteredControlsByParent(parent);

          for (WorkspaceControl control : controls) {
              verticalShift = calculateVerticalShift(verticalShift, parent);
              // Root children are indented by 5, nested children by 10.
              verticalShift = calculateVerticalShiftAndInitNode(nodes, control, verticalShift, 5);

              if (control.getChildControls() != null) {
                  // Descendants are placed before this level's nodes are added to the root pane.
                  placeChildren(control);
              }
          }

          // Only nodes not yet in the pane are added; existing nodes keep their place but get the
          // new margins.
          refreshNodes(nodes, parent);
    }
    public void placeChildren(WorkspaceControl parent) {
    	List<Node> nodes = new ArrayList<>();
        // determining vertical gap for children
        double verticalShift = 0;

        // calculating all children of one parent
        List<WorkspaceControl> controls = getFilteredControlsByParent(parent);

        for (WorkspaceControl control : controls) {
        	verticalShift = calculateVerticalShift(verticalShift, parent);
            verticalShift = calculateVerticalShiftAndInitNode(nodes, control, verticalShift, 10);
            if (control.getChildControls() != null) {
            	placeChildren(control);
            }

        }

        refreshNodes(nodes, parent);
    }

    public void layoutControls() {
        LOGGER.debug("workspaceController.getParentControl()= {}", workspaceController.getParentControl());
        PlatformHelper.run(() -> {
            layoutRootControls();

            workspaceController.requestLayoutControls();
        });
    }

    private void layoutRootControls() {
        List<Node> nodes = new ArrayList<>();
        // determining vertical gap for children
        double verticalShift = 0;

    	WorkspaceControl parent = workspaceController.getParentControl();
        // calculating all children of one parent
        List<WorkspaceControl> controls = getFilteredControlsByParent(parent);

        for (WorkspaceControl control : controls) {
            // toBack moves a system pane to the start of its parent's child list, so it is drawn
            // beneath its siblings.
            initZIndexControl(control);
            verticalShift = calculateVerticalShift(verticalShift, parent);

            // A renewal whose chain has at least two visible siblings is pulled up by the 20 gap
            // just added, e.g. previous end 40, gap gives 60, pulled back to 40, so the panes
            // touch.
            if (isCalculateRenewalContractVerticalShift(controls, control)) {
                verticalShift = calculateRenewalContractVerticalShift(control, verticalShift);
            }

            verticalShift = calculateVerticalShiftAndInitNode(nodes, control, verticalShift, 5);
            if (control.getChildControls() != null) {
            	layoutChildren(control);
            }
        }
        // The root pane is always cleared and refilled, so filtered-out controls leave it.
        refreshLayoutRootNode(nodes, parent);
    }

    private void layoutChildren(WorkspaceControl parent) {
        LOGGER.debug("calling layoutChildren()...\n" +
                    "Parent.getClass().getSimpleName()= {}", parent.getClass().getSimpleName());

        List<Node> nodes = new ArrayList<>();
        // determining vertical gap for children
        double verticalShift = 0;

        // calculating all children of one parent
        List<WorkspaceControl> controls = getFilteredControlsByParent(parent);

        for (WorkspaceControl control : controls) {
            initZIndexControl(control);
            verticalShift = calculateVerticalShift(verticalShift, parent);
            // Inside a group the renewal pull-up is never applied.
            if (!isGroupQuotationControl(parent) && isCalculateRenewalContractVerticalShift(controls, control)) {
                verticalShift = calculateRenewalContractVerticalShift(control, verticalShift);
            }
            verticalShift = calculateVerticalShiftAndInitNode(nodes, control, verticalShift, 10);
            if (control.getChildControls() != null) {
            	layoutChildren(control);
            }
        }

		// For group, farm and barn parents the pane is emptied, so refreshNodes re-adds every node
		// in the new order and filtered-out controls such as collapsed renewals leave it.
		if (isGroupQuotationControl(parent) || isFarmQuotationControl(parent) || parent.getControlType() == 2) {
            parent.getContentsPane().getChildren().clear();
        }

        // For other parents, such as system panes, only missing nodes are added, in front of those
        // already present.
        refreshNodes(nodes, parent);

    }

    /**
     * Detaches the control from its parent's child list and pane, then promotes its children to
     * the parent, each node inserted at the parent's getQuotationLastPosition(); no relayout is
     * triggered here.
     */
    public void removeControl(WorkspaceControl control) {
        WorkspaceControl parent = control.getParentControl();

        if (parent != null) {
            // remove from children
            parent.removeChildControl(control);

            // removing control node from parent pane
            Iterator<Node> nodeIterator = parent.getContentsPane().getChildren().iterator();
            while (nodeIterator.hasNext()) {
                Object seek = nodeIterator.next();
                // Nodes are compared with equals against the control, since a control is also its
                // own node.
                if (seek.equals(control)) {
                    nodeIterator.remove();
                }
            }

            // check if the control contains children, if so, add them to parent level
            if (control.hasChildren()) {
                List<WorkspaceControl> childControls = control.getChildControls();

                childControls.forEach(childControl -> {
                    parent.addChildSystemControl(childControl);
                    Node node = (Node) childControl;

                    parent.getContentsPane().getChildren()
                            .add(parent.getQuotationLastPosition(), node);
                });
            }
        }
    }

    public void clearControls() {
        WorkspaceControl parent = workspaceController.getParentControl();
        // Only the root content pane is cleared; the cached expand states remain.
        PlatformHelper.deepClearChildren(parent.getContentsPane());
    }

    private boolean isSystemQuotationControl(WorkspaceControl control) {
        return control.getControlType() == 3
                || control.getControlType() == 4
                || control.getControlType() == 5;
    }

	private boolean isGroupQuotationControl(WorkspaceControl parent) {
		return parent.getControlType() == 6;
	}

    private boolean isFarmQuotationControl(WorkspaceControl parent) {
    	return parent.getControlType() == 1;
    }

    private double calculateRenewalContractVerticalShift(WorkspaceControl control, double verticalShift) {
        // The threshold of 10 excludes the first child under a non-group parent, whose shift is
        // exactly 10 after its gap.
        if (verticalShift > 10 && isSystemQuotationControl(control)) {
            AbstractQuotationModel quotationModel = (AbstractQuotationModel) control.getObject();

            if (quotationModel.getOriginalContractQuotationId() != null) {
                verticalShift -= 20;
            }
        }

        return verticalShift;
    }

    private void initZIndexControl(WorkspaceControl control) {
        if (isSystemQuotationControl(control)) {
            AbstractSystemPane abstractSystemPane = (AbstractSystemPane) control;
            abstractSystemPane.toBack();
        }
    }

    private void refreshNodes(List<Node> nodes, WorkspaceControl parent) {
        ObservableList<Node> currentNodes = parent.getContentsPane().getChildren();
        // Nodes already shown are dropped from the list so they are not added twice.
        nodes.removeAll(currentNodes);

        addAllNodes(nodes, currentNodes);
    }

    private void refreshLayoutRootNode( List<Node> nodes, WorkspaceControl parent) {
        ObservableList<Node> currentNodes = parent.getContentsPane().getChildren();
        currentNodes.clear();

        addAllNodes(nodes, currentNodes);
    }

    private void addAllNodes(List<Node> nodes, List<Node> currentNodes) {
        LOGGER.debug("adding children... nodes.size()= {}", nodes.size());

		// New nodes go in front of the existing ones. Because nodes are collected at index 0,
		// controls A, B, C become C, B, A in the pane, and A, added last, is drawn on top.
		currentNodes.addAll(0, nodes);
	}

    private double calculateVerticalShiftAndInitNode(List<Node> nodes, WorkspaceControl control, double verticalShift, int workspaceHorizontalShift) {
        Node node = (Node) control;
        StackPane.setAlignment(node, Pos.TOP_LEFT);
        // Top margin carries the vertical position and left margin the indentation.
        StackPane.setMargin(node, new Insets(verticalShift, 0, 0, workspaceHorizontalShift));
    	nodes.add(0, node);

    	if(isGroupQuotationControl(control)) {
    		QuotationSystemGroupPane quotationSystemGroupPane = (QuotationSystemGroupPane) control;
    		quotationSystemGroupPane.getWorkspaceHeight(getFilteredControlsByParent(quotationSystemGroupPane));
    	}

		// A group's height comes from its filtered children; other controls report their own
		// height.
		double workspaceHeight = isGroupQuotationControl(control) ? getSystemGroupPane(control) : control.getWorkspaceHeight();
        verticalShift += workspaceHeight;
		return verticalShift;
	}

    private double getSystemGroupPane(WorkspaceControl control) {
    	QuotationSystemGroupPane quotationSystemGroupPane = (QuotationSystemGroupPane) control;
		return quotationSystemGroupPane.getWorkspaceHeight(getFilteredControlsByParent(quotationSystemGroupPane));
	}

	/**
	 * Renewal state is refreshed on every system pane using the full, unfiltered child list before
	 * filtering, so counts include hidden members.
	 */
	private List<WorkspaceControl> getFilteredControlsByParent(WorkspaceControl parent) {
        List<WorkspaceControl> controls = parent.getChildControls();

        controls.forEach(control -> refreshVisibleControl(controls, control));

        return getFilteredControls(controls);
    }

    private List<WorkspaceControl> getFilteredControls(List<WorkspaceControl> controls) {
        return controls.stream()
                .filter(this::getFilteredControls)
                .collect(Collectors.toList());
    }

    private boolean getFilteredControls(WorkspaceControl control) {
        // Keeps every non-system control and those system panes whose expanded-renewal flag is
        // set; && binds tighter than ||.
        return !isSystemQuotationControl(control)
                || isSystemQuotationControl(control) && ((AbstractSystemPane) control).isExpandedRenewal();
    }

    private void refreshVisibleControl(List<WorkspaceControl> controls, WorkspaceControl control) {
        if (isSystemQuotationControl(control)) {
            AbstractSystemPane abstractSystemPane = (AbstractSystemPane) control;
            // The chain count covers all siblings with the same chain key, the pane itself
            // included.
            abstractSystemPane.setCountRenewalContract((int) getCountRenewalContractInUpdControls(controls, control));
            abstractSystemPane.initExpandedRenewal();

            AbstractQuotationModel quotationModel = getQuotationModel(control);

            boolean expanded = isExpandedControl(quotationModel);
            // The expand button is shown while the chain is collapsed.
            abstractSystemPane.initVisibleExpandButton(!expanded);
            // After initExpandedRenewal, the cached state overrides the flag except for
            // always-visible quotations. Example: A has no original id and renewal id 7, B has
            // original id A's id and no renewal id; B is always visible, and A is shown only when
            // the cache holds true for A's id.
            if (!isAlwaysVisibleControl(quotationModel)) {
                abstractSystemPane.setExpandedRenewal(expanded);
            }
        }
    }

    private AbstractQuotationModel getQuotationModel(WorkspaceControl control) {
        return (AbstractQuotationModel) control.getObject();
    }

    private boolean isExpandedControl(AbstractQuotationModel quotationModel) {
        Long originalContractQuotationId = getOriginalContractQuotationId(quotationModel);
        // Chains never toggled default to collapsed.
        return renewalExpandCache.getOrDefault(originalContractQuotationId, false);
    }

    /**
     * A quotation belongs to chain X when it has no original id and its own id is X, or when its
     * original id is X.
     */
    private boolean isRenewalControl(AbstractQuotationModel quotationModel, Long originalContractQuotationId) {
        return quotationModel.getOriginalContractQuotationId() == null
                ? quotationModel.getId().equals(originalContractQuotationId)
                : quotationModel.getOriginalContractQuotationId().equals(originalContractQuotationId);
    }

    private boolean isAlwaysVisibleControl(AbstractQuotationModel quotationModel) {
        // Both branches reduce to a null renewal contract id, whatever the original id is.
        return (quotationModel.getOriginalContractQuotationId() != null && quotationModel.getRenewalContractQuotationId() == null)
                || (quotationModel.getOriginalContractQuotationId() == null && quotationModel.getRenewalContractQuotationId() == null);
    }

    private boolean isCalculateRenewalContractVerticalShift(List<WorkspaceControl> updatedControls, WorkspaceControl control) {
        return isSystemQuotationControl(control)
                && getQuotationModel(control).getOriginalContractQuotationId() != null
                && isCountRenewalContractInUpdControls(updatedControls, control);
    }

    private boolean isCountRenewalContractInUpdControls(List<WorkspaceControl> controls, WorkspaceControl control) {
        // Requires at least two chain members in the given list; in layout passes that list is the
        // filtered, visible one.
        return getCountRenewalContractInUpdControls(controls, control) > 1;
    }

    private long getCountRenewalContractInUpdControls(List<WorkspaceControl> controls, WorkspaceControl control) {
        Long originalContractQuotationId = getOriginalContractQuotationId(getQuotationModel(control));

        return controls.stream()
                .filter(this::isSystemQuotationControl)
                .map(this::getQuotationModel)
                .filter(quotationModel -> isRenewalControl(quotationModel, originalContractQuotationId))
                .count();
    }

    private Long getOriginalContractQuotationId(QuotationModel quotationModel) {
        Long originalContractQuotationId = quotationModel.getOriginalContractQuotationId();
        // An original uses its own id, so the original and all its renewals share one key in the
        // cache and in the counts.
        return originalContractQuotationId != null ? originalContractQuotationId : quotationModel.getId();
    }


}
