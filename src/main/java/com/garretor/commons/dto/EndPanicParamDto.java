/*
 * Parameter object for ending a panic, carrying the panic id, a resolution type and a resolution
 * description. The two-argument constructor leaves resolutionType null, the three-argument one
 * sets all fields, and the default constructor leaves all three null.
 */
package com.garretor.commons.dto;

import com.garretor.commons.dto.base.BaseParamDTO;

public class EndPanicParamDto extends BaseParamDTO {

	private static final long serialVersionUID = -6271904130275014693L;

	private String resolutionDesc;

	private Long resolutionType;

	private Long panicId;

	public EndPanicParamDto() {
	}

        public EndPanicParamDto(final Long idPanic, final String resolucion) {
            this.panicId = idPanic;
            this.resolutionDesc = resolucion;
        }

	public EndPanicParamDto(final Long idPanic, final Long tipoResolucion, final String resolucion) {
		this.panicId = idPanic;
		this.resolutionType = tipoResolucion;
		this.resolutionDesc = resolucion;
	}

	/**
	 * Static accessor for the serialization version id; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Long getPanicId() {
		return panicId;
	}

	public String getResolutionDesc() {
		return resolutionDesc;
	}

	public Long getResolutionType() {
		return resolutionType;
	}

	public void setPanicId(final Long idPanic) {
		this.panicId = idPanic;
	}

	public void setResolutionDesc(final String resolucion) {
		this.resolutionDesc = resolucion;
	}

	public void setResolutionType(final Long tipoResolucion) {
		this.resolutionType = tipoResolucion;
	}

}
