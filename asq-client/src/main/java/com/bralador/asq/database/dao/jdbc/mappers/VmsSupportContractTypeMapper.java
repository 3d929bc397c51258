/*
 * Maps a VMS support contract type row and resolves its display name through the translation name
 * map taken from ApplicationCache when the mapper is built.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.VmsSupportContractType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class VmsSupportContractTypeMapper implements RowMapper<VmsSupportContractType> {
  private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
  @Override
  public VmsSupportContractType mapRow(ResultSet rs, int rowNum) throws SQLException {
    Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
    VmsSupportContractType vmsSupportContractType = new VmsSupportContractType();
    // The id uses rs.getLong, so a NULL id becomes 0, while translation_key_id goes through
    // SqlUtils.getLong and may stay null.
    vmsSupportContractType.setId(rs.getLong("id"));
    vmsSupportContractType.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
    // Without a key the name is left unset; with one, a key absent from the map gives a null name.
    if (vmsSupportContractType.getTranslationKeyId() != null) {
      vmsSupportContractType.setName(translationMap.get(vmsSupportContractType.getTranslationKeyId()));
    }
    vmsSupportContractType.setDefaultContractType(rs.getBoolean("default_contract_type"));
    return vmsSupportContractType;
  }
}
