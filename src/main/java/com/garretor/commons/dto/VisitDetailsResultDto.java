/*
 * Result bundle for a visit's details: the vehicle, the supplier as plain text and the list of
 * guests.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;

public class VisitDetailsResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 3990936609578010962L;	
	private VehicleDto vehicle;
	private String supplier;
	/**
	 * Not pre-created, so getGuests returns null until setGuests is called, unlike VisitDto whose
	 * guest list starts empty.
	 */
	private List<SupplierGuestDto> guests;
	
	public List<SupplierGuestDto> getGuests() {
		return guests;
	}
	public String getSupplier() {
		return supplier;
	}
	public VehicleDto getVehicle() {
		return vehicle;
	}
	public void setGuests(List<SupplierGuestDto> guests) {
		this.guests = guests;
	}
	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	public void setVehicle(VehicleDto vehicle) {
		this.vehicle = vehicle;
	}
		
}
