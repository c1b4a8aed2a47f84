/*
 * Hibernate id generator for IdEntityCanBeCustom entities: an id already set and not blank is
 * kept, otherwise a fresh 32-character random id is returned.
 */
package com.ralmetia.common.dao.jpa;

import com.ralmetia.common.entity.IdEntityCanBeCustom;
import com.ralmetia.common.utils.RandomGUID;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

/**
 * IdEntityCanBeCustom的主键生成器：保留手工设置的id，否则生成32位id
 */
public class CustomIdGenerator implements IdentifierGenerator {

	@Override
	public Serializable generate(SharedSessionContractImplementor session, Object object) {
		// The cast fails with ClassCastException for an entity of any other type.
		String id = ((IdEntityCanBeCustom) object).getId();
		return StringUtils.isNotBlank(id) ? id : new RandomGUID().getUUID32();
	}
}
