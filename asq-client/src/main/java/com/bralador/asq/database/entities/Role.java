/*
 * A contact role identified by roleId, whose display name comes from the translatable base.
 * Equality and hash use roleId only, and the translation key is ignored.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * The role of a contact person. The name comes from the translation key.
 */
public class Role extends AbstractTranslatableEntity implements Serializable {

	private static final long serialVersionUID = 618561584783715232L;

	private Long roleId;

	public Role() {
	}

	public Role(Long roleId, Long translationKeyId) {
		this.roleId = roleId;
		// Sets the translation key field inherited from the base class.
		this.translationKeyId = translationKeyId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	/**
	 * A non-empty name wins over the field dump, so combo boxes show the translated name.
	 */
	@Override
	public String toString() {
		final String dump = "Role{" + "roleId=" + roleId + ", translationKeyId=" + translationKeyId + '}';
		return StringUtils.isEmpty(getName()) ? dump : getName();
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// With roleId 4 the hash is 217 + 4 = 221, and a null roleId gives 217.
		hash = 31 * hash + Objects.hashCode(this.roleId);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Role other = (Role) obj;
		return Objects.equals(this.roleId, other.roleId);
	}

}
