/*
 * Query parameters for a user search: a client id, a filter string and an extended-search flag.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class UserParamsDto extends BaseParamDTO {

	private static final long serialVersionUID = 2680207894951439306L;
	private Long client;
	/**
	 * May be null; the DTO neither trims nor validates it.
	 */
	private String filter;	
	/**
	 * Primitive, so it defaults to false when not set.
	 */
	private boolean extendedSearch;
	
	public Long getClient() {
		return client;
	}

	public String getFilter() {
		return filter;
	}

	public boolean isExtendedSearch() {
		return extendedSearch;
	}

	public void setClient(Long client) {
		this.client = client;
	}
	
	public void setExtendedSearch(boolean extendedSearch) {
		this.extendedSearch = extendedSearch;
	}
	
	public void setFilter(String filter) {
		this.filter = filter;
	}

}
