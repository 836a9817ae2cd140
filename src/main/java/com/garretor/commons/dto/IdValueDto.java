package com.garretor.commons.dto;

import java.io.Serializable;

public class IdValueDto implements Serializable {

	private static final long serialVersionUID = 1661491209538185819L;
	private String description;
	private Long id;

	/**
	 * Description starts as an empty string, so toString does not return null.
	 */
	public IdValueDto() {
		description = "";
	}

	public IdValueDto(Long id) {
		this.id = id;
		description="";
	}

	public IdValueDto(Long id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * Leaves id null, so this instance equals only itself.
	 */
	public IdValueDto(String description) {
		this.description = description;
	}

	/**
	 * Equal when the other is an IdValueDto with an equal non-null id. A null id or different ids
	 * fall back to identity.
	 */
	public boolean equals(Object obj){
		if(id != null){
			if((obj instanceof IdValueDto) && id.equals(((IdValueDto)obj).getId())){
				return true;
			}
		}else{
			return super.equals(obj);
		}

		return super.equals(obj);
	}

	/**
	 * The id's hash, or the identity hash with a null id, matching equals.
	 */
	public int hashCode(){
		return id != null ? id.hashCode() : super.hashCode();
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns only the description, which is null if the description was set to null.
	 */
	public String toString() {
		return description;
	}

}
