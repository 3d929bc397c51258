/*
 * Attaches each contact row to its parent Address, taken from a list handed in at construction.
 * The constructor sorts that list in place with GenericSyncEntityComparator. mapRow then finds the
 * parent by binary search with the same comparator, so the list must keep that order while the
 * mapper is in use. A row with no address id, an address id of 0 or no matching parent maps to
 * null, and the last case is also logged as an error.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Role;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ContactMapper implements RowMapper<Contact> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContactMapper.class);

    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache
            .getInstance().getCacheBean(TranslationMapFactoryBean.class);
    /**
     * This is the same list object the caller passed, not a copy, so sorting it also reorders the
     * caller's list.
     */
    private final List<Address> parents;

    public ContactMapper(List<Address> cache) {
        this.parents = cache;
        Collections.sort(this.parents, new GenericSyncEntityComparator());
    }

    @Override
    public Contact mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        Long addressId = SqlUtils.getLong(rs, "address_id");

        if ((addressId == null) || (addressId == 0L)) {
            return null;
        }

        Contact rec;

        // The probe entity carries only the address id, so whether a parent is found depends on
        // how the comparator orders that id.
        SyncEntity seek = new SyncEntity();
        seek.setId(addressId);
        int bi = Collections.binarySearch(this.parents, seek, new GenericSyncEntityComparator());
        if (bi >= 0) {

            Role role = null;
            Long roleId = SqlUtils.getLong(rs, "role_id");
            // A role is built only for a positive role id; a null, zero or negative id leaves the
            // contact without a role.
            if ((roleId != null) && (roleId > 0)) {
                role = new Role();
                role.setRoleId(roleId);
                role.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
                if (role.getTranslationKeyId() != null) {
                    role.setName(translationMap.get(role.getTranslationKeyId()));
                }
            }

            // get the parent
            Address parent = this.parents.get(bi);
            // The contact object is obtained from the parent through addContact rather than
            // constructed here.
            rec = parent.addContact();

            rec.setContactOrdnum(rs.getInt("contact_ordnum"));
            rec.setContactFirstName(rs.getString("contact_first_name"));
            rec.setContactLastName(rs.getString("contact_last_name"));
            rec.setContactMainPhone(rs.getString("contact_main_phone"));
            rec.setContactMobilePhone(rs.getString("contact_mobile_phone"));
            rec.setContactEmail(rs.getString("contact_email"));
            rec.setContactComments(rs.getString("contact_comments"));
            rec.setContactActive(rs.getBoolean("contact_active"));
            rec.setRole(role);

        } else {
            LOGGER.error("Join record without parent site: {}", addressId);
            return null;
        }
        return rec;
    }
}
