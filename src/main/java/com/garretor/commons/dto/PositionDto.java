/*
 * Holds one location fix: latitude, longitude, accuracy, speed, bearing, distance, GPS status, GPS
 * and antenna flags, and a time. A copy constructor duplicates all ten fields. Equality and
 * hashing use only latitude, longitude and time, so two fixes at the same place and moment are
 * equal even when speed or accuracy differ.
 */
package com.garretor.commons.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class PositionDto implements Serializable {

	private static final long serialVersionUID = -4010570170336693682L;
	private BigDecimal accuracy;
	/**
	 * antenna and gps start as Boolean.FALSE rather than null, but the setters and the copy
	 * constructor can still make them null.
	 */
	private Boolean antenna = Boolean.FALSE;
	private Float bearing;
	private BigDecimal distance;
	private Boolean gps = Boolean.FALSE;
	private Integer gpsStatus;
	private BigDecimal latitude;
	private BigDecimal longitude;
	private BigDecimal speed;
	private Date time;

	public PositionDto() {
	}

	/**
	 * Makes a shallow copy. BigDecimal, Float, Boolean and Integer values are immutable, but time
	 * points to the same Date object as the source, so changing that Date affects both copies. A
	 * null dto throws NullPointerException.
	 */
	public PositionDto(PositionDto dto) {
		this.latitude = dto.getLatitude();
		this.longitude = dto.getLongitude();
		this.accuracy = dto.getAccuracy();
		this.speed = dto.getSpeed();
		this.bearing = dto.getBearing();
		this.gpsStatus = dto.getGpsStatus();
		this.gps = dto.getGps();
		this.antenna = dto.getAntenna();
		this.time = dto.getTime();
		this.distance = dto.getDistance();
	}

	/**
	 * BigDecimal.equals also compares scale, so a latitude of 1.50 and one of 1.5 count as
	 * different positions.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean retorno = false;
		
		if(obj instanceof PositionDto){
			PositionDto dto = (PositionDto)obj;
			// Positions are equal when latitude, longitude and time all match (null-safe)
			retorno = (dto.getLatitude() == null ? this.latitude == null : dto.getLatitude().equals(this.latitude))
					&& (dto.getLongitude() == null ? this.longitude == null : dto.getLongitude().equals(this.longitude))
					&& (dto.getTime() == null ? this.time == null : dto.getTime().equals(this.time));
		}
		return retorno;
	}

	/**
	 * Hashes latitude, longitude and time, the fields equals compares.
	 */
	@Override
	public int hashCode() {
		// Objects.hash counts each null field as 0, so a position with all three fields null still
		// hashes without error.
		return java.util.Objects.hash(latitude, longitude, time);
	}

	public BigDecimal getAccuracy() {
		return accuracy;
	}

	public Boolean getAntenna() {
		return antenna;
	}

	public Float getBearing() {
		return bearing;
	}

	public BigDecimal getDistance() {
		return distance;
	}

	public Boolean getGps() {
		return gps;
	}

	public Integer getGpsStatus() {
		return gpsStatus;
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

	public Date getTime() {
		return time;
	}

	public void setAccuracy(BigDecimal accuracy) {
		this.accuracy = accuracy;
	}

	public void setAntenna(Boolean antenna) {
		this.antenna = antenna;
	}

	public void setBearing(Float bearing) {
		this.bearing = bearing;
	}

	public void setDistance(BigDecimal distance) {
		this.distance = distance;
	}

	public void setGps(Boolean gps) {
		this.gps = gps;
	}

	public void setGpsStatus(Integer gpsStatus) {
		this.gpsStatus = gpsStatus;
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

	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Omits gps, gpsStatus and antenna from the text.
		return "PositionDto [latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + ", speed=" + speed + ", bearing=" + bearing + ", time=" + time + ", distance=" + distance + "]";
	}
}
