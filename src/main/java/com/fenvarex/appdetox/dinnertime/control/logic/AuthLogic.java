/*
 * Adds no operations to SessionBase; it holds only the shared LogicContext.
 */
package com.fenvarex.appdetox.dinnertime.control.logic;

public final class AuthLogic extends SessionBase {

    public AuthLogic(LogicContext host) {
        super(host);
    }
}
