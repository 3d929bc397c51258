/*
 * Stand-in for the remote REST server. Not part of the product: a small loopback replacement that
 * answers the client's calls for local runs and tests.
 */
package com.bralador.asq.stubs;

import com.bralador.asq.rest.DashboardResponse;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.dashboard.DashboardCustomerRestModel;
import com.bralador.asq.rest.model.dashboard.DashboardDealerGroupRestModel;
import com.bralador.asq.rest.model.dashboard.DashboardDealerRestModel;
import com.bralador.asq.rest.model.dashboard.DashboardQuotationRestModel;
import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;
import com.bralador.asq.rest.model.user.CustomerRestModel;
import com.bralador.asq.rest.model.user.QuotationArgumentRestModel;
import com.bralador.asq.rest.model.user.QuotationMaintenanceVisitRestModel;
import com.bralador.asq.rest.model.user.QuotationRestModel;
import com.bralador.asq.rest.model.user.QuotationVmsInstanceRestModel;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the remote server's dashboard: the teams are the dealer groups, in the area
 * (regions, districts) of their members' dealerships; the members are the dealers, each with the
 * customers and active quotations the stand-in stores for that user. A global administrator sees
 * every team, a dashboard administrator the teams of the user's country, any other user only the
 * own row in the own team.
 */
final class Dashboard {

    private final Accounts accounts;
    private final Teams teams;
    private final UserDataStore userData;
    private final MetadataStore metadata;

    Dashboard(Accounts accounts, Teams teams, UserDataStore userData, MetadataStore metadata) {
        this.accounts = accounts;
        this.teams = teams;
        this.userData = userData;
        this.metadata = metadata;
    }

    DashboardResponse data(UserRestModel user) {
        Keys keys = new Keys(metadata.instanceId("Param Number Of Milking Cows"), metadata.instanceId("Param Number Of Milking Units"),
            metadata.instanceId("Model VMS"));
        Integer countryId = user.getCountry() == null ? null : user.getCountry().getId();
        List<DashboardDealerGroupRestModel> groups = new ArrayList<>();
        for (Teams.Team team : teams.all()) {
            List<Integer> members = team.members.stream().map(m -> m.userId).toList();
            List<Integer> dealers;
            if (user.isGlobalAdmin() || user.isDashboardAdmin() && Objects.equals(team.countryId, countryId)) {
                dealers = members;
            } else if (members.contains(user.getId())) {
                dealers = List.of(user.getId());
            } else {
                continue;
            }
            DashboardDealerGroupRestModel group = new DashboardDealerGroupRestModel();
            group.setGroupName(team.teamName);
            group.setCountryId(team.countryId);
            for (Integer member : members) {
                area(group, accounts.userById(member));
            }
            for (Integer dealer : dealers) {
                group.getDealers().add(dealer(accounts.userById(dealer), keys));
            }
            groups.add(group);
        }
        DashboardResponse response = new DashboardResponse();
        response.setDealerGroups(groups);
        return response;
    }

    /** The region and district of the member's dealership join the group's area. */
    private void area(DashboardDealerGroupRestModel group, UserRestModel member) {
        JsonNode dealership = member.getDealership() == null ? null : metadata.row("dealerships", member.getDealership().getId());
        if (dealership == null) {
            return;
        }
        JsonNode region = metadata.row("regions", dealership.path("regionId").asInt());
        if (region != null && group.getRegions().stream().noneMatch(r -> r.getId() == region.path("id").asInt())) {
            group.getRegions().add(StandInServer.JSON.convertValue(region, RegionRestModel.class));
        }
        JsonNode district = metadata.row("districts", dealership.path("districtId").asInt());
        if (district != null && group.getDistricts().stream().noneMatch(d -> d.getId() == district.path("id").asInt())) {
            group.getDistricts().add(StandInServer.JSON.convertValue(district, DistrictRestModel.class));
        }
    }

    private DashboardDealerRestModel dealer(UserRestModel user, Keys keys) {
        DashboardDealerRestModel dealer = new DashboardDealerRestModel();
        dealer.setFirstName(user.getFirstName());
        dealer.setLastName(user.getLastName());
        dealer.setUsername(user.getUsername());
        dealer.setEmail(user.getEmail());
        dealer.setMainPhone(user.getMainPhone());
        dealer.setMobilePhone(user.getMobilePhone());
        dealer.setCountryId(user.getCountry() == null ? null : user.getCountry().getId());
        for (CustomerRestModel model : userData.customers(user.getId())) {
            if (model.isDeleted()) {
                continue;
            }
            DashboardCustomerRestModel customer = new DashboardCustomerRestModel();
            customer.setCustomerName(model.getCustomerName());
            customer.setValidated(model.isValidated());
            for (QuotationRestModel quotation : userData.quotations(List.of(model.getId()))) {
                if (quotation.isActive()) {
                    customer.getQuotations().add(quotation(quotation, keys));
                }
            }
            dealer.getCustomers().add(customer);
        }
        return dealer;
    }

    /**
     * A quotation's figures: cows and milking units as its arguments hold them (a VMS quotation
     * without them: its units' cows and the number of units), one system (a VMS quotation: one per
     * unit), its maintenance visits done and to do, its labour sum and its total.
     */
    private static DashboardQuotationRestModel quotation(QuotationRestModel model, Keys keys) {
        List<QuotationVmsInstanceRestModel> units = model.getVmsInstances();
        boolean vms = Objects.equals(model.getQuotationModelId(), keys.vmsModel()) && !units.isEmpty();
        DashboardQuotationRestModel quotation = new DashboardQuotationRestModel();
        quotation.setQuotationName(model.getQuotationName());
        quotation.setContractSigned(model.isQuotationContractSigned());
        quotation.setSystemId(model.getQuotationSystemId());
        quotation.setStyleId(model.getQuotationStyleId());
        quotation.setTypeId(model.getQuotationTypeId());
        quotation.setSystemCount(vms ? units.size() : 1);
        Integer cows = argument(model, keys.cows());
        Integer milkingUnits = argument(model, keys.milkingUnits());
        if (cows == null && vms) {
            cows = units.stream().map(QuotationVmsInstanceRestModel::getMilkingCowsCount).filter(Objects::nonNull).mapToInt(Integer::intValue).sum();
        }
        if (milkingUnits == null && vms) {
            milkingUnits = units.size();
        }
        quotation.setNumberOfCows(cows);
        quotation.setNumberOfMilkingPoints(milkingUnits);
        int done = (int) model.getMaintenanceVisits().stream().filter(QuotationMaintenanceVisitRestModel::isVisitCompleted).count();
        quotation.setServicesPerformed(done);
        quotation.setServicesRemaining(model.getMaintenanceVisits().size() - done);
        quotation.setLabourCost(model.getQuotationLaborSum() == null ? BigDecimal.ZERO : model.getQuotationLaborSum());
        quotation.setTotalValue(model.getQuotationTotalSum() == null ? BigDecimal.ZERO : model.getQuotationTotalSum());
        return quotation;
    }

    private static Integer argument(QuotationRestModel model, Integer parameterId) {
        for (QuotationArgumentRestModel argument : model.getArguments()) {
            if (parameterId != null && parameterId.equals(argument.getSystemParameterId()) && argument.getArgumentDatum() != null) {
                return argument.getArgumentDatum().intValue();
            }
        }
        return null;
    }

    private record Keys(Integer cows, Integer milkingUnits, Integer vmsModel) {
    }
}
