package com.fenvarex.util;

import static org.junit.Assert.assertEquals;

import com.fenvarex.testing.StandIn;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void serverAnswers() throws Exception {
		StandIn.server();
		String url = StandIn.server().url() + "sms";
		String body = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
		assertEquals(10000, new JSONObject(body).getInt("code"));
	}
}
