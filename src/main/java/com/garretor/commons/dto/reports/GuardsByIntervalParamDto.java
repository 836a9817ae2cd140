/*
 * Parameter object giving a start date, a number of days, an hour span and a client id. It stores
 * them without checks, so any of them may be null, zero or negative when read.
 */
package com.garretor.commons.dto.reports;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class GuardsByIntervalParamDto extends BaseParamDTO{

	private static final long serialVersionUID = -631287116984318964L;
	private Date from;
	private Integer days;
	private Long idClient;
	private Integer hourSpan;

	public Integer getDays() {
		return days;
	}
	public Date getFrom() {
		return from;
	}
	public Integer getHourSpan() {
		return hourSpan;
	}
	public Long getIdClient() {
		return idClient;
	}
	public void setDays(Integer days) {
		this.days = days;
	}
	public void setFrom(Date from) {
		this.from = from;
	}
	public void setHourSpan(Integer hourSpan) {
		this.hourSpan = hourSpan;
	}
	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}


}
