package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GuardLoginResultDto extends BaseResultDTO {

	private static final long serialVersionUID = 1061954969604760500L;
	/**
	 * Day first with a two-digit year, e.g. 05/03/24 14:07:09. One formatter is shared by all
	 * instances.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");  
	/**
	 * Epoch milliseconds, handed to Date unchanged in toString.
	 */
	private Long date;
	private String deviceId;
	private String deviceType;
	private Long id;
	private Long logout;
	private String result;
	
	public Long getDate() {
		return date;
	}	
	
	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}
	
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}
	
	
	public Long getLogout() {
		return logout;
	}

	public String getResult() {
		return result;
	}	

	public void setDate(Long date) {
		this.date = date;
	}
	
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setLogout(Long logout) {
		this.logout = logout;
	}
	
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Shows deviceId with the formatted date. date must be set, because unboxing a null Long for
	 * new Date throws NullPointerException. The shared formatter is used by one thread at a time.
	 */
	public String toString() {
		synchronized (sdf) {
			return String.format("%s (%s)", deviceId, sdf.format(new Date(date)));
		}
	}
}
