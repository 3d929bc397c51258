/*
 * A Report that also holds a VisitModel through a setter and getter.
 */
package com.bralador.asq.client.report;

import com.bralador.asq.client.model.VisitModel;

public
interface ServiceVisitReport extends Report {
	void setVisit(VisitModel visit);
	VisitModel getVisit();
}
