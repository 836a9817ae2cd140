/*
 * Describes an image by its id, a timestamp and an updated flag, as a BaseResultDTO result.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseResultDTO;

public class ImageDto extends BaseResultDTO {

	private static final long serialVersionUID = 7906302312624914869L;
	private Long idImage;
	private Long timestamp;
	/**
	 * Primitive boolean, so it reads false until setUpdated(true) is called. idImage and timestamp
	 * start as null.
	 */
	private boolean updated;

	public Long getIdImage() {
		return idImage;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setIdImage(Long idImage) {
		this.idImage = idImage;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

}
