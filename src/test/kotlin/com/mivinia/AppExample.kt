/*
 * Drives DownloadFileModule from the command line. It launches MainActivity, finds the module by
 * name, and invokes the @ReactMethod named by -Dcall with the pipe-split -Dargs plus a promise
 * that prints the outcome and reads the saved bytes back.
 */
package com.mivinia

import android.net.Uri
import android.os.Build
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.net.URI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/**
 * The start (see README): launches the app, then calls DownloadFileModule as its JavaScript would,
 * with -Dcall=<method> -Dargs='a|b|c' and, to play an Android 9 device, -Dapi=28.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {

  @Test
  fun run() {
    val activity = launchMainActivity()
    println("main component: ${activity.reactActivityDelegate.mainComponentName}")
    // SDK_INT is changed only after launch, so only the module call sees the overridden level.
    System.getProperty("api")?.let {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", it.toInt())
    }
    val call = System.getProperty("call")
    val module = activity.nativeModule("DownloadFileModule")!!
    val method =
        module.javaClass.methods.single { it.name == call && it.isAnnotationPresent(ReactMethod::class.java) }
    val promise =
        object : Promise {
          override fun resolve(value: Any?) {
            println("resolved: $value")
            val uri = (value as Map<*, *>)["uri"] as String
            // A file: URI is read straight from disk; any other URI is read through the content
            // resolver.
            val bytes =
                if (uri.startsWith("file:")) File(URI(uri)).readBytes()
                else activity.contentResolver.openInputStream(Uri.parse(uri))!!.use { it.readBytes() }
            println("read back: ${bytes.size} bytes")
            if (call == "saveTextToDownloads") println("content: ${String(bytes)}")
          }

          override fun reject(code: String, message: String?, throwable: Throwable?) {
            println("rejected: $code: $message")
          }
        }
    // Without -Dargs, split yields one empty string, so the method gets "" and then the promise.
    method.invoke(module, *System.getProperty("args", "").split("|").toTypedArray(), promise)
  }
}
