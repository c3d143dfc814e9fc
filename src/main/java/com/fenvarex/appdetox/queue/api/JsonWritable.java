/*
 * An object that serializes itself to a JSON writer and may throw IOException.
 */
package com.fenvarex.appdetox.queue.api;

import android.util.JsonWriter;

import java.io.IOException;

public interface JsonWritable {

    public void writeTo(JsonWriter writer) throws IOException;

}
