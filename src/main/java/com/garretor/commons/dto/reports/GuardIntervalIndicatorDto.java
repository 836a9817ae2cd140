package com.garretor.commons.dto.reports;

/**
 * One indicator of a guard in a report interval. The app reads none of its fields.
 */
public class GuardIntervalIndicatorDto {

}
