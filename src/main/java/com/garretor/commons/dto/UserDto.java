/*
 * Serializable user record with identity, contact, account, client and property links, an image id
 * with timestamp, a password string and a reset-password flag. It is identified through
 * Identifiable.getId but does not override equals or hashCode, unlike SupplierGuestDto, so two
 * instances are equal only when they are the same object.
 */
package com.garretor.commons.dto;

import java.io.Serializable;

public class UserDto implements Serializable, Identifiable {

	private static final long serialVersionUID = 3319718839450534590L;

	private Long id;
	private String dni;
	private String name;
	private String lastname;
	private String email;	
	private String phone;	
	private String cellphone;	
	/**
	 * A plain non-transient String, so it is included in every serialized copy of this object.
	 */
	private String password;
	/**
	 * Held as a Long, not as a Date like the date fields of the route and visit DTOs.
	 */
	private Long birth;
    private Long idAccount;
    private Long idClient;
    private Long imageId;	
    private Long imageTimestamp;	
    private Long idProperty;
    private String propertyName;
    /**
     * Primitive, so it defaults to false.
     */
    private boolean resetPassword;
	
	public Long getBirth() {
		return birth;
	}
	
	public String getCellphone() {
		return cellphone;
	}
	
	public String getDni() {
		return dni;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public Long getId() {
		return id;
	}

	public Long getIdAccount() {
		return idAccount;
	}
	
    public Long getIdClient() {
		return idClient;
	}

	public Long getIdProperty() {
		return idProperty;
	}

	public Long getImageId() {
		return imageId;
	}

	public Long getImageTimestamp() {
		return imageTimestamp;
	}

	public String getLastname() {
		return lastname;
	}
		
	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public boolean getResetPassword() {
		return resetPassword;
	}

	public void setBirth(Long birth) {
		this.birth = birth;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdAccount(Long idAccount) {
		this.idAccount = idAccount;
	}
	
    public void setIdClient(Long idClient) {
		this.idClient = idClient;
	}

	public void setIdProperty(Long idProperty) {
		this.idProperty = idProperty;
	}

	public void setImageId(Long imageId) {
		this.imageId = imageId;
	}

	public void setImageTimestamp(Long imageTimestamp) {
		this.imageTimestamp = imageTimestamp;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setResetPassword(boolean resetPassword) {
		this.resetPassword = resetPassword;
	}

	@Override
	public String toString() {
		// Plain concatenation turns a null part into the text null, e.g. name X with lastname
		// unset gives "X null".
		return this.name + " " + this.lastname;
	}
		
}
