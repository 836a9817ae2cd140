/*
 * Adds a result limit, a client id and a searchDeleted flag to FilterParamDto. When never set,
 * maxResults stays 0, searchDeleted stays false and idClient stays null.
 */
package com.garretor.commons.dto;

public class ExtendedFilterParamDTO extends FilterParamDto {

	private static final long serialVersionUID = -3528831319092379316L;

	private int maxResults;

	private Long idClient;

	private boolean searchDeleted;

	public Long getIdClient() {
		return idClient;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public boolean isSearchDeleted() {
		return searchDeleted;
	}

	public void setIdClient(final Long idClient) {
		this.idClient = idClient;
	}

	public void setMaxResults(final int maxResults) {
		this.maxResults = maxResults;
	}

	public void setSearchDeleted(final boolean deleted) {
		searchDeleted = deleted;
	}

}
