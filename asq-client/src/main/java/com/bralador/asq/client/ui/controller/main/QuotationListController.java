/*
 * Controller for the quotation list view; it adds no members to AbstractController.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ui.AbstractController;

public class QuotationListController extends AbstractController {
}
