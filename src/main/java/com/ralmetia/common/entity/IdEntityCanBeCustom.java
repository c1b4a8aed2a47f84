/*
 * Gives JPA entities a string primary key of at most 32 characters in column ID_, filled by the
 * named custom Hibernate generator. It also carries a transientId that lives in memory only and is
 * never mapped to a column.
 */
package com.ralmetia.common.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * Entity基类,使用自定义ID生成策略
 * 
 */
@MappedSuperclass
public class IdEntityCanBeCustom implements Serializable {

	protected String id = null;

	@Id
	@GeneratedValue(generator = "id_gen")
	@GenericGenerator(name = "id_gen", strategy="com.ralmetia.common.dao.jpa.CustomIdGenerator")
	@Column(length = 32,name="ID_")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	protected String transientId = null;

	@Transient
	public String getTransientId() {
		return transientId;
	}

	public void setTransientId(String transientId) {
		this.transientId = transientId;
	}
	

}
