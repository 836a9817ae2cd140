/*
 * Enumerates the patrol modes: guard, visit and panic.
 */
package app.enums;

public enum PatrolMode {

	GUARD,
	VISIT,
	PANIC;

}
