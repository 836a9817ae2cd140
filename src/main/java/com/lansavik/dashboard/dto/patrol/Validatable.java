package com.lansavik.dashboard.dto.patrol;

/**
 * The implementations shown return only the first failing check, so callers see one key at a time.
 */
public interface Validatable {

	/**
	 * Validates the object and returns a message key if there is any error.
	 * 
	 * @return	message key of the first error, or null if the object is valid
	 */
	String validate();
	
}
