/*
 * Base for the liner guide's sub tabs: each subclass initializes its controls, keeps a persisted
 * flag and persists its data. Subclasses share one score executor and hold references to the group
 * control, the active group and the parent tab.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.controller.GroupsControl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractLinerGuideSubTab extends AbstractForm {

    /** Runs the liner parameter tabs' score and rank calculations one after another, in order. */
    protected static final ExecutorService SCORE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "calculateLinerGuideScoreAndRank"); //$NON-NLS-1$
        // Daemon, so a queued calculation does not keep the JVM alive at exit.
        thread.setDaemon(true);
        return thread;
    });

    protected GroupsControl groupControl;
    protected GroupModel activeGroup;
    protected LinerGuideTab parentTab;

    /**
     * Initialize this pane.
     */
    public abstract void initializeControls();

    public abstract void setPersisted(boolean persisted);

    public abstract void persist();

}
