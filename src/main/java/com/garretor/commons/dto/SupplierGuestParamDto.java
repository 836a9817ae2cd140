/*
 * Request wrapper carrying one SupplierGuestDto.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class SupplierGuestParamDto extends BaseParamDTO {

	private static final long serialVersionUID = 5369466922993464555L;

	private SupplierGuestDto supplierGuestDto;

	/**
	 * Leaves supplierGuestDto null, unlike RouteParamDto which pre-creates its payload.
	 */
	public SupplierGuestParamDto() {
		super();
	}

	public SupplierGuestParamDto(SupplierGuestDto supplierGuestDto) {
		super();
		// Stores the given reference as is.
		this.supplierGuestDto = supplierGuestDto;
	}

	public SupplierGuestDto getSupplierGuestDto() {
		return supplierGuestDto;
	}

	public void setSupplierGuestDto(SupplierGuestDto supplierGuestDto) {
		this.supplierGuestDto = supplierGuestDto;
	}

}
