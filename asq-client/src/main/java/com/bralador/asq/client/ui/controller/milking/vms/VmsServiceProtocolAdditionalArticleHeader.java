/*
 * Supplies the FXML layout for the header above additional-article rows; all other header
 * behaviour is inherited.
 */
package com.bralador.asq.client.ui.controller.milking.vms;

import com.bralador.asq.client.ui.controller.main.ServiceProtocolBasicHeader;

public class VmsServiceProtocolAdditionalArticleHeader extends ServiceProtocolBasicHeader {

    @Override
    public String getSceneFile() {
        return "fxml/milking/vms/vmsServiceProtocolAdditionalArticleHeader.fxml";
    }
}
