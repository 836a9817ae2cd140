/*
 * Result wrapper returning a supplier guest together with an assigned flag.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class SupplierGuestResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 7820411162586380595L;
	private SupplierGuestDto supplierGuestDto;
	/**
	 * Primitive, so it reads false unless setAssigned(true) is called; supplierGuestDto likewise
	 * starts null.
	 */
	private boolean assigned;

    public SupplierGuestResultDto() {
        super();
    }

	public SupplierGuestDto getSupplierGuestDto() {
		return supplierGuestDto;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	public void setSupplierGuestDto(SupplierGuestDto supplierGuestDto) {
		this.supplierGuestDto = supplierGuestDto;
	}

}
