/*
 * Bundles a device string with a set of BatteryStateParmDto readings.
 */
package com.garretor.commons.dto.device;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Set;

public class BatteryStateListParmDto extends BaseParamDTO {
	private static final long serialVersionUID = -4114851825339642621L;
	
	private String device;
	
	/**
	 * A Set keeps one of any readings that BatteryStateParmDto.equals treats as equal; that method
	 * ignores dateTime, so readings differing only in time collapse into one.
	 */
	private Set<BatteryStateParmDto> batteryStateList;

	public Set<BatteryStateParmDto> getBatteryStateList() {
		return batteryStateList;
	}

	public String getDevice() {
		return device;
	}

	public void setBatteryStateList(Set<BatteryStateParmDto> batteryStateList) {
		this.batteryStateList = batteryStateList;
	}

	public void setDevice(String device) {
		this.device = device;
	}
}
