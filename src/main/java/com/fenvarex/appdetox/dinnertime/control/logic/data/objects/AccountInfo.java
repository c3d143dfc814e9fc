/*
 * Holds a user's account fields and roles and converts them to and from a JSONObject through the
 * JsonSerializable write and read pair. Roles are not stored as a list: write turns each of the
 * two roles into a boolean flag, and read rebuilds an unmodifiable set from those flags. A round
 * trip therefore keeps exactly SUPER_USER and MCA_ACCESS.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

import com.fenvarex.serial.JsonSerializable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements JsonSerializable {

    public long userId;
    private String firstName;
    private String lastName;
    public String displayName;
    private String locale;
    private Set<Role> roles;

    /**
     * For JsonSerializer, which creates the object and then reads it.
     */
    public AccountInfo() {
        // Starts with an empty set so hasRole and write work before read has run.
        this.roles = Collections.emptySet();
    }

    public AccountInfo(long userId, String firstName, String lastName, String displayName,
                       String locale, Set<Role> roles) {

        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.locale = locale;
        // Wraps the caller's set in a read-only view: later changes to that set still show
        // through, and a null set throws here.
        this.roles = Collections.unmodifiableSet(roles);
    }

    public AccountInfo(AccountInfo other) {
        this.userId = other.userId;
        this.firstName = other.firstName;
        this.lastName = other.lastName;
        this.displayName = other.displayName;
        this.locale = other.locale;
        // Shares the other account's set rather than copying it; that set is read-only whichever
        // constructor or read produced it.
        this.roles = other.roles;
    }

    private boolean hasRole(Role role) {
        return roles.contains(role);
    }

    @Override
    public final int write(JSONObject json) throws JSONException {
        json.put("userId", userId);
        json.put("firstName", firstName);
        json.put("lastName", lastName);
        json.put("locale", locale);
        json.put("displayName", displayName);
        json.put("superUser", hasRole(Role.SUPER_USER));
        json.put("mcaAccess", hasRole(Role.MCA_ACCESS));
        return 1;
    }

    @Override
    public final void read(JSONObject json) throws JSONException {
        // getLong and getString throw JSONException when a key is missing, so these five fields
        // are required; the two role flags below are optional and default to false.
        userId = json.getLong("userId");
        firstName = json.getString("firstName");
        lastName = json.getString("lastName");
        locale = json.getString("locale");
        displayName = json.getString("displayName");

        Set<Role> roleSet = new HashSet<Role>();

        if (json.optBoolean("superUser", false)) {
            roleSet.add(Role.SUPER_USER);
        }

        if (json.optBoolean("mcaAccess", false)) {
            roleSet.add(Role.MCA_ACCESS);
        }

        this.roles = Collections.unmodifiableSet(roleSet);
    }
}
