/*
 * Result wrapper carrying one SupplierDto.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class SupplierResultDto extends BaseResultDTO{

	private static final long serialVersionUID = 4735419971286024350L;
	
	/**
	 * Package-private rather than private, so classes in this package can read or write it without
	 * the accessors.
	 */
	SupplierDto supplier;

	public SupplierDto getSupplier() {
		return supplier;
	}

	public void setSupplier(SupplierDto supplier) {
		this.supplier = supplier;
	}

	
}
