/*
 * Holds one page of results of type T with its page number, page size and overall result count.
 * The item count on this page and the total page count are derived from these fields each time
 * they are read.
 */
package com.garretor.commons.dto.pagination;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.Collection;

public class PaginatedResultDto<T> extends BaseResultDTO  {

	private static final long serialVersionUID = 7970335394533536398L;
	
	private Collection<T> data;

	private int page;

	private long totalResults;

	private int resultsPerPage;


	public PaginatedResultDto() {
	}

	public PaginatedResultDto(Collection<T> data, int page, long totalResults, int resultsPerPage) {
		super();
		this.data = data;
		this.page = page;
		this.totalResults = totalResults;
		this.resultsPerPage = resultsPerPage;
	}

	public Collection<T> getData() {
		return data;
	}

	public int getPage() {
		return page;
	}

	public int getResultsPerPage() {
		return resultsPerPage;
	}

	/**
	 * Counts the items actually present, which may be fewer than resultsPerPage on a last page; 0
	 * when data is null.
	 */
	public int getSize() {
		return data != null ? data.size() : 0;
	}

	/**
	 * Rounds up so a partial last page counts: 45 results at 20 per page give ceil(2.25) = 3. A
	 * zero page size yields 0 instead of dividing by zero.
	 */
	public int getTotalPages() {
		int totalPages = 0;
		if (this.resultsPerPage != 0) {
			totalPages = (int) Math.ceil((double) totalResults / resultsPerPage);
		}
		return totalPages;
	}

	public long getTotalResults() {
		return totalResults;
	}

	public void setData(Collection<T> data) {
		this.data = data;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setResultsPerPage(int resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

	public void setTotalResults(long totalResults) {
		this.totalResults = totalResults;
	}

}
