package cn.bratania.sports.plank.flutter

import android.content.Context
import android.content.Intent
import io.flutter.embedding.android.FlutterActivity

class MFlutterActivity : FlutterActivity() {

    companion object {
        /**
         * Opens the Flutter page of the given route, e.g. "/lake".
         */
        fun open(context: Context, route: String) {
            context.startActivity(
                Intent(context, MFlutterActivity::class.java).putExtra(EXTRA_INITIAL_ROUTE, route)
            )
        }
    }
}
