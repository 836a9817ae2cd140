/*
 * Carries one panic record as a mutable bean on a result base class: where it was raised (property
 * and user coordinates, with an accuracy), who raised it (names, phones, birthdate), how it was
 * resolved, and a list of history entries. Callers fill it through the setters and read it back
 * through the getters. No method computes or validates anything, so any field can be null. The
 * three STATE_ constants are the only state values the class names, but setState stores whatever
 * string it receives.
 */
package com.garretor.commons.dto.panic;

import com.garretor.commons.dto.Identifiable;
import com.garretor.commons.dto.base.BaseResultDTO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class PanicDto extends BaseResultDTO implements Identifiable{

	/**
	 * Version number that Java serialization checks when this class is serializable; changing it
	 * makes streams written under the old value fail to read back.
	 */
	private static final long serialVersionUID = 195992997030268133L;

	/**
	 * Possible values for state; compare them with equals, since setState keeps the caller's
	 * string instance as it is.
	 */
	public static final String STATE_ACTIVE = "ACTIVE";
	public static final String STATE_RESOLVED = "RESOLVED";
	public static final String STATE_PENDING = "PENDING";

	/**
	 * Boolean wrappers rather than primitives, so each flag has three cases: true, false, and null
	 * when it was never set.
	 */
	private Boolean isAntenna;
	private Boolean isGps;
	private Long id;
	/**
	 * BigDecimal keeps the coordinate digits exactly as given, with no binary rounding; this pair
	 * and userLat/userLon are separate positions, and nothing here relates them.
	 */
	private BigDecimal propertyLat;
	private BigDecimal propertyLon;
	private Date date;
	private String propertyName;
	private String userName;
	private String userLastName;
	private String phone;
	private String cellphone;
	private Date birthdate;
	private String resolutionDescription;
	private String resolutionTypeDescription;
	private String state;

	private Long imageId;
	private Long imageTimestamp;
	private BigDecimal accuracy;

	private BigDecimal userLat;
	private BigDecimal userLon;

	/**
	 * Stored and returned by reference, so changes a caller makes to the list after
	 * setActiveAlarms, or to the list returned by getActiveAlarms, show up in this object.
	 */
	private List<Long> activeAlarms;

	private Date activationDate;

	/**
	 * Shared by reference in the same way as activeAlarms; its elements are PanicHistoryDto, whose
	 * state is a plain String.
	 */
	private List<PanicHistoryDto> history;

	public BigDecimal getAccuracy() {
		return accuracy;
	}
	public Date getActivationDate() {
		return activationDate;
	}
	public List<Long> getActiveAlarms() {
		return activeAlarms;
	}
	public Date getBirthdate() {
		return birthdate;
	}
	public String getCellphone() {
		return cellphone;
	}
	public Date getDate() {
		return date;
	}
	public List<PanicHistoryDto> getHistory() {
		return history;
	}
	public Long getId() {
		return id;
	}
	public Long getImageId() {
		return imageId;
	}
	public Long getImageTimestamp() {
		return imageTimestamp;
	}
	/**
	 * Named getIsAntenna rather than isAntenna, so bean tools see a property called isAntenna; the
	 * same holds for getIsGps.
	 */
	public Boolean getIsAntenna() {
		return isAntenna;
	}
	public Boolean getIsGps() {
		return isGps;
	}
	public String getPhone() {
		return phone;
	}
	public BigDecimal getPropertyLat() {
		return propertyLat;
	}
	public BigDecimal getPropertyLon() {
		return propertyLon;
	}
	public String getPropertyName() {
		return propertyName;
	}
	public String getResolutionDescription() {
		return resolutionDescription;
	}
	public String getResolutionTypeDescription() {
		return resolutionTypeDescription;
	}
	public String getState() {
		return state;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public BigDecimal getUserLat() {
		return userLat;
	}
	public BigDecimal getUserLon() {
		return userLon;
	}
	public String getUserName() {
		return userName;
	}
	public void setAccuracy(BigDecimal accuracy) {
		this.accuracy = accuracy;
	}
	public void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}
	public void setActiveAlarms(List<Long> activeAlarms) {
		this.activeAlarms = activeAlarms;
	}
	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setHistory(List<PanicHistoryDto> history) {
		this.history = history;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setImageId(Long imageId) {
		this.imageId = imageId;
	}
	public void setImageTimestamp(Long imageTimestamp) {
		this.imageTimestamp = imageTimestamp;
	}
	public void setIsAntenna(Boolean isAntenna) {
		this.isAntenna = isAntenna;
	}
	public void setIsGps(Boolean isGps) {
		this.isGps = isGps;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPropertyLat(BigDecimal propertyLat) {
		this.propertyLat = propertyLat;
	}
	public void setPropertyLon(BigDecimal propertyLon) {
		this.propertyLon = propertyLon;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public void setResolutionDescription(String resolutionDescription) {
		this.resolutionDescription = resolutionDescription;
	}
	public void setResolutionTypeDescription(String resolutionTypeDescription) {
		this.resolutionTypeDescription = resolutionTypeDescription;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	public void setUserLat(BigDecimal userLat) {
		this.userLat = userLat;
	}
	public void setUserLon(BigDecimal userLon) {
		this.userLon = userLon;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
