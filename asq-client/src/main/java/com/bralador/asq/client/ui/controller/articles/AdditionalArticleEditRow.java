/*
 * Defines a row that can be refreshed, edited and validated, and that is bound to one
 * AdditionalArticleModel through its setter and getter.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.Validatable;

@SuppressWarnings("restriction")
public interface AdditionalArticleEditRow
		extends Refreshable, Editable, Validatable {

	void setAsset(AdditionalArticleModel asset);

	AdditionalArticleModel getAsset();
}
