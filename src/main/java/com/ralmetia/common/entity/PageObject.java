/*
 * Holds one page of results with its total count and derives the number of pages from the total
 * and the page size. The page count is recomputed whenever either value is set through its setter.
 */
package com.ralmetia.common.entity;

import java.io.Serializable;
import java.util.List;

public class PageObject implements Page, Serializable {

	private static final long serialVersionUID = -3213277316190699360L;
	
	@SuppressWarnings("rawtypes")
	private List elements;

	private long total = 0;
	//第几页
	private int pageNo = 0;
	//页个数
	private int pageNum = 0;
	//每页的记录数量
	private int pageSize = PAGE_SIZE;

	public PageObject() {

	}

	@SuppressWarnings("rawtypes")
	public PageObject(List elements, long totalElements, int pageNo,
			int pageSize) {
		this.elements = elements;
		this.total = totalElements;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		initPageNum();
		// The page number is clamped to the page count: with total 31 and size 15 there are 3
		// pages, so a requested page 9 becomes 3; with total 0 it becomes 0.
		if (this.pageNo == Integer.MAX_VALUE || this.pageNo > getPageNum()) {
			this.pageNo = getPageNum();
		}
	}

	private void initPageNum() {
		// Ceiling division: a total of 30 at size 15 gives 2 pages, and 31 gives 3. A page size of
		// 0 throws ArithmeticException.
		if (total % pageSize == 0) {
			this.pageNum = (int) (total / pageSize);
		} else {
			this.pageNum = (int) (total / pageSize + 1);
		}
	}

	/**
	 * 总页数
	 */
	public int getPageNum() {
		return pageNum;
	}
	
	/**
	 * 当前页
	 * @return
	 */
	public int getPageNo() {
		return pageNo;
	}
	
	/**
	 * Unlike the constructor, this setter does not clamp to the page count.
	 */
	public void setPageNo(int pageNumber){
		this.pageNo = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		initPageNum();
	}

	@SuppressWarnings("rawtypes")
	public List getElements() {
		return elements;
	}

	@SuppressWarnings("rawtypes")
	public void setElements(List elements) {
		this.elements = elements;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long totalElements) {
		this.total = totalElements;
		initPageNum();
	}
	
}
