/*
 * Declares access to DashboardDealerGroup records and their Region and District assignments. It
 * covers lookups by name, district or region, and inserts that link a group id to a region or
 * district id. It also covers deletes of all groups, regions and districts.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DashboardDealerGroup;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.database.entities.Region;

import java.util.List;

public interface DashboardDealerGroupDao extends GenericDao<DashboardDealerGroup> {
    DashboardDealerGroup getDashboardDealerGroupByName(String groupName);
    List<DashboardDealerGroup> getDashboardDealerGroupByDistrict(Long districtId);
    List<DashboardDealerGroup> getDashboardDealerGroupByRegion(Long regionId);
    void deleteAllRecords();

    List<Region> getRegions();
    /**
     * Country ids are Strings here, while region and group ids are Longs.
     */
    List<Region> getRegions(String countryId);
    void insertRegion(Long dealerGroupId, Long regionId);
    void deleteAllRegions();

    List<District> getDistricts(String countryId);
    List<District> getDistricts(Long regionId, String countryId);
    void insertDistrict(Long dealerGroupId, Long districtId);
    void deleteAllDistricts();
}
