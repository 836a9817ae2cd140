/*
 * Wraps a list of BatteryStateDto readings as one result; the list starts null and is stored and
 * returned as the same reference.
 */
package com.garretor.commons.dto.device;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.List;

public class BatteryStateListDto extends BaseResultDTO {
	
	private static final long serialVersionUID = -1906722252619019619L;
	
	private List<BatteryStateDto> batteryStateList;

	public List<BatteryStateDto> getBatteryStateList() {
		return batteryStateList;
	}

	public void setBatteryStateList(List<BatteryStateDto> batteryStateList) {
		this.batteryStateList = batteryStateList;
	}

}
