/*
 * Adds a debug-only button that opens DevUtilsActivity. addFloatEntrance registers one app-wide
 * lifecycle callback, guarded by the added flag. From then on, each time an activity resumes, the
 * callback puts a tagged button into its content frame unless one is already there.
 */
package cn.bratania.sports.plank.debug

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import cn.bratania.sports.plank.BuildConfig
import cn.bratania.sports.plank.app.MainApplication

/**
 * The floating entrance to DevUtilsActivity, in debug builds only.
 */
object DevEntranceManager {

    private const val TAG_ENTRANCE = "dev_entrance"
    /**
     * Set before registering, so repeated calls register the callback only once per process.
     */
    private var added = false

    /**
     * From now on every screen that comes to the front gets a small "DEV" button in its bottom
     * right corner; DevUtilsActivity itself gets none.
     */
    fun addFloatEntrance() {
        if (!BuildConfig.DEBUG || added) return
        added = true
        MainApplication.getInstance().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                val content = activity.findViewById<FrameLayout>(android.R.id.content)!!
                // Resume fires each time a screen returns to the front, so the tag search stops a
                // second button being added to the same content frame.
                if (activity is DevUtilsActivity || content.findViewWithTag<Button>(TAG_ENTRANCE) != null) return
                val button = Button(activity)
                button.tag = TAG_ENTRANCE
                button.text = "DEV"
                button.setOnClickListener {
                    activity.startActivity(Intent(activity, DevUtilsActivity::class.java))
                }
                // END|BOTTOM gravity inside the content FrameLayout puts the button in the bottom
                // right, and since it is added last it draws over the screen's own views.
                content.addView(
                    button,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.END or Gravity.BOTTOM
                    )
                )
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
