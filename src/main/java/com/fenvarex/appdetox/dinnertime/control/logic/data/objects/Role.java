/*
 * Names the two account roles that AccountInfo writes as boolean flags.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

public enum Role {SUPER_USER, MCA_ACCESS }
