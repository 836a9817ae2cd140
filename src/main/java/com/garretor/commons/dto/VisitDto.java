/*
 * Visit record combining a vehicle, a supplier name and phone, guests, linked properties, alarms
 * with an active flag and a count, history entries, start and end dates, and a position held as
 * BigDecimal latitude, longitude, accuracy and speed. It extends BaseParamDTO, so it can be sent
 * as request parameters, and it is also the item type of VisitListResultDto. Only the guest list
 * is created up front; the other lists stay null until set.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitDto extends BaseParamDTO implements Identifiable {
	private static final long serialVersionUID = -229108954972303741L;
	/**
	 * BigDecimal keeps the decimal digits exactly as given instead of rounding them to binary
	 * floating point.
	 */
	private BigDecimal accuracy;
	/**
	 * Stored apart from alarmCount and alarms; nothing here keeps the three consistent.
	 */
	private boolean alarmActive;
	private Long alarmCount;
	private List<AlarmDto> alarms;
	private String device;
	private Date end;
	private List<SupplierGuestDto> guests;
	private List<VisitHistoryDto> history;
	private Long id;
	private Date lastUpdate;
	private BigDecimal latitude;
	private BigDecimal longitude;
	private List<PropertyDto> properties;
	private BigDecimal speed;
	private Date start;
	private String supplier;
	private String supplierPhone;
	private VehicleDto vehicle;

	public VisitDto() {
		super();
		// Only guests is pre-created; alarms, history and properties remain null, so callers must
		// check them.
		this.guests = new ArrayList<SupplierGuestDto>();		
	}

	public BigDecimal getAccuracy() {
		return accuracy;
	}

	public Long getAlarmCount() {
		return alarmCount;
	}

	public List<AlarmDto> getAlarms() {
		return alarms;
	}

	public String getDevice() {
		return device;
	}

	public Date getEnd() {
		return end;
	}

	public List<SupplierGuestDto> getGuests() {
		return guests;
	}

	public List<VisitHistoryDto> getHistory() {
		return history;
	}

	@Override
	public Long getId() {
		return id;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public List<PropertyDto> getProperties() {
		return properties;
	}

	public BigDecimal getSpeed() {
		return speed;
	}

	public Date getStart() {
		return start;
	}

	public String getSupplier() {
		return supplier;
	}

	public String getSupplierPhone() {
		return supplierPhone;
	}

	public VehicleDto getVehicle() {
		return vehicle;
	}

	public boolean isAlarmActive() {
		return alarmActive;
	}

	public void setAccuracy(BigDecimal accuracy) {
		this.accuracy = accuracy;
	}

	public void setAlarmActive(boolean alarmActive) {
		this.alarmActive = alarmActive;
	}

	public void setAlarmCount(Long alarmCount) {
		this.alarmCount = alarmCount;
	}

	public void setAlarms(List<AlarmDto> alarms) {
		this.alarms = alarms;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public void setGuests(List<SupplierGuestDto> guests) {
		this.guests = guests;
	}

	public void setHistory(List<VisitHistoryDto> history) {
		this.history = history;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public void setProperties(List<PropertyDto> properties) {
		this.properties = properties;
	}

	public void setSpeed(BigDecimal speed) {
		this.speed = speed;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public void setSupplierPhone(String supplierPhone) {
		this.supplierPhone = supplierPhone;
	}

	public void setVehicle(VehicleDto vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	public String toString() {
		// Requires vehicle to be set, since it reads its uid; e.g. supplier S1 with vehicle uid V9
		// gives "S1 - V9", and a null supplier prints as null.
		return String.format("%s - %s", this.supplier, this.vehicle.getUid());
	}

}
