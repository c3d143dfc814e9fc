/*
 * Declares an empty final class with no members.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

public final class BlockMenus {
}
