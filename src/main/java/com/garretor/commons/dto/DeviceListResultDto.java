/*
 * Result wrapper listing registered devices along with counts of guard, supplier and central
 * devices. The count getters turn an unset (null) count into 0, so callers can unbox them without
 * a null check.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.ArrayList;
import java.util.List;

public class DeviceListResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 5263175544712002877L;

	private List<RegisteredDeviceDto> devices;

	private Integer guardDevices;

	private Integer supplierDevices;

	private Integer centralDevices;

	/**
	 * The default constructor starts with an empty list, not null.
	 */
	public DeviceListResultDto() {
		this.devices = new ArrayList<RegisteredDeviceDto>();
	}

	/**
	 * Keeps the caller's list reference, so passing null leaves devices null.
	 */
	public DeviceListResultDto(final List<RegisteredDeviceDto> devices) {
		super();
		this.devices = devices;
	}

	public Integer getCentralDevices() {
		// Null means the count was never set; it is reported as 0, so to callers an unset count
		// looks the same as zero.
		if (centralDevices == null) {
			return 0;
		}
		return this.centralDevices;
	}

	public List<RegisteredDeviceDto> getDevices() {
		return devices;
	}

	public Integer getGuardDevices() {
		if (guardDevices == null) {
			return 0;
		}
		return this.guardDevices;
	}

	public Integer getSupplierDevices() {
		if (supplierDevices == null) {
			return 0;
		}
		return this.supplierDevices;
	}

	public void setCentralDevices(final Integer centralDevices) {
		this.centralDevices = centralDevices;
	}

	public void setDevices(final List<RegisteredDeviceDto> devices) {
		this.devices = devices;
	}

	public void setGuardDevices(final Integer guardDevices) {
		this.guardDevices = guardDevices;
	}

	public void setSupplierDevices(final Integer supplierDevices) {
		this.supplierDevices = supplierDevices;
	}

}
