/*
 * Stand-in for Flutter's DartExecutor: only the messenger between the platform and the Flutter UI.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Flutter's DartExecutor is built from a FlutterJNI and an AssetManager; this one takes nothing.
 */
public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
