/*
 * Describes one battery reading as returned to a caller: the reading time, raw integer health,
 * status, level, scale, temperature and voltage values, a presence flag and a technology string.
 * It also carries the ids and descriptions of the entity and device the reading belongs to, plus
 * the client id. Every field is boxed and starts null, so consumers must handle absent values.
 * There is no equals or hashCode, so instances compare by identity.
 */
package com.garretor.commons.dto.device;

import com.garretor.commons.dto.base.BaseResultDTO;

import java.util.Date;

public class BatteryStateDto extends BaseResultDTO {

	private static final long serialVersionUID = 1240242205781684040L;

	private Date dateTime;

	private Integer health;

	private Integer status;

	/**
	 * No conversion between level and scale happens here; both are stored exactly as set.
	 */
	private Integer level;

	private Boolean present;

	private Integer scale;

	private String technology;

	private Integer temperature;

	private Integer voltage;

	/**
	 * The entity fields and the device fields are independent: nothing ties entityId to deviceId
	 * or fills the descriptions from the ids.
	 */
	private Long entityId;

	private String entityDescription;

	private String entityType;

	private Long deviceId;

	private String deviceDescription;

	/**
	 * Uses the same Long type as the idClient criterion in BatteryHistoryFilterDto.
	 */
	private Long idClient;

	public Date getDateTime() {
		return dateTime;
	}

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public String getEntityDescription() {
		return entityDescription;
	}

	public Long getEntityId() {
		return entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public Integer getHealth() {
		return health;
	}

	public Long getIdClient() {
		return idClient;
	}

	public Integer getLevel() {
		return level;
	}

	public Boolean getPresent() {
		return present;
	}

	public Integer getScale() {
		return scale;
	}

	public Integer getStatus() {
		return status;
	}

	public String getTechnology() {
		return technology;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public Integer getVoltage() {
		return voltage;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public void setEntityDescription(String entityDescription) {
		this.entityDescription = entityDescription;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setHealth(Integer health) {
		this.health = health;
	}

	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setPresent(Boolean present) {
		this.present = present;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}

	public void setVoltage(Integer voltage) {
		this.voltage = voltage;
	}

}
