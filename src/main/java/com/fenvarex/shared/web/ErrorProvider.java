/*
 * Maps an API error code and server message to the error text to report.
 */
package com.fenvarex.shared.web;

public interface ErrorProvider
{
    String resolveMessage(int code, String message);
}
