package com.ralmetia.common.dao.jpa;

/**
 * DAO实现基类
 */
public abstract class DaoSupport<T> implements Dao<T> {
}
