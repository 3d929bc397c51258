/*
 * With a single method, a lambda or method reference can supply the pane refresh.
 */
package com.bralador.asq.client.ui.controller;

@FunctionalInterface
public interface SystemEditControl {

	void refreshPane();

}
