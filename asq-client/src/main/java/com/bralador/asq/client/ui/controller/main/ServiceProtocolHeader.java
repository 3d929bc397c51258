/*
 * Header variant that differs from its base only by the FXML layout file it loads.
 */
package com.bralador.asq.client.ui.controller.main;

/**
 * Represents header for service protocol rows.
 * 
 */
public class ServiceProtocolHeader extends ServiceProtocolBasicHeader {
    public ServiceProtocolHeader() {
    }

    @Override
    public String getSceneFile() {
        return "fxml/main/serviceProtocolHeader.fxml";
    }
}
