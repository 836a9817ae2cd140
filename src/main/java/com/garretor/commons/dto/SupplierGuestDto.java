/*
 * Serializable guest record tied to a supplier by idSupplier, with contact fields and an image id
 * plus timestamp. Equality and hashing use only id and uid, so two instances with the same pair
 * match even when name or phone differ. Hash sets and map keys therefore depend on that pair
 * staying unchanged while the object is stored.
 */
package com.garretor.commons.dto;

import java.io.Serializable;

public class SupplierGuestDto implements Serializable, Identifiable {

	private static final long serialVersionUID = 3463786813712134050L;

	private Long id;
	private String name;
	private String lastName;
	private String uid;
	private String phone;
	private Long idSupplier;
	private String supplierDescription;
	private Long imageId;	
	private Long imageTimestamp;
	
	@Override
	public boolean equals(Object obj) {
        // The same reference short-circuits to true.
        if(this == obj){
            return true;
        }

        // instanceof also rejects null, and lets subclass instances compare equal.
        if(!(obj instanceof SupplierGuestDto)) {
            return false;
        }

        SupplierGuestDto eq = (SupplierGuestDto)obj;
        
        // Null-safe on both sides: two null ids count as equal, so two guests with null id and
        // null uid are equal.
        return (
        		(eq.getId() == null ? getId() == null : eq.getId().equals(getId())) &&
        		(eq.getUid() == null ? getUid() == null : eq.getUid().equals(getUid()))
        	);		
	}

	@Override
	public Long getId() {
		return id;
	}

	public Long getIdSupplier() {
		return idSupplier;
	}

	public Long getImageId() {
		return imageId;
	}
	
	public Long getImageTimestamp() {
		return imageTimestamp;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getSupplierDescription() {
		return supplierDescription;
	}

	public String getUid() {
		return uid;
	}
	
	@Override
	public int hashCode() {
        // Mirrors equals by hashing only id and uid; with both null the value goes 1, then 31,
        // then 961.
        int hash = 1;
        hash = 31 * hash + (null == id ? 0 : id.hashCode());
        hash = 31 * hash + (null == uid ? 0 : uid.hashCode());
        return hash;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdSupplier(Long idSupplier) {
		this.idSupplier = idSupplier;
	}

	public void setImageId(Long imageId) {
		this.imageId = imageId;
	}
	
	public void setImageTimestamp(Long imageTimestamp) {
		this.imageTimestamp = imageTimestamp;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSupplierDescription(String supplierDescription) {
		this.supplierDescription = supplierDescription;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// %s prints null for a missing part, e.g. name X with lastName unset gives "X null".
		return String.format("%s %s", this.name, this.lastName);
	}		

}
