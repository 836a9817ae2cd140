/*
 * Requests one page of results: a generic filter of type T plus the page number and results per
 * page, matching the paging fields of PaginatedResultDto.
 */
package com.garretor.commons.dto.pagination;

import com.garretor.commons.dto.base.BaseParamDTO;

public class PaginationParamDto<T> extends BaseParamDTO {

	private static final long serialVersionUID = -4456879195803902940L;

	private T filter;

	/**
	 * Nothing here fixes whether page counts from 0 or 1, or checks that it or resultsPerPage is
	 * positive.
	 */
	private int page;

	private int resultsPerPage;

	public PaginationParamDto() {

	}

	public PaginationParamDto(T filter, int page, int resultsPerPage) {
		super();
		this.filter = filter;
		this.page = page;
		this.resultsPerPage = resultsPerPage;
	}

	public T getFilter() {
		return filter;
	}

	public int getPage() {
		return page;
	}

	public int getResultsPerPage() {
		return resultsPerPage;
	}

	public void setFilter(T filter) {
		this.filter = filter;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setResultsPerPage(int resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

}
