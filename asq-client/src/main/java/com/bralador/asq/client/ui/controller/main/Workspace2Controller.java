/*
 * Applies the inherited workspace controller behaviour to the second workspace held by the current
 * user session.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.Workspace;

/**
 * The workspace 2 controller.
 */
public class Workspace2Controller extends WorkspaceController {

    @Override
    protected Workspace resolveWorkspace() {
        return UserSession.getInstance().getWorkspace2();
    }
}
