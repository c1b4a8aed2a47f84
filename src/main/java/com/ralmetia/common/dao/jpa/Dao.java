package com.ralmetia.common.dao.jpa;

/**
 * DAO接口基类
 */
public interface Dao<T> {
}
