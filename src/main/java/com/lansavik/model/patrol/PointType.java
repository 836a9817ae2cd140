/*
 * The three kinds of patrol point, GPS, RFID and QR, with ordinals in declaration order.
 */
package com.lansavik.model.patrol;

public enum PointType {
	GPS,
	RFID,
	QR
}
