/*
 * Lets any implementing type expose a Long id through one getter.
 */
package com.garretor.commons.dto;

public interface Identifiable {
	public abstract Long getId();
}
