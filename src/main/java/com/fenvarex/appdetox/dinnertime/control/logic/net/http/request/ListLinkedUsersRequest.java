/*
 * Fetches, with a GET, the users linked to the caller's account and turns each entry of the "data"
 * array into a NotificationRecord. Each record holds an AccountInfo from parseUser and the entry's
 * "linked" and "linker" flags.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.request;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.AccountInfo;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.NotificationRecord;
import com.fenvarex.appdetox.dinnertime.control.logic.net.http.ControlApiRequest;
import com.fenvarex.shared.web.error.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result is the list of users linked with the caller's account.
 */
public final class ListLinkedUsersRequest extends ControlApiRequest<List<NotificationRecord>> {
    public ListLinkedUsersRequest(String url, String encodedAccessToken) {
        super(url, encodedAccessToken);
    }

    @Override
    protected final String getEndpointPath() throws ApiException {
        return "api/control/v1/users/list-linked-users";
    }

    @Override
    protected final List<NotificationRecord> parseResponse(HttpResponse response) throws Exception {
        JSONObject root = parseResponseJson(response);

        // Checking first means an error response throws from the check rather than failing later
        // on a missing "data" array.
        checkResponseCode(root);

        List<NotificationRecord> records = new ArrayList<NotificationRecord>();

        // A missing "data" throws JSONException; an empty array gives an empty list.
        JSONArray users = root.getJSONArray("data");
        int size = users.length();
        for (int i = 0; i < size; i++) {
            JSONObject rawUser = users.getJSONObject(i);

            AccountInfo account = parseUser(rawUser);
            // Both flags are required in each entry; a missing one fails the whole list.
            NotificationRecord record = new NotificationRecord(account, 
            		rawUser.getBoolean("linked"), rawUser.getBoolean("linker"));

            records.add(record);
        }

        return records;
    }

    @Override
    protected final HttpRequestBase createRequest(String endpointUrl) throws Exception {
        return new HttpGet(endpointUrl);
    }

}
