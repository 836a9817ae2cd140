/*
 * Holds one page of results with the total record count, zero-based page index and page size, from
 * which the page count, neighbouring pages and first and last flags are derived. A page is built
 * directly, from a paginated result, or by slicing an in-memory list with fromList. map converts
 * the items with a Function while keeping the paging numbers.
 */
package com.lansavik.dashboard.dto;

import com.garretor.commons.dto.pagination.PaginatedResultDto;

import java.util.ArrayList;
import java.util.List;

public class Page<T> {

	public abstract static class Function<R, S> {

		public abstract S apply(R in);

		/**
		 * Nulls returned by apply(R) are dropped, so the result can be shorter than the input.
		 */
		public List<S> apply(List<R> list) {
			List<S> result = new ArrayList<S>(list.size());
			for (R r : list) {
				S s = apply(r);
				if (s != null) {
					result.add(s);
				}
			}
			return result;
		}

	}

	private long totalRecords;
	private int page;
	private List<T> list;
	private int pageSize;

	public Page() {
	}

	public Page(long totalRecords, int page, List<T> list, int pageSize) {
		super();
		this.totalRecords = totalRecords;
		this.page = page;
		this.list = list;
		this.pageSize = pageSize;
	}

	public Page(PaginatedResultDto<?> result, List<T> list) {
		this(result.getTotalResults(), result.getPage(), list, result.getResultsPerPage());
	}

	public static <T> Page<T> fromList(List<T> list, int page, int pageSize) {

		List<T> pageList;

		// A list no longer than pageSize is returned whole, whatever page is asked for.
		if (list != null && list.size() > pageSize) {
			// page is zero-based. With pageSize 10 and page 2, items 20 to 29 are taken. A start
			// past the list size gives an empty page.
			int start = pageSize * page;
			int end = start + pageSize;

			// Size 25, pageSize 10, page 2: end 30 is cut to 25, giving items 20 to 24.
			if (end > list.size()) {
				end = list.size();
				start = Math.min(start, end);
			}

			pageList = list.subList(start, end);
		} else {
			pageList = list;
		}

		// totalRecords is the size of the full list, not of the slice.
		return new Page<T>(list == null ? 0 : list.size(), page, pageList, pageSize);
	}

	public List<T> getList() {
		return list;
	}

	public int getNext() {
		return getPage() + 1;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPages() {
		// Rounds up: 25 records at pageSize 10 give 3 pages.
		return (int) Math.ceil(totalRecords / (double) pageSize);
	}

	public int getPrevious() {
		return getPage() - 1;
	}

	public long getTotalRecords() {
		return totalRecords;
	}

	public boolean isEmpty() {
		return list == null || list.isEmpty();
	}

	public boolean isFirst() {
		return page == 0;
	}

	public boolean isLast() {
		return page == getPages() - 1;
	}

	public <K> Page<K> map(Function<T, K> function) {
		return new Page<K>(totalRecords, page, function.apply(list), pageSize);
	}

}
