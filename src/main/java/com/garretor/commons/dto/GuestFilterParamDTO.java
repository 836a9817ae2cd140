/*
 * Adds client and supplier ids and a deleted-records flag to the filter parameters inherited from
 * FilterParamDto.
 */
package com.garretor.commons.dto;

public class GuestFilterParamDTO extends FilterParamDto {

	private static final long serialVersionUID = -3528831319092379316L;
	
	private Long idClient;
	private Long idSupplier;
	/**
	 * Primitive boolean that is false by default. The two ids are Long values that stay null until
	 * set.
	 */
	private boolean searchDeleted;
	
	public Long getIdClient() {
		return idClient;
	}

	public Long getIdSupplier() {
		return idSupplier;
	}

	public boolean isSearchDeleted() {
		return searchDeleted;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public void setIdSupplier(Long idSupplier) {
		this.idSupplier = idSupplier;
	}

	public void setSearchDeleted(boolean searchDeleted) {
		this.searchDeleted = searchDeleted;
	}
}
