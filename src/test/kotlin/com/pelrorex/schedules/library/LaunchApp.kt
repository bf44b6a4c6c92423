/*
 * Starts the app from its launcher activity with a schedule server on port 8765, follows each
 * activity it starts in turn, prints the last screen's visible text as an indented tree and saves
 * a PNG screenshot of it.
 */
package com.pelrorex.schedules.library

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import java.io.File
import java.nio.file.Paths
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import schedule.ScheduleServer

/**
 * The start, not a test (Surefire's run skips it): launches the launcher activity with the
 * stand-in server serving the sample schedule on the app's default address, follows to the screen
 * it opens, prints that screen's visible text and writes target/screenshots/launch.png.
 */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val server = ScheduleServer.start(Paths.get("stubs/schedule/sample-schedule.json"), 8765)
        try {
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var next = app.nextStartedActivity
            // Waits up to 200 times 50 ms, about 10 s, for the launcher to start another activity,
            // idling the main looper between checks so its posted work runs.
            for (i in 0 until 200) {
                if (next != null) break
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                next = app.nextStartedActivity
            }
            // Each started intent is built into its activity, and the loop stops at the first
            // activity that starts nothing else.
            while (next != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                next = app.nextStartedActivity
            }
            val decor = activity.window.decorView
            println("LaunchApp: " + activity.javaClass.simpleName)
            dump(decor, 0)
            // The qualifiers make the screen 360 by 640 dp at xhdpi's factor of 2, which is 720 by
            // 1280 px.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val out = File("target/screenshots/launch.png")
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("LaunchApp: screenshot ${out.absolutePath}")
        } finally {
            server.stop(0)
        }
    }

    private fun dump(v: View, depth: Int) {
        // A view that is not visible is skipped along with its children.
        if (v.visibility != View.VISIBLE) return
        (v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { println("  ".repeat(depth) + it.toString().replace("\n", " / ")) }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
