/*
 * Keeps the AsyncMethodsImpl given to its constructor in a private final field.
 */
package app.valralio.client.async;

/**
 * ValraLioService.asyncMethods: the asynchronous calls, carried out by an AsyncMethodsImpl.
 */
public final class AsyncMethods {
	private final AsyncMethodsImpl impl;

	public AsyncMethods(AsyncMethodsImpl impl) {
		this.impl = impl;
	}
}
