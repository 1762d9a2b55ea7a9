/*
 * Stand-in for Flutter's BinaryMessenger: with no Flutter UI and no codec, it keeps each
 * channel's method call handler, and send delivers a method call to it as the Flutter UI would.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * This takes a MethodCall and a Result directly, whereas Flutter's BinaryMessenger is an
     * interface that sends encoded ByteBuffers.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null)
            result.notImplemented();
        else
            handler.onMethodCall(call, result);
    }
}
