/*
 * Enumerates the possible outcomes of a login attempt, including error and not-allowed cases.
 */
package app.enums;

public enum LoginResult {

	USER_NOT_LOGGED, LOGIN_DEVICE, USER_NOT_ALLOWED_IN_DEVICE, LOGIN_AUTH, LOGIN_ERROR;
}
