/*
 * Parameter object for an interval query: client and guard ids, a from/to date range and a maximum
 * speed. All fields are wrappers that stay null until set, and nothing checks the order of the
 * range or the sign of the speed.
 */
package com.garretor.commons.dto.reports;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class GuardsIntervalsParamDto extends BaseParamDTO{

	private static final long serialVersionUID = -805641844754418011L;

	private Long idClient;
	private Long idGuard;
	private Date from;
	private Date to;
	private Double maxSpeed;

	public Date getFrom() {
		return from;
	}
	public Long getIdClient() {
		return idClient;
	}
	public Long getIdGuard() {
		return idGuard;
	}
	public Double getMaxSpeed() {
		return maxSpeed;
	}
	public Date getTo() {
		return to;
	}
	public void setFrom(Date from) {
		this.from = from;
	}
	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}
	public void setIdGuard(Long idGuard) {
		this.idGuard = idGuard;
	}
	public void setMaxSpeed(Double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public void setTo(Date to) {
		this.to = to;
	}


}
