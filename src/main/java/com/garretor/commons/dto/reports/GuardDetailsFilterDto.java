/*
 * Carries a client id and an activity date range as a parameter object built on BaseParamDTO. All
 * three fields are nullable and unchecked, so an empty or reversed range passes through unchanged.
 */
package com.garretor.commons.dto.reports;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class GuardDetailsFilterDto extends BaseParamDTO{

	private static final long serialVersionUID = 3363784001608045224L;
	private Long idClient;
	private Date withActivityFrom;
	private Date withActivityTo;

	public Long getIdClient() {
		return idClient;
	}
	public Date getWithActivityFrom() {
		return withActivityFrom;
	}
	public Date getWithActivityTo() {
		return withActivityTo;
	}
	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}
	public void setWithActivityFrom(Date withActivityFrom) {
		this.withActivityFrom = withActivityFrom;
	}
	public void setWithActivityTo(Date withActivityTo) {
		this.withActivityTo = withActivityTo;
	}

}
