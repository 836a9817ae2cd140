/*
 * Result wrapper holding a list of supplier guests.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;

public class SupplierGuestListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = -2459754226116693298L;
	private ArrayList<SupplierGuestDto> supplierGuests;

    /**
     * Starts with an empty list so callers can add guests or iterate without a null check.
     */
    public SupplierGuestListResultDto() {
        this.supplierGuests = new ArrayList<SupplierGuestDto>();
    }

	public ArrayList<SupplierGuestDto> getSupplierGuests() {
		return supplierGuests;
	}

	/**
	 * Declared as ArrayList, so callers must pass that concrete type; the reference is stored, not
	 * copied.
	 */
	public void setSupplierGuests(ArrayList<SupplierGuestDto> supplierGuests) {
		this.supplierGuests = supplierGuests;
	}
	
    
}
