/*
 * Loads quotations for one chosen criterion, and can first replace a single customer's local data
 * with a fresh copy from the server. call reports progress 0 of 1, runs getQuotations, then
 * reports 1 of 1. The criteria are checked in a fixed order: old-quotations customer, customer
 * list, single customer, farm, barn. Only the first non-null one is used, and the system group
 * criterion narrows only the customer, farm and barn queries. Callers set criteria through the
 * setters before the task runs.
 */
package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.UserDataService;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.utils.NumericUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

@Slf4j
public class LoadQuotationsTask extends AbstractDbTask<List<Quotation>> {
    /**
     * Query criteria; if several are set, the precedence in getQuotations decides. For example,
     * with both customerCriteria and farmCriteria set, only the customer query runs.
     */
    @Setter private List<Customer> customerListCriteria;
    @Setter private Customer customerCriteria;
    @Setter private Farm farmCriteria;
    @Setter private Barn barnCriteria;
    @Setter private QuotationSystemGroup quotationSystemGroupCriteria;
    @Setter private Customer oldQuotationsCriteria;

    /**
     * Has an effect only together with customerCriteria; it is ignored for every other criterion.
     */
    @Setter private boolean loadFromServer;

    @Override
    protected String getTaskInfo() {
        // Checks the criteria in the same order getQuotations uses, so the label names the
        // criterion that actually drives the query; the system group is not shown.
        if (oldQuotationsCriteria != null) {
            return "LoadQuotationsTask(" + oldQuotationsCriteria + ")";
        }
        if (customerListCriteria != null) {
            return "LoadQuotationsTask(" + customerListCriteria + ")";
        }
        if (customerCriteria != null) {
            return "LoadQuotationsTask(" + customerCriteria + ")";
        }
        if (farmCriteria != null) {
            return "LoadQuotationsTask(" + farmCriteria + ")";
        }
        if (barnCriteria != null) {
            return "LoadQuotationsTask(" + barnCriteria + ")";
        }
        return "LoadQuotationsTask(null)";
    }

    @Override
    protected List<Quotation> call() throws Exception {
        updateProgress(0, 1);
        List<Quotation> quotations = getQuotations();
        updateProgress(1, 1);
        return quotations;
    }

    private List<Quotation> getQuotations() throws SQLException {
        log.debug("Fetching quotations from database");
        // The server refresh runs only for a single customer, and only when both the flag and the
        // online state allow it.
        // Only a customer stored under its server id has server rows to replace: the server's copies
        // of a customer created here would land under an id no local customer has.
        if (loadFromServer && customerCriteria != null && UserSession.getInstance().isOnline()
                && customerCriteria.getId().equals(customerCriteria.getTransferId())) {
            // Collects the outcome of loadQuotations, and that outcome alone decides between
            // commit and rollback below.
            ExecutionResult result = new ExecutionResult();
            PlatformTransactionManager transactionManager = ApplicationContext.getBean(PlatformTransactionManager.class);
            TransactionStatus transaction = transactionManager.getTransaction(TransactionDefinition.withDefaults());
            try {
                UserDataService userDataService = ApplicationContext.getBean(UserDataService.class);
                // The customer is deleted before loadQuotations is called for its transfer id, so
                // this order must be kept. Both run in one transaction, rolled back unless the
                // reload succeeds, so a failed reload keeps the local data.
                userDataService.deleteCustomer(customerCriteria.getId(), false);
                // The transfer id is converted to an int with NumericUtils.getInt before it is
                // passed to the server load.
                userDataService.loadQuotations(result,
                        NumericUtils.getInt(customerCriteria.getTransferId()));
            } catch (ServiceException exc) {
                // Service failures fail the task.
                log.error(exc.getMessage(), exc);
                throw new IllegalStateException(exc.getMessage(), exc);
            } finally {
                // Runs on the normal path and when a ServiceException is rethrown, so the opened
                // transaction is committed or rolled back in both cases.
                if (result.isSuccessful()) {
                    transactionManager.commit(transaction);
                } else {
                    transactionManager.rollback(transaction);
                }
            }
            // A reload that returns without an exception but reports failure is rolled back above
            // and still fails the task here.
            if (!result.isSuccessful()) {
                log.error(result.toString());
                throw new IllegalStateException(result.toString());
            }
        }

        QuotationService quotationService = ApplicationContext.getBean(QuotationService.class);
        // Stays empty when no criterion is set, so the task returns an empty list rather than
        // null.
        List<Quotation> quotations = new ArrayList<>();
        if (oldQuotationsCriteria != null) {
            // The old-quotations query ignores quotationSystemGroupCriteria.
            quotations = quotationService.getCustomerOldQuotations(oldQuotationsCriteria);
        } else if (customerListCriteria != null) {
            // Concatenates each customer's quotations in list order without the group filter; an
            // empty list gives an empty result.
            for (Customer customer : customerListCriteria) {
                quotations.addAll(quotationService.getCustomerQuotations(customer));
            }
        } else if (customerCriteria != null) {
            quotations = quotationService.getCustomerQuotations(customerCriteria,
                    quotationSystemGroupCriteria);
        } else if (farmCriteria != null) {
            quotations = quotationService.getFarmQuotations(farmCriteria,
                    quotationSystemGroupCriteria);
        } else if (barnCriteria != null) {
            quotations = quotationService.getBarnQuotations(barnCriteria,
                    quotationSystemGroupCriteria);
        }
        return quotations;
    }
}
