/*
 * Stand-in for Flutter's FlutterEngine: it runs no Dart code, and only holds the DartExecutor
 * whose messenger carries the method channels.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * This is built with no Context; every constructor of Flutter's FlutterEngine requires one.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
