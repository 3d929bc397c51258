/*
 * Cooling groups pane that takes all behaviour from AbstractGroupsPane unchanged.
 */
package com.bralador.asq.client.ui.controller.cooling;

import com.bralador.asq.client.ui.controller.AbstractGroupsPane;

public class CoolingGroupsPane extends AbstractGroupsPane {

}
