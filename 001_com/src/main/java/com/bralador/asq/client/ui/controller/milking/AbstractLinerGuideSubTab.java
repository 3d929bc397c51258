package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.AbstractForm;
import com.bralador.asq.client.ui.controller.GroupsControl;

/**
 * Base for the liner guide sub tabs; subclasses build their controls and decide how their state is
 * persisted.
 */
public abstract class AbstractLinerGuideSubTab extends AbstractForm {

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
