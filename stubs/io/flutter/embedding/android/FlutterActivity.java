// Stand-in for the Flutter engine's FlutterActivity. There is no Flutter engine here: the screen
// shows the initial route it was started with (extra EXTRA_INITIAL_ROUTE, "/" when none) as text.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FlutterActivity extends Activity {
    public static final String EXTRA_INITIAL_ROUTE = "route";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getInitialRoute());
        setContentView(text);
    }

    public String getInitialRoute() {
        String route = getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
        return route == null ? "/" : route;
    }
}
