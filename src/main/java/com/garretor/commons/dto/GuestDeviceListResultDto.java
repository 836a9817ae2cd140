/*
 * Holds guest devices in a concrete ArrayList. It is neither Serializable nor a BaseResultDTO, and
 * the list stays null until set.
 */
package com.garretor.commons.dto;

import java.util.ArrayList;

public class GuestDeviceListResultDto {

	private ArrayList<GuestDeviceDto> guestDevices;
	
	
	public ArrayList<GuestDeviceDto> getGuestDevices() {
		return guestDevices;
	}


	public void setGuestDevices(ArrayList<GuestDeviceDto> guestDevices) {
		this.guestDevices = guestDevices;
	}

}
