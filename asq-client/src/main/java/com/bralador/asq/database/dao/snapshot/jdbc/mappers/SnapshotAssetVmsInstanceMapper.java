/*
 * Maps one row linking an asset and a VMS instance within a snapshot into a new
 * SnapshotAssetVmsInstance. Ordering numbers come from rs.getInt, so a NULL becomes 0.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotAssetVmsInstance;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotAssetVmsInstanceMapper implements RowMapper<SnapshotAssetVmsInstance> {
	@Override
	public SnapshotAssetVmsInstance mapRow(final ResultSet rs, int rowNum) throws SQLException {
		final SnapshotAssetVmsInstance snapshotAssetVmsInstance = new SnapshotAssetVmsInstance();
		snapshotAssetVmsInstance.setId(getLong(rs, "id"));
		snapshotAssetVmsInstance.setSnapshotId(getLong(rs, "snapshot_id"));
		snapshotAssetVmsInstance.setSubsystemId(getLong(rs, "subsystem_id"));
		// asset_ordnum pairs with the ordnum read by the asset mapper.
		snapshotAssetVmsInstance.setAssetOrdnum(rs.getInt("asset_ordnum"));
		snapshotAssetVmsInstance.setVmsInstanceOrdnum(rs.getInt("vms_instance_ordnum"));
		// rs.getBoolean turns a NULL exclude flag into false.
		snapshotAssetVmsInstance.setExcludeSubSystem(rs.getBoolean("exclude_sub_system"));
		return snapshotAssetVmsInstance;
	}
}
