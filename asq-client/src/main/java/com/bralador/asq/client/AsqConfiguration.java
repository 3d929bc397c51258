/*
 * Holds client settings that Spring injects from property placeholders when it creates this
 * component. Lombok adds a getter and setter for each field, so other beans read the values
 * through accessors whose names come from the field names. Spring components are singletons unless
 * a scope says otherwise, so a setter call changes the value for every holder of this bean. No
 * placeholder gives a default, so each key must resolve when the bean is built.
 */
package com.bralador.asq.client;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Classe de configuration du client
 */
@Component
@Setter
@Getter
public class AsqConfiguration {

    /**
     * Lombok names the getter of a primitive boolean with an "is" prefix, giving
     * isProfilingEnabled rather than getProfilingEnabled. Property text that Spring cannot convert
     * to a boolean makes bean creation fail.
     */
    @Value("${performance.profiling.enabled}")
    private boolean profilingEnabled;

    /**
     * The endpoint addresses are injected as plain text, so nothing here checks that they are
     * well-formed URLs. A bad value only shows up when a caller uses it.
     */
    @Value("${apa.service.sync.url}")
    private String syncWsdlUrl;

    @Value("${apa.service.local.sync.url}")
    private String localSyncWsdlUrl;

    @Value("${apa.service.team.sync.url}")
    private String teamSyncWsdlUrl;

    @Value("${apa.service.user.data.url}")
    private String userDataWsdlUrl;

    /**
     * All timeouts are kept as strings, so any text is accepted at startup. Turning them into
     * numbers, and failing on bad input, is left to the code that reads them.
     */
    @Value("${apa.service.auth.receiveTimeout}")
    private String authReceiveTimeout;

    @Value("${apa.service.connectTimeout}")
    private String connectTimeout;

    @Value("${apa.service.receiveTimeout}")
    private String receiveTimeout;

    @Value("${apa.service.ping.url}")
    private String pingUrl;

    /**
     * Spring converts the property text to a boxed Double when injecting it. A value that is not a
     * number makes bean creation fail, unlike the string timeouts above.
     */
    @Value("${background.synchronization.interval}")
    private Double backgroundSynchronizationInterval;

    @Value("${apa.service.release.sync.url}")
    private String releaseSyncWsdlUrl;

    @Value("${release.msi.url}")
    private String releaseMsiUrl;

    @Value("${internal.application.catalogue.url}")
    private String applicationCatalogueUrl;

    @Value("${environment.header}")
    private String environmentHeader;

    @Value("${environment.header.color}")
    private String environmentHeaderColor;

    /**
     * This is a primitive boolean, so its getter is isShowFrmFeature. The field always holds true
     * or false after injection and is never null.
     */
    @Value("${feature.frm.show}")
    private boolean showFrmFeature;

    /**
     * The REST base URL is stored apart from the relative URIs below, and this class does no
     * joining of the two.
     */
    @Value("${rest.apa.base.url}")
    private String restBaseUrl;

    /**
     * The REST URIs are grouped by the first part of their property key: auth, dashboard,
     * dealership, license, template, version, team, metadata and user.
     */
    @Value("${rest.auth.activate.uri}")
    private String restActivateUserUri;

    @Value("${rest.auth.user.uri}")
    private String restAuthenticateUserUri;

    @Value("${rest.auth.remember.uri}")
    private String restRememberMeUri;

    @Value("${rest.auth.forget.uri}")
    private String restForgetMeUri;

    @Value("${rest.auth.access.uri}")
    private String restAccessUserUri;

    @Value("${rest.auth.country.uri}")
    private String restChangeCountryUri;

    @Value("${rest.dashboard.data.uri}")
    private String restDashboardDataUri;

    @Value("${rest.dealership.increment.uri}")
    private String restDealershipIncrementUri;

    @Value("${rest.dealership.version.uri}")
    private String restDealershipVersionUri;

    @Value("${rest.license.data.uri}")
    private String restLicenseDataUri;

    @Value("${rest.license.translation.uri}")
    private String restLicenseTranslationUri;

    @Value("${rest.template.export.uri}")
    private String restTemplateExportUri;

    @Value("${rest.template.import.uri}")
    private String restTemplateImportUri;

    @Value("${rest.version.data.uri}")
    private String restVersionDataUri;

    @Value("${rest.team.check.uri}")
    private String restTeamCheckUri;

    @Value("${rest.team.sync.uri}")
    private String restTeamSyncUri;

    @Value("${rest.team.rights.uri}")
    private String restTeamRightsUri;

    @Value("${rest.team.country.uri}")
    private String restTeamCountryUri;

    @Value("${rest.team.change.uri}")
    private String restTeamChangeUri;

    @Value("${rest.metadata.init.uri}")
    private String restMetadataInitUri;

    /**
     * The metadata URIs come in three sets (updates, check and count). Each set has one entry per
     * kind: ui, md, pl, dpl, binary and notification. A new kind needs a field in each of the
     * three sets, each with its own property key.
     */
    @Value("${rest.metadata.updates.ui.uri}")
    private String restUpdatesUiUri;

    @Value("${rest.metadata.updates.md.uri}")
    private String restUpdatesMdUri;

    @Value("${rest.metadata.updates.pl.uri}")
    private String restUpdatesPlUri;

    @Value("${rest.metadata.updates.dpl.uri}")
    private String restUpdatesDplUri;

    @Value("${rest.metadata.updates.binary.uri}")
    private String restUpdatesBinaryUri;

    @Value("${rest.metadata.updates.notification.uri}")
    private String restUpdatesNotificationUri;

    /**
     * These check URIs mirror the updates set above, one field per metadata kind.
     */
    @Value("${rest.metadata.check.ui.uri}")
    private String restCheckUiUri;

    @Value("${rest.metadata.check.md.uri}")
    private String restCheckMdUri;

    @Value("${rest.metadata.check.pl.uri}")
    private String restCheckPlUri;

    @Value("${rest.metadata.check.dpl.uri}")
    private String restCheckDplUri;

    @Value("${rest.metadata.check.binary.uri}")
    private String restCheckBinaryUri;

    @Value("${rest.metadata.check.notification.uri}")
    private String restCheckNotificationUri;

    /**
     * These count URIs again follow the same six kinds, in the same order.
     */
    @Value("${rest.metadata.count.ui.uri}")
    private String restCountUiUri;

    @Value("${rest.metadata.count.md.uri}")
    private String restCountMdUri;

    @Value("${rest.metadata.count.pl.uri}")
    private String restCountPlUri;

    @Value("${rest.metadata.count.dpl.uri}")
    private String restCountDplUri;

    @Value("${rest.metadata.count.binary.uri}")
    private String restCountBinaryUri;

    @Value("${rest.metadata.count.notification.uri}")
    private String restCountNotificationUri;

    /**
     * The user URIs cover single customers, customer lists, quotations, farms, barns, snapshots,
     * errors, events, access, backups and data. Each is injected on its own, with no shared prefix
     * added here.
     */
    @Value("${rest.user.migration.uri}")
    private String restUserMigrationUri;

    @Value("${rest.user.customer.get.uri}")
    private String restUserCustomerGetUri;

    @Value("${rest.user.customer.save.uri}")
    private String restUserCustomerSaveUri;

    @Value("${rest.user.customer.move.uri}")
    private String restUserCustomerMoveUri;

    @Value("${rest.user.customer.remove.uri}")
    private String restUserCustomerRemoveUri;

    @Value("${rest.user.customers.uri}")
    private String restUserCustomersUri;

    @Value("${rest.user.customers.ids.uri}")
    private String restUserCustomersIdsUri;

    @Value("${rest.user.customers.team.uri}")
    private String restUserCustomersTeamUri;

    @Value("${rest.user.customers.import.uri}")
    private String restUserCustomersImportUri;

    @Value("${rest.user.customers.move.uri}")
    private String restUserCustomersMoveUri;

    @Value("${rest.user.customers.backup.uri}")
    private String restUserCustomersBackupUri;

    @Value("${rest.user.customers.restore.uri}")
    private String restUserCustomersRestoreUri;

    @Value("${rest.user.quotation.get.uri}")
    private String restUserQuotationGetUri;

    @Value("${rest.user.quotation.save.uri}")
    private String restUserQuotationSaveUri;

    @Value("${rest.user.quotation.copy.uri}")
    private String restUserQuotationCopyUri;

    @Value("${rest.user.quotation.group.save.uri}")
    private String restUserQuotationGroupSaveUri;

    @Value("${rest.user.quotation.group.remove.uri}")
    private String restUserQuotationGroupRemoveUri;

    @Value("${rest.user.quotations.uri}")
    private String restUserQuotationsUri;

    @Value("${rest.user.farm.save.uri}")
    private String restUserFarmSaveUri;

    @Value("${rest.user.farm.remove.uri}")
    private String restUserFarmRemoveUri;

    @Value("${rest.user.barn.save.uri}")
    private String restUserBarnSaveUri;

    @Value("${rest.user.barn.remove.uri}")
    private String restUserBarnRemoveUri;

    @Value("${rest.user.snapshot.save.uri}")
    private String restUserSnapshotSaveUri;

    @Value("${rest.user.error.save.uri}")
    private String restUserErrorSaveUri;

    @Value("${rest.user.events.check.uri}")
    private String restUserEventsCheckUri;

    @Value("${rest.user.events.process.uri}")
    private String restUserEventsProcessUri;

    @Value("${rest.user.users.access.uri}")
    private String restUserUsersAccessUri;

    @Value("${rest.user.backups.list.uri}")
    private String restUserBackupsListUri;

    @Value("${rest.user.data.component.uri}")
    private String restUserDataComponentUri;

    @Value("${rest.user.data.consumable.uri}")
    private String restUserDataConsumableUri;

    /**
     * Unlike its neighbours, this field name has no "rest" prefix, so its generated getter is
     * getUserQuotationContractGetUri. Renaming the field renames the accessor and breaks its
     * callers.
     */
    @Value("${rest.user.data.quotation.contract.get.uri}")
    private String userQuotationContractGetUri;

    @Value("${rest.user.data.quotation.contract.save.uri}")
    private String userQuotationContractSaveUri;

    @Value("${rest.user.suppliers.save.uri}")
    private String restUserSuppliersSaveUri;

    /**
     * The external import host, port and URI are held as three separate strings, and this class
     * never combines them into one address.
     */
    @Value("${rest.cet.external.import.host}")
    private String restCetExternalHost;

    /**
     * The port is a string, so a value that is not numeric, or is outside the valid port range, is
     * accepted here without any check.
     */
    @Value("${rest.cet.external.import.port}")
    private String restCetExternalPort;

    @Value("${rest.cet.external.import.uri}")
    private String restCetExternalUri;

    /**
     * This external import has its own connect and receive timeouts, kept apart from the general
     * service timeouts above. Like those, they stay as unparsed text.
     */
    @Value("${rest.cet.external.import.connectTimeout}")
    private String cetConnectTimeout;

    @Value("${rest.cet.external.import.receiveTimeout}")
    private String cetReceiveTimeout;
}
