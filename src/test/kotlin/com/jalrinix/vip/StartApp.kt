package com.jalrinix.vip

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (left out of the test run): starts the manifest's launcher activity against the
 * school server replacement, follows the screens it opens, and leaves a picture of the one it reached.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        var screen: Activity = open(ActivitySplash::class.java)
        while (true) {
            val current = screen
            var intent: android.content.Intent? = null
            try {
                waitFor("the next screen") { intent = shadowOf(current).nextStartedActivity; intent != null }
            } catch (e: AssertionError) {
                break
            }
            val cls = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
            screen = Robolectric.buildActivity(cls, intent).setup().get()
        }
        waitFor("the screen's own requests") { true }
        val root = screen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app reached ${screen.javaClass.simpleName}; its picture is target/start.png")
    }
}
