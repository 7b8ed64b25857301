package com.solrolix.crosspromotion.util.net;

import com.solrolix.util.net.DHUIThreadExecutor;

/**
 * Runs each task on the main (UI) thread.
 */
public class UIThreadExecutor extends DHUIThreadExecutor {
}
