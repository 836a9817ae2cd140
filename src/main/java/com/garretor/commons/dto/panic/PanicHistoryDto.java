/*
 * Describes one entry in a panic's history: a timestamp, a position with accuracy and speed, the
 * two radio flags and a state string, all held in plain get/set pairs with no checks. Unlike
 * PanicDto, it has no base class, no serialVersionUID and no state constants.
 */
package com.garretor.commons.dto.panic;

import java.math.BigDecimal;
import java.util.Date;

public class PanicHistoryDto{

	private Long idPanicHistory;
	private Date date;
	private BigDecimal latitude;
	private BigDecimal longitude;
	private BigDecimal accuracy;
	private BigDecimal speed;
	private Boolean isAntennaEnabled;
	private Boolean isGpsEnabled;
	private String state;

	public BigDecimal getAccuracy() {
		return accuracy;
	}
	public Date getDate() {
		return date;
	}
	/**
	 * Returns the same field as getIdPanicHistory; since only setIdPanicHistory exists, bean tools
	 * see id as read-only and idPanicHistory as read-write, both over one value.
	 */
	public Long getId() {
		return idPanicHistory;
	}
	public Long getIdPanicHistory() {
		return idPanicHistory;
	}
	public Boolean getIsAntennaEnabled() {
		return isAntennaEnabled;
	}
	public Boolean getIsGpsEnabled() {
		return isGpsEnabled;
	}
	public BigDecimal getLatitude() {
		return latitude;
	}
	public BigDecimal getLongitude() {
		return longitude;
	}
	public BigDecimal getSpeed() {
		return speed;
	}
	public String getState() {
		return state;
	}
	public void setAccuracy(BigDecimal accuracy) {
		this.accuracy = accuracy;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setIdPanicHistory(Long idPanicHistory) {
		this.idPanicHistory = idPanicHistory;
	}
	public void setIsAntennaEnabled(Boolean isAntennaEnabled) {
		this.isAntennaEnabled = isAntennaEnabled;
	}
	public void setIsGpsEnabled(Boolean isGpsEnabled) {
		this.isGpsEnabled = isGpsEnabled;
	}
	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}
	public void setSpeed(BigDecimal speed) {
		this.speed = speed;
	}
	public void setState(String state) {
		this.state = state;
	}


}
