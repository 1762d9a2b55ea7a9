/*
 * Provides a static log entry point that rejects a null message through the Kotlin parameter
 * check.
 */
package app.valralio.client;

import kotlin.jvm.internal.Intrinsics;

public final class Logger {
	public static final Logger INSTANCE = new Logger();

	private Logger() {
	}

	public static void log(String message) {
		Intrinsics.checkParameterIsNotNull(message, "message");
	}
}
