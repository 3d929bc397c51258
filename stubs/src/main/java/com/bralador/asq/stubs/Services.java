/*
 * Stand-in for the remote REST server. Not part of the product: a small loopback replacement that
 * answers the client's calls for local runs and tests.
 */
package com.bralador.asq.stubs;

import com.bralador.asq.crypto.impl.MessageHashSHA256;
import com.bralador.asq.rest.AuthResponse;
import com.bralador.asq.rest.DashboardResponse;
import com.bralador.asq.rest.DealershipResponse;
import com.bralador.asq.rest.LicenseResponse;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.TeamResponse;
import com.bralador.asq.rest.TemplateResponse;
import com.bralador.asq.rest.UserResponse;
import com.bralador.asq.rest.VersionResponse;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.ReleaseRestModel;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.license.LicenseData;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.params.AccessRights;
import com.bralador.asq.rest.params.AccessUser;
import com.bralador.asq.rest.params.ActivateUser;
import com.bralador.asq.rest.params.AuthUser;
import com.bralador.asq.rest.params.BackupCustomers;
import com.bralador.asq.rest.params.ChangeCountry;
import com.bralador.asq.rest.params.ChangeTeam;
import com.bralador.asq.rest.params.CheckUpdates;
import com.bralador.asq.rest.params.CopyQuotation;
import com.bralador.asq.rest.params.ExportTemplateData;
import com.bralador.asq.rest.params.ForgetMe;
import com.bralador.asq.rest.params.GetComponent;
import com.bralador.asq.rest.params.GetConsumable;
import com.bralador.asq.rest.params.GetCustomer;
import com.bralador.asq.rest.params.GetCustomerByIds;
import com.bralador.asq.rest.params.GetQuotation;
import com.bralador.asq.rest.params.GetQuotationUploadContract;
import com.bralador.asq.rest.params.GetQuotations;
import com.bralador.asq.rest.params.ImportCustomers;
import com.bralador.asq.rest.params.ImportTemplateData;
import com.bralador.asq.rest.params.MetadataParams;
import com.bralador.asq.rest.params.MigrationParams;
import com.bralador.asq.rest.params.MoveCustomer;
import com.bralador.asq.rest.params.MoveCustomers;
import com.bralador.asq.rest.params.ProcessEvents;
import com.bralador.asq.rest.params.RemoveBarn;
import com.bralador.asq.rest.params.RemoveCustomer;
import com.bralador.asq.rest.params.RemoveFarm;
import com.bralador.asq.rest.params.RemoveQuotationSystemGroup;
import com.bralador.asq.rest.params.RestoreCustomers;
import com.bralador.asq.rest.params.SaveBarn;
import com.bralador.asq.rest.params.SaveCustomer;
import com.bralador.asq.rest.params.SaveError;
import com.bralador.asq.rest.params.SaveFarm;
import com.bralador.asq.rest.params.SaveQuotation;
import com.bralador.asq.rest.params.SaveQuotationSystemGroup;
import com.bralador.asq.rest.params.SaveQuotationUploadContract;
import com.bralador.asq.rest.params.SaveSnapshot;
import com.bralador.asq.rest.params.SaveSuppliers;
import com.bralador.asq.rest.params.UsersAccess;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the remote server's calls: every URI the client posts to, answered with the
 * response class the client reads. Calls that need a signed-in user answer error 101 (invalid
 * token) until someone signs in, which makes the client renew its token.
 */
final class Services {

    private final Path data;
    private final Accounts accounts;
    private final MetadataStore metadata;
    private final UserDataStore userData;
    private final Teams teams;

    Services(Path data, Accounts accounts, MetadataStore metadata, UserDataStore userData, Teams teams) {
        this.data = data;
        this.accounts = accounts;
        this.metadata = metadata;
        this.userData = userData;
        this.teams = teams;
    }

    void register(StandInServer server) {
        // sign-in
        server.post("/auth/activate", ActivateUser.class, AuthResponse.class, p -> {
            AuthResponse response = signedIn(accounts.activate(p.getUsername(), p.getEncryptedData(), p.getActivationCode()));
            // An activating client stores no countries yet to match the working countries against
            // (and would cache that empty list); they come with the next sign-in.
            response.setCountries(new ArrayList<>());
            return response;
        });
        server.post("/auth/user", AuthUser.class, AuthResponse.class,
            p -> signedIn(accounts.authenticate(p.getUsername(), p.getEncryptedData(), p.getInstallationId(), p.getRememberMe())));
        server.post("/auth/remember", AuthUser.class, AuthResponse.class,
            p -> signedIn(accounts.remember(p.getUsername(), p.getEncryptedData(), p.getInstallationId())));
        server.post("/auth/forget", ForgetMe.class, AuthResponse.class, p -> {
            accounts.forget(p.getInstallationId());
            return new AuthResponse();
        });
        server.post("/auth/access", AccessUser.class, AuthResponse.class, p -> signedIn(accounts.access(p.getUserId())));
        server.post("/auth/country", ChangeCountry.class, AuthResponse.class, p -> {
            UserRestModel user = accounts.current().user;
            if (countries(user).stream().noneMatch(c -> c.getId().equals(p.getCountryId()))) {
                throw new StandInServer.Refusal(3, "Country " + p.getCountryId() + " is not one of the user's");
            }
            accounts.changeCountry(user.getId(), p.getCountryId());
            return new AuthResponse();
        });

        // master data
        server.post("/metadata/init", Token.class, MetadataResponse.class, p -> {
            UserRestModel user = user();
            MetadataResponse response = metadata.init();
            // The client makes every dealership of the answer the user's: only the user's own.
            response.getDealerships().removeIf(d -> user.getDealership() == null || !d.getId().equals(user.getDealership().getId()));
            return response;
        });
        for (String category : MetadataStore.CATEGORIES.keySet()) {
            server.post("/metadata/check/" + category, MetadataParams.class, MetadataResponse.class, p -> {
                user();
                return metadata.check(category, p.getTimestamp());
            });
            server.post("/metadata/updates/" + category, MetadataParams.class, MetadataResponse.class, p -> {
                user();
                return metadata.updates(category);
            });
        }

        // releases, licences, dealer price list, dashboard
        server.post("/version/data", Token.class, VersionResponse.class, p -> {
            user();
            return releases();
        });
        server.post("/license/data", Token.class, LicenseResponse.class, p -> {
            user();
            LicenseResponse response = new LicenseResponse();
            response.setLicenseDataList(licenses().getLicenseDataList());
            return response;
        });
        server.post("/license/translation", Token.class, LicenseResponse.class, p -> {
            user();
            LicenseResponse response = new LicenseResponse();
            response.setLicenseTranslations(licenses().getLicenseTranslations());
            return response;
        });
        server.post("/dealership/version", Token.class, DealershipResponse.class,
            p -> dealership(userData.dealershipVersion(user().getId())));
        server.post("/dealership/increment", Token.class, DealershipResponse.class,
            p -> dealership(userData.incrementDealershipVersion(user().getId())));
        Dashboard dashboard = new Dashboard(accounts, teams, userData, metadata);
        server.post("/dashboard/data", Token.class, DashboardResponse.class, p -> dashboard.data(user()));

        // teams
        server.post("/team/check", CheckUpdates.class, TeamResponse.class, p -> teams.check(user(), p.getTimestamp()));
        server.post("/team/sync", Token.class, TeamResponse.class, p -> teams.sync(user()));
        server.post("/team/country", Token.class, TeamResponse.class, p -> {
            TeamResponse response = new TeamResponse();
            response.setTeams(teams.countryTeams(user().getCountry().getId()));
            return response;
        });
        server.post("/team/change", ChangeTeam.class, TeamResponse.class, p -> {
            teams.change(user(), p.getTeamId());
            return new TeamResponse();
        });
        server.post("/team/rights", AccessRights.class, TeamResponse.class, p -> {
            user();
            return new TeamResponse();
        });

        // country templates
        server.post("/template/export", ExportTemplateData.class, TemplateResponse.class, p -> {
            userData.exportTemplates(user().getCountry().getId(), p.getTemplates());
            return new TemplateResponse();
        });
        server.post("/template/import", ImportTemplateData.class, TemplateResponse.class, p -> {
            user();
            TemplateResponse response = new TemplateResponse();
            response.setTemplates(userData.templates(p.getCountryId()));
            return response;
        });

        registerUserData(server);
    }

    private void registerUserData(StandInServer server) {
        server.post("/user/migration", MigrationParams.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setMigration(userData.migration(p.getData() == null ? new ArrayList<>() : p.getData()));
            return response;
        });
        server.post("/user/customers", Token.class, UserResponse.class, p -> customers(userData.customers(user().getId())));
        server.post("/user/customers/team", Token.class, UserResponse.class, p -> {
            Integer userId = user().getId();
            List<CustomerRestModel> customers = new ArrayList<>();
            teams.memberIds(userId).forEach(member -> customers.addAll(userData.teamCustomers(member)));
            UserResponse response = customers(customers);
            response.setMembers(teams.members(userId));
            return response;
        });
        server.post("/user/customer/get", GetCustomer.class, UserResponse.class, p -> {
            user();
            return customers(userData.customers(List.of(p.getCustomerId())));
        });
        server.post("/user/customers/ids", GetCustomerByIds.class, UserResponse.class, p -> {
            user();
            return customers(userData.customers(p.getCustomerIds()));
        });
        server.post("/user/customer/save", SaveCustomer.class, UserResponse.class,
            p -> customers(List.of(userData.saveCustomer(user(), p.getCustomer()))));
        server.post("/user/customer/remove", RemoveCustomer.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setCustomers(List.of(userData.removeCustomer(p.getCustomer())));
            return response;
        });
        server.post("/user/customers/import", ImportCustomers.class, UserResponse.class, p -> {
            UserResponse response = answer();
            response.setCustomers(userData.importCustomers(user(), p.getCustomers()));
            return response;
        });
        server.post("/user/customer/move", MoveCustomer.class, UserResponse.class, p -> {
            userData.moveCustomers(List.of(p.getCustomer()), p.getOwnerId());
            return customers(userData.customers(user().getId()));
        });
        server.post("/user/customers/move", MoveCustomers.class, UserResponse.class, p -> {
            userData.moveCustomers(p.getCustomers(), p.getOwnerId());
            return customers(userData.customers(user().getId()));
        });
        server.post("/user/farm/save", SaveFarm.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setFarms(List.of(userData.saveFarm(p.getCustomerId(), p.getFarm())));
            return response;
        });
        server.post("/user/farm/remove", RemoveFarm.class, UserResponse.class, p -> {
            UserResponse response = customers(userData.customers(user().getId()));
            response.setFarms(List.of(userData.removeFarm(p.getFarm())));
            response.setCustomers(null);
            return response;
        });
        server.post("/user/barn/save", SaveBarn.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setBarns(List.of(userData.saveBarn(p.getFarmId(), p.getBarn())));
            return response;
        });
        server.post("/user/barn/remove", RemoveBarn.class, UserResponse.class, p -> {
            UserResponse response = customers(userData.customers(user().getId()));
            response.setBarns(List.of(userData.removeBarn(p.getBarn())));
            response.setCustomers(null);
            return response;
        });

        server.post("/user/quotations", GetQuotations.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setQuotations(userData.quotations(p.getCustomers()));
            return response;
        });
        server.post("/user/quotation/get", GetQuotation.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setQuotations(userData.quotation(p.getQuotationId()));
            return response;
        });
        server.post("/user/quotation/save", SaveQuotation.class, UserResponse.class, p -> {
            user();
            var saved = userData.saveQuotation(p.getCustomerId(), p.getQuotation());
            UserResponse response = customers(userData.customers(List.of(saved.getCustomerId())));
            response.setCustomers(null);
            response.setQuotations(List.of(saved));
            return response;
        });
        server.post("/user/quotation/copy", CopyQuotation.class, UserResponse.class, p -> {
            user();
            var copies = userData.copyQuotation(p.getQuotationId(), p.getCopies());
            UserResponse response = customers(userData.customers(copies.stream().map(q -> q.getCustomerId()).distinct().toList()));
            response.setCustomers(null);
            response.setQuotations(copies);
            return response;
        });
        server.post("/user/quotation/group/save", SaveQuotationSystemGroup.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setQuotationSystemGroup(userData.saveQuotationSystemGroup(p.getCustomerId(), p.getQuotationSystemGroup()));
            return response;
        });
        server.post("/user/quotation/group/remove", RemoveQuotationSystemGroup.class, UserResponse.class, p -> {
            user();
            userData.removeQuotationSystemGroup(p.getQuotationSystemGroup());
            return answer();
        });
        server.post("/user/snapshot/save", SaveSnapshot.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setSnapshot(userData.saveSnapshot(p.getQuotationId(), p.getSnapshot()));
            return response;
        });

        server.post("/user/backups/list", Token.class, UserResponse.class, p -> {
            UserResponse response = answer();
            response.setCustomers(userData.backups(user().getId()));
            return response;
        });
        server.post("/user/customers/backup", BackupCustomers.class, UserResponse.class, p -> {
            userData.backupCustomers(user().getId(), p.getCustomers());
            return answer();
        });
        server.post("/user/customers/restore", RestoreCustomers.class, UserResponse.class, p -> {
            user();
            return customers(userData.restoreCustomers(p.getBackups()));
        });

        server.post("/user/events/check", Token.class, UserResponse.class, p -> {
            UserResponse response = answer();
            response.setEvents(userData.events(user().getId()));
            return response;
        });
        server.post("/user/events/process", ProcessEvents.class, UserResponse.class, p -> {
            user();
            userData.processEvents(p.getEvents());
            return answer();
        });
        server.post("/user/error/save", SaveError.class, UserResponse.class, p -> {
            StandInServer.log("client error of user " + user().getUsername() + ": "
                + (p.getSystemError() == null ? null : p.getSystemError().getErrorMsg()));
            return answer();
        });
        server.post("/user/users/access", UsersAccess.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setUsers(accounts.search(p.getSearch()));
            return response;
        });
        server.post("/user/data/component", GetComponent.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setComponent(metadata.component(p.getComponentId()));
            return response;
        });
        server.post("/user/data/consumable", GetConsumable.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setConsumable(metadata.consumable(p.getConsumableId()));
            return response;
        });
        server.post("/user/data/quotation/contract/save", SaveQuotationUploadContract.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setQuotationUploadContractRestModel(userData.saveContract(p.getQuotationUploadContract()));
            return response;
        });
        server.post("/user/data/quotation/contract/get", GetQuotationUploadContract.class, UserResponse.class, p -> {
            user();
            UserResponse response = answer();
            response.setQuotationUploadContractRestModel(userData.contract(p.getQuotationId()));
            return response;
        });
        server.post("/user/suppliers/save", SaveSuppliers.class, UserResponse.class, p -> {
            UserResponse response = answer();
            response.setSuppliers(userData.saveSuppliers(user().getId(), p.getSuppliers()));
            return response;
        });
    }

    /** The session's user record, in the country the user works in. */
    private UserRestModel user() {
        return working(accounts.current().user);
    }

    /** The user record with the country the user chose to work in, if it is another than the own. */
    private UserRestModel working(UserRestModel user) {
        Integer countryId = accounts.workingCountry(user.getId());
        if (countryId == null || countryId.equals(user.getCountry().getId())) {
            return user;
        }
        UserRestModel copy = StandInServer.JSON.convertValue(StandInServer.JSON.valueToTree(user), UserRestModel.class);
        copy.setCountry(metadata.updates("md").getCountries().stream().filter(c -> c.getId().equals(countryId)).findFirst().orElse(user.getCountry()));
        return copy;
    }

    /**
     * The countries the user may work in: every country for a global administrator, the countries
     * of the user's country administrator roles otherwise (none: the user's own only).
     */
    private List<CountryRestModel> countries(UserRestModel user) {
        List<CountryRestModel> all = metadata.updates("md").getCountries();
        if (user.isGlobalAdmin()) {
            return all;
        }
        List<Integer> ids = new ArrayList<>(user.getUserRoles() == null ? List.of() : user.getUserRoles().stream()
            .filter(r -> r.getCountry() != null && r.getSecurityRole() != null && "Country Administrator".equals(r.getSecurityRole().getRoleName()))
            .map(r -> r.getCountry().getId()).toList());
        if (ids.isEmpty() && user.getCountry() != null) {
            ids.add(user.getCountry().getId());
        }
        return all.stream().filter(c -> ids.contains(c.getId())).collect(Collectors.toCollection(ArrayList::new));
    }

    private AuthResponse signedIn(Accounts.Account account) {
        UserRestModel user = StandInServer.JSON.convertValue(StandInServer.JSON.valueToTree(working(account.user)), UserRestModel.class);
        user.setPassword(null);
        user.setSuppliers(userData.suppliers(user.getId()));
        AuthResponse response = new AuthResponse();
        response.setToken(new Token(accounts.isSuperUserAccess()));
        response.setUser(user);
        response.setCountries(countries(account.user));
        response.setAppVersion(releases().getReleaseList().stream()
            .filter(ReleaseRestModel::isLatest).map(ReleaseRestModel::getReleaseVersion).findFirst().orElse(null));
        return response;
    }

    private static UserResponse answer() {
        UserResponse response = new UserResponse();
        response.setSystemInfo(new ArrayList<>());
        return response;
    }

    private UserResponse customers(List<CustomerRestModel> customers) {
        UserResponse response = answer();
        response.setCustomers(customers);
        response.setSystemInfo(userData.systemInfo(customers));
        return response;
    }

    private static DealershipResponse dealership(Integer version) {
        DealershipResponse response = new DealershipResponse();
        response.setVersion(version);
        return response;
    }

    /** The releases of {@code releases.json}, newest first. */
    private VersionResponse releases() {
        VersionResponse response = read("releases.json", VersionResponse.class);
        response.getReleaseList().sort(Comparator.comparing(ReleaseRestModel::getReleaseDate).reversed());
        return response;
    }

    /**
     * The licence texts of {@code licenses.json}; each licence's PDF is
     * {@code license/<type>_<number>.pdf} and its signature the SHA-256 of that file.
     */
    private LicenseResponse licenses() {
        LicenseResponse response = read("licenses.json", LicenseResponse.class);
        for (LicenseData license : response.getLicenseDataList()) {
            Path pdf = data.resolve("license").resolve(license.getLicenseType() + "_" + license.getLicenseNumber() + ".pdf");
            try {
                license.setLicenseContent(Files.readAllBytes(pdf));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            license.setLicenseSignature(new MessageHashSHA256().digest(license.getLicenseContent()));
        }
        return response;
    }

    private <T> T read(String name, Class<T> type) {
        try {
            return StandInServer.JSON.readValue(data.resolve(name).toFile(), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
