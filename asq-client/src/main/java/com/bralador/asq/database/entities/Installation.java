/*
 * Holds an installation id, its activation state and activation code as plain serializable data,
 * with final accessors that subclasses cannot override.
 */
package com.bralador.asq.database.entities;

import java.io.Serializable;

/**
 * Entity of Installation information.
 */
public class Installation implements Serializable {

    private static final long serialVersionUID = -2077600677602494959L;

    private String installationId;

    /**
     * Being a Boolean, null (never set) stays distinct from false.
     */
    private Boolean activated;

    private String activationCode;

    public final String getInstallationId() {
        return installationId;
    }

    public final void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public final Boolean getActivated() {
        return activated;
    }

    public final void setActivated(Boolean activated) {
        this.activated = activated;
    }

    public final String getActivationCode() {
        return activationCode;
    }

    public final void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

}
