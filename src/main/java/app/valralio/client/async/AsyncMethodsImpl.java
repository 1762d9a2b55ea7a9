package app.valralio.client.async;

/**
 * Carries out the calls of AsyncMethods.
 */
public final class AsyncMethodsImpl {
}
