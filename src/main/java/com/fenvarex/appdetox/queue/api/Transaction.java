/*
 * One batch handed out by a queue: its size, reads in order, and three ways to end it.
 */
package com.fenvarex.appdetox.queue.api;

public interface Transaction {

    public int size();

    public <T> T read(JsonConverter<T> converter);

    public void commit();

    public void revert();

    public void postpone();

}
