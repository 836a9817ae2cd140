/*
 * Contract for beans that expose a Long identifier through getId.
 */
package com.lansavik.dashboard.dto;

public interface IdentifiableBean {
	
	public Long getId();
	
}
