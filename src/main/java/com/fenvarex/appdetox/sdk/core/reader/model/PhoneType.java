/*
 * Radio types a phone record can report; NONE is the default.
 */
package com.fenvarex.appdetox.sdk.core.reader.model;

public enum PhoneType {
	CDMA,
	GSM,
	NONE
}
