/*
 * Lifecycle of a transaction: OPENED until commit, revert or postpone moves it to one of the final
 * states.
 */
package com.fenvarex.appdetox.queue.file;

enum TransactionState {

    OPENED,
    COMMITTED,
    REVERTED,
    POSTPONED

}
