/*
 * Tests that JsonSerializer turns a JsonSerializable object into text that deserializes to an
 * instance of the same class. It also checks that text naming an unknown class, or text that is
 * not JSON at all, fails with AppException. Note is the sample type and writes and reads its two
 * fields under the keys text and at.
 */
package com.fenvarex.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenvarex.AppException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSerializerTest {

	public static class Note implements JsonSerializable {

		String text;

		long at;

		@Override
		public int write(JSONObject json) throws JSONException {
			json.put("text", text).put("at", at);
			return 1;
		}

		@Override
		public void read(JSONObject json) throws JSONException {
			text = json.getString("text");
			at = json.getLong("at");
		}
	}

	private final JsonSerializer serializer = new JsonSerializer();

	@Test
	public void serializedObjectReadsBackAsItsOwnClass() throws AppException {
		Note note = new Note();
		note.text = "dinner";
		note.at = 42;
		Note back = (Note) serializer.deserialize(serializer.serialize(note));
		assertEquals("dinner", back.text);
		assertEquals(42, back.at);
	}

	@Test
	public void unknownClassOrBrokenTextFailsWithAppException() {
		// The first text is well-formed JSON naming a class that does not exist, and the second is
		// not JSON; both must throw AppException, and any other exception fails the test.
		for (String text : new String[] {"{\"class\":\"com.fenvarex.NoSuch\",\"version\":1,\"data\":{}}", "not json"}) {
			try {
				serializer.deserialize(text);
				fail(text);
			}
			catch (AppException expected) {
			}
		}
	}
}
