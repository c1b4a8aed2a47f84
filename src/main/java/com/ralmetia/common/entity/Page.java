/*
 * Declares the contract for one page of results: a list of elements, the current page number, the
 * page size and the total record count, plus the constant PAGE_SIZE of 15.
 */
package com.ralmetia.common.entity;

import java.util.List;

public interface Page {

    
    /**
     * 每页的记录数量
     */
    public static final int PAGE_SIZE = 15;
    
    /**
     * 每页的记录数量
     */
    public int getPageSize();
    
    /**
     * 返回Page对象中的所有记录数列.
     */
    @SuppressWarnings("rawtypes")
	public List getElements();

    /**
     * 设置Page对象的所有记录数列.
     */
    @SuppressWarnings("rawtypes")
	public void setElements(List list);

    /**
     * 获得当前页.
     */
    public int getPageNo() ;
    
    /**
     * 设置当前页
     * @param pageNo
     */
    public void setPageNo(int pageNo);
    
    public long getTotal();
    
    public void setTotal(long total);

    public void setPageSize(int pageSize) ;

    
}
