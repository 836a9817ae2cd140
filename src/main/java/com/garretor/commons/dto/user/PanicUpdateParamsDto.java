/*
 * Parameter object holding a user id, antenna and gps flags, an integer gps status and a position
 * as latitude, longitude and accuracy in BigDecimal. Besides the empty constructor, a copy
 * constructor and a user-only constructor build it.
 */
package com.garretor.commons.dto.user;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.math.BigDecimal;

public class PanicUpdateParamsDto extends BaseParamDTO {

	private static final long serialVersionUID = -3878742309833635901L;
	private Boolean antenna;
	private Boolean gps;
	private Integer gpsStatus;
	private Long user;
	private BigDecimal latitude;
	private BigDecimal longitude;
	private BigDecimal accuracy;
	
	public PanicUpdateParamsDto() {
		super();
	}
	
	/**
	 * Copies each of the seven fields from dto; Boolean, Integer, Long and BigDecimal are
	 * immutable, so the copy shares no mutable state with the source. A null dto throws
	 * NullPointerException at the first getter.
	 */
	public PanicUpdateParamsDto( PanicUpdateParamsDto dto) {
		super();
		user = dto.getUser();
		gpsStatus = dto.getGpsStatus();
		gps = dto.getGps();
		antenna =  dto.getAntenna();
		latitude = dto.getLatitude();
		longitude = dto.getLongitude();
		accuracy = dto.getAccuracy();
	}
	
	/**
	 * Sets only user; every other field, coordinates included, stays null.
	 */
	public PanicUpdateParamsDto(Long user) {
		super();
		this.user = user;
	}

	public BigDecimal getAccuracy() {
		return accuracy;
	}

	public Boolean getAntenna() {
		return antenna;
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

	public Long getUser() {
		return user;
	}

	public void setAccuracy(BigDecimal accuracy) {
		this.accuracy = accuracy;
	}

	public void setAntenna(Boolean antenna) {
		this.antenna = antenna;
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

	public void setUser(Long user) {
		this.user = user;
	}

	
}
