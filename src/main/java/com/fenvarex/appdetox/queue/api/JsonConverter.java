/*
 * Reads a value of type T from a JSON stream and writes one back, passing I/O errors on to the
 * caller.
 */
package com.fenvarex.appdetox.queue.api;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

public interface JsonConverter<T> {

    public T readFrom(JsonReader reader) throws IOException;

    public void writeTo(T entry, JsonWriter writer) throws IOException;

}
