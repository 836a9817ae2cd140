/*
 * Request parameters carrying a user id with phone and cellphone strings.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class UserPhoneDetailParamsDto extends BaseParamDTO {

	private static final long serialVersionUID = 2128980177283717732L;

	/**
	 * Has a getId but does not implement Identifiable, unlike UserDto, so it cannot be passed
	 * where that type is required.
	 */
	private Long id;
	private String phone;
	private String cellphone;		

	public String getCellphone() {
		return cellphone;
	}

	public Long getId() {
		return id;
	}
	
	public String getPhone() {
		return phone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
