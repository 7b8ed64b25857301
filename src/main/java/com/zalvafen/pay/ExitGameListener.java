/*
 * Receives the exit dialog's outcome: onExit for its exit result, onCancle for its cancel result.
 */
package com.zalvafen.pay;

public interface ExitGameListener {
    public void onExit();
    public void onCancle();
}
