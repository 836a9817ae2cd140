/*
 * Describes one battery reading as sent in, with the same measurement fields as BatteryStateDto
 * but no entity, device or client fields. equals and hashCode compare the eight measurement fields
 * and leave out dateTime. This is what decides which readings count as duplicates inside the Set
 * held by BatteryStateListParmDto. Both methods must cover the same fields, or hash-based
 * collections will stop finding equal readings.
 */
package com.garretor.commons.dto.device;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class BatteryStateParmDto extends BaseParamDTO {

	private static final long serialVersionUID = -4114851825339642621L;

	private Date dateTime;

	private Integer health;

	private Integer status;

	private Integer level;

	private Boolean present;

	private Integer scale;

	private String technology;

	private Integer temperature;

	private Integer voltage;

	/**
	 * Checks health, level, present, scale, status, technology, temperature and voltage in that
	 * order and returns false at the first mismatch; true only if all eight agree.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, rather than instanceof, means a subclass instance never equals a
		// BatteryStateParmDto, which keeps equals symmetric.
		if (BatteryStateParmDto.class != obj.getClass()) {
			return false;
		}
		BatteryStateParmDto other = (BatteryStateParmDto) obj;
		// Each block counts two nulls as a match and a null against a value as a mismatch;
		// otherwise it defers to the boxed value's equals, so two distinct Integer 5 objects
		// match.
		if (this.health == null) {
			if (other.health != null) {
				return false;
			}
		} else if (!this.health.equals(other.health)) {
			return false;
		}
		if (this.level == null) {
			if (other.level != null) {
				return false;
			}
		} else if (!this.level.equals(other.level)) {
			return false;
		}
		if (this.present == null) {
			if (other.present != null) {
				return false;
			}
		} else if (!this.present.equals(other.present)) {
			return false;
		}
		if (this.scale == null) {
			if (other.scale != null) {
				return false;
			}
		} else if (!this.scale.equals(other.scale)) {
			return false;
		}
		if (this.status == null) {
			if (other.status != null) {
				return false;
			}
		} else if (!this.status.equals(other.status)) {
			return false;
		}
		if (this.technology == null) {
			if (other.technology != null) {
				return false;
			}
		} else if (!this.technology.equals(other.technology)) {
			return false;
		}
		if (this.temperature == null) {
			if (other.temperature != null) {
				return false;
			}
		} else if (!this.temperature.equals(other.temperature)) {
			return false;
		}
		if (this.voltage == null) {
			if (other.voltage != null) {
				return false;
			}
		} else if (!this.voltage.equals(other.voltage)) {
			return false;
		}
		return true;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public Integer getHealth() {
		return health;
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

	/**
	 * Folds the same eight fields as equals, in the same order, with null counting as 0, so equal
	 * objects always get equal hashes. Example with only health set to 2: result starts at 1 and
	 * becomes 31*1+2 = 33. Each of the seven remaining steps then multiplies by 31 and adds 0. Int
	 * overflow simply wraps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.health == null) ? 0 : this.health.hashCode());
		result = prime * result + ((this.level == null) ? 0 : this.level.hashCode());
		result = prime * result + ((this.present == null) ? 0 : this.present.hashCode());
		result = prime * result + ((this.scale == null) ? 0 : this.scale.hashCode());
		result = prime * result + ((this.status == null) ? 0 : this.status.hashCode());
		result = prime * result + ((this.technology == null) ? 0 : this.technology.hashCode());
		result = prime * result + ((this.temperature == null) ? 0 : this.temperature.hashCode());
		result = prime * result + ((this.voltage == null) ? 0 : this.voltage.hashCode());
		return result;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setHealth(Integer health) {
		this.health = health;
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
