/*
 * Collects guard query parameters: a client id, a filter string, a from/to date range, a guard id
 * and a flag for deleted entries.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

import java.util.Date;

public class GuardParamsDto extends BaseParamDTO {

	private static final long serialVersionUID = 2680207894951439306L;
	
	private Long client;
	private String filter;
	/**
	 * from and to keep the Date objects passed in, not copies, so changing such a Date after
	 * setting it also changes this parameter.
	 */
	private Date from;
	private Long idGuard;
	/**
	 * Primitive boolean that defaults to false and can never be null, unlike the Long, String and
	 * Date fields, which stay null until set.
	 */
	private boolean searchDeleted;
	private Date to;


	public Long getClient() {
		return client;
	}


	public String getFilter() {
		return filter;
	}


	public Date getFrom() {
		return from;
	}


	public Long getIdGuard() {
		return idGuard;
	}


	public Date getTo() {
		return to;
	}


	public boolean isSearchDeleted() {
		return searchDeleted;
	}


	public void setClient(Long client) {
		this.client = client;
	}


	public void setFilter(String filter) {
		this.filter = filter;
	}


	public void setFrom(Date from) {
		this.from = from;
	}


	public void setIdGuard(Long idGuard) {
		this.idGuard = idGuard;
	}



	public void setSearchDeleted(boolean searchDeleted) {
		this.searchDeleted = searchDeleted;
	}

	public void setTo(Date to) {
		this.to = to;
	}

}
