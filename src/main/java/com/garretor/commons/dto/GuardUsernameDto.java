package com.garretor.commons.dto;

import java.io.Serializable;

/**
 * A guard as offered for choice on the login screen: names, the e-mail to log in with and whether
 * the guard is an administrator.
 */
public class GuardUsernameDto implements Serializable {

	private static final long serialVersionUID = -1980361394174707509L;

	private String name;
	private String lastname;
	private String email;
	/**
	 * Primitive, so false until set.
	 */
	private boolean administrator;

	public String getEmail() {
		return email;
	}

	public String getLastname() {
		return lastname;
	}

	public String getName() {
		return name;
	}

	public boolean isAdministrator() {
		return administrator;
	}

}
