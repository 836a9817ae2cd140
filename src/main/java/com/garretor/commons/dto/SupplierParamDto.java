/*
 * Request wrapper carrying one SupplierDto, either passed to the constructor or set later; the
 * no-argument form leaves it null.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class SupplierParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -4146736913405533179L;

	private SupplierDto supplier;

	public SupplierParamDto() {
		super();
	}

	public SupplierParamDto(SupplierDto supplier) {
		super();
		this.supplier = supplier;
	}

	public SupplierDto getSupplier() {
		return supplier;
	}

	public void setSupplier(SupplierDto supplier) {
		this.supplier = supplier;
	}
}
