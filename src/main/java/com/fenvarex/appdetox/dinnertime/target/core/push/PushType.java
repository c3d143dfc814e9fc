/*
 * Renaming a constant changes which incoming type name it matches.
 */
package com.fenvarex.appdetox.dinnertime.target.core.push;

/**
 * The push messages the server sends a child's device, by the name carried in their "type".
 */
public enum PushType {
	UPDATED_FLAGS, PING_REQUEST, LINKED_TO_PARENT, DEACTIVATE
}
