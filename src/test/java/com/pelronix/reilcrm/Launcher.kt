package com.pelronix.reilcrm

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import org.junit.Assume.assumeNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.FileOutputStream

/**
 * The app's host under Robolectric, run by the README's command (skipped by plain test runs):
 * creates the application and the manifest's launcher activity, runs the main looper for
 * -Dlauncher.seconds (default 5) and writes a picture of the current screen to -Dlauncher.png:
 *
 *     mvn -q test -Dtest=Launcher -Dlauncher.png=screen.png
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["retrofit2"])
class Launcher {

    @Test
    fun run() {
        val png = System.getProperty("launcher.png")
        assumeNotNull(png)
        retrofitOnMainThread()
        // On a device the public directories (where the sync writes icons and files) and the external storage (where the screens read them) are one storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("launcher.seconds") ?: "5").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * On Android, Retrofit answers enqueued calls on the main thread; it tells Android by the VM name.
 * Called first in a sandbox of its own (instrumentedPackages = retrofit2), before Retrofit is used.
 */
internal fun retrofitOnMainThread() {
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    try {
        retrofit2.Retrofit.Builder()
    } finally {
        System.setProperty("java.vm.name", vm)
    }
}
