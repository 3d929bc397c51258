/*
 * Soft-deletes a customer as a database task. It removes the barns of each of the customer's
 * farms, then the farms, then deactivates and removes the customer's quotations. Finally it flags
 * the customer as deleted and saves it. The customer is set through the generated setter before
 * the task runs; with none set, the task only reports progress. After saving, a synchronize
 * progress window for the customer's id is opened on the FX thread.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Setter;

/**
 * Setters are generated for the non-final fields, which here is only customerCriteria.
 */
@Setter
public class DeleteCustomerTask extends AbstractDbTask<Void> {

    /**
     * Services are fetched from the application context when the task object is constructed, not
     * when it runs.
     */
    private final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
    private final QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
    private final SiteService siteService = ApplicationContext.getBean(SiteService.class);
    private Customer customerCriteria;

    @Override
    protected String getTaskInfo() {
        if (customerCriteria != null) {
            return "LoadQuotationsTask(" + customerCriteria + ")";
        } else {
            return "LoadQuotationsTask(null)";
        }
    }

    @Override
    protected Void call() throws Exception {
        updateProgress(0l, 1l);

        if (customerCriteria != null) {
            deleteCustomer();
        }

        updateProgress(1l, 1l);
        return null;
    }

    /**
     * Steps run in order and a ServiceException stops the sequence where it occurs, so earlier
     * removals stay done and the customer is not flagged.
     */
    private void deleteCustomer() throws ServiceException {
        final List<Farm> farms = siteService.getFarms(customerCriteria);
        // Barns are collected from the same farm list before any farm is removed.
        removeBarns(farms);
        removeFarms(farms);

        final List<Quotation> quotations = quotationService.getAllQuotationsByCustomer(customerCriteria);
        removeQuotations(quotations);

        // The customer is kept and flagged rather than removed, then written back through
        // insertOrUpdateCustomer.
        customerCriteria.setDeleted(true);
        siteService.insertOrUpdateCustomer(customerCriteria);

        // UI work is handed to PlatformHelper.run because call() runs on a worker thread rather
        // than the FX thread.
        PlatformHelper.run(() -> AsqDialogBuilder.createSynchronizeProgressWindow(applicationService.getCurrentStage(),
                18, customerCriteria.getId())
                .withTitle(applicationService.getResourceBundle().getString(
                        "SynchronizeProgressWindow.title"))
                .show());
    }

	private void removeBarns(final List<Farm> farms) throws ServiceException {
		for (Barn barn : getBarnsByFarms(farms)) {
			siteService.removeBarn(barn);
		}
	}

	private void removeFarms(final List<Farm> farms) throws ServiceException {
		for (Farm farm : farms) {
			siteService.removeFarm(farm);
		}
	}

	/**
	 * Fetches barns farm by farm and flattens them into one list; an empty farm list gives an
	 * empty list.
	 */
	private List<Barn> getBarnsByFarms(final List<Farm> farms) {
		return farms.stream()
				.map(siteService::getBarns)
			.flatMap(Collection::stream)
			.collect(Collectors.toList());
	}

	private void removeQuotations(final List<Quotation> quotations) throws ServiceException {
		// Every quotation is marked inactive before any is removed.
		quotations.forEach(quotation -> quotation.setQuotationActive(false));
        for (Quotation quotation : quotations) {
            // Both the system group object and its id are cleared before the quotation is removed.
            quotation.setQuotationSystemGroup(null);
            quotation.setQuotationSystemGroupId(null);
            quotationService.remove(quotation);
        }
    }
}
