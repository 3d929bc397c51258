/*
 * Feeding groups pane that takes all behaviour from `AbstractGroupsPane`.
 */
package com.bralador.asq.client.ui.controller.feeding;

import com.bralador.asq.client.ui.controller.AbstractGroupsPane;

public class FeedingGroupsPane extends AbstractGroupsPane {

}
