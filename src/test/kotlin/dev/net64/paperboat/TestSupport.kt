package dev.net64.paperboat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until condition holds, for work that a background thread posts back. */
fun settle(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** The words that view draws. */
fun words(view: View): List<String> {
    val seen = mutableListOf<String>()
    val canvas = object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { seen += text }
    }
    view.draw(canvas)
    return seen
}

/** Sends a key through the window, as a D-pad does: focus moves where no view takes the key. */
fun dpad(activity: Activity, keyCode: Int) {
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
        activity.window.decorView.viewRootImpl.dispatchInputEvent(KeyEvent(action, keyCode))
    }
    shadowOf(Looper.getMainLooper()).idle()
}

fun press(view: View, keyCode: Int) {
    view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
}

/** Taps view at (x, y) of its design space, which it fits whole and centred. */
fun tap(view: View, x: Float, y: Float, designWidth: Float = 833f, designHeight: Float = 466f) {
    words(view)
    val scale = minOf(view.width / designWidth, view.height / designHeight)
    val screenX = (view.width - designWidth * scale) / 2 + x * scale
    val screenY = (view.height - designHeight * scale) / 2 + y * scale
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, screenX, screenY, 0))
    }
}
