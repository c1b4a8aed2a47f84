/*
 * A minimal JPA entity, mapped to table demo_entity, that extends the module's IdEntityCanBeCustom
 * the way a caller's entity would.
 */
package com.ralmetia.demo.entity;

import com.ralmetia.common.entity.IdEntityCanBeCustom;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/** A caller's entity on the module's id base class. */
@Entity
@Table(name = "demo_entity")
public class DemoEntity extends IdEntityCanBeCustom {
	private static final long serialVersionUID = 1L;
	private String name;

	/**
	 * Maps name to column NAME_ in demo_entity.
	 */
	@Column(name = "NAME_")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
