/*
 * Supplies the initializer that ValraLioService hands to LazyKt.lazy. An AsyncMethods wrapping a
 * fresh AsyncMethodsImpl is therefore built on first access to that lazy value, and the same
 * service then reuses it.
 */
package app.valralio.client;

import app.valralio.client.async.AsyncMethods;
import app.valralio.client.async.AsyncMethodsImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for ValraLioService.asyncMethods. Each invoke builds a new AsyncMethods.
 */
final class AsyncMethodsFactory extends Lambda<AsyncMethods> implements Function0<AsyncMethods> {
	public static final AsyncMethodsFactory INSTANCE = new AsyncMethodsFactory();

	AsyncMethodsFactory() {
		super(0);
	}

	@Override
	public final AsyncMethods invoke() {
		return new AsyncMethods(new AsyncMethodsImpl());
	}
}
