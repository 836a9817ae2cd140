/*
 * Holds a from date, a to date, a supplier uid string and a client id, each nullable; unlike the
 * other types here it extends no base class and declares no serialVersionUID.
 */
package com.garretor.commons.dto.visit;

import java.util.Date;

public class VisitFilterDto {

	private Date fromDate;
	private Date toDate;
	private String supplierUid;
	private Long idClient;
	
	public Date getFromDate() {
		return fromDate;
	}
	public Long getIdClient() {
		return idClient;
	}
	public String getSupplierUid() {
		return supplierUid;
	}
	public Date getToDate() {
		return toDate;
	}
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}
	public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}
	public void setSupplierUid(String supplierUid) {
		this.supplierUid = supplierUid;
	}
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
	
	
}
