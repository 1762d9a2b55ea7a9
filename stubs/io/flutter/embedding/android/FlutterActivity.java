/*
 * Stand-in for Flutter's FlutterActivity, which no registry this project reaches serves: an
 * Activity whose onCreate makes a FlutterEngine and hands it to configureFlutterEngine. The
 * Flutter UI itself is not here; the host delivers its method calls through the engine.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /**
     * This does nothing here, while Flutter's FlutterActivity registers the generated plugins on
     * the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
