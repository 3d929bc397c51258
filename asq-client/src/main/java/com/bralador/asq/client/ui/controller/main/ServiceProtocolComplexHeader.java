package com.bralador.asq.client.ui.controller.main;

/**
 * Represents asset header for service protocol rows.
 * 
 */
public class ServiceProtocolComplexHeader extends ServiceProtocolBasicHeader {
    public ServiceProtocolComplexHeader() {
    }

    /**
     * Used for additional-article groups and for subsystem and asset headers.
     */
    @Override
    public String getSceneFile() {
        return "fxml/main/serviceProtocolComplexHeader.fxml";
    }
}
