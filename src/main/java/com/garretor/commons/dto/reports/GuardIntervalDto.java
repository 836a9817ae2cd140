/*
 * Pairs one from/to time span with a map from Long keys to lists of GuardIntervalIndicatorDto;
 * GuardsIntervalsResultDto holds a list of these objects. The map and its lists are kept by
 * reference.
 */
package com.garretor.commons.dto.reports;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class GuardIntervalDto {

	private Date from;
	private Date to;
	private Map<Long,List<GuardIntervalIndicatorDto>> guardsIndicators;

	public Date getFrom() {
		return from;
	}
	public Map<Long, List<GuardIntervalIndicatorDto>> getGuardsIndicators() {
		return guardsIndicators;
	}
	public Date getTo() {
		return to;
	}
	public void setFrom(Date from) {
		this.from = from;
	}
	public void setGuardsIndicators(
			Map<Long, List<GuardIntervalIndicatorDto>> guardsIndicators) {
		this.guardsIndicators = guardsIndicators;
	}
	public void setTo(Date to) {
		this.to = to;
	}

}
