package com.mivinia

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import org.robolectric.Robolectric

/** Launches MainActivity as Android would; Robolectric builds MainApplication from the manifest. */
fun launchMainActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Finds a native module in the started host by name, as JavaScript would. */
fun MainActivity.nativeModule(name: String): NativeModule? =
    (application as ReactApplication).reactHost.currentReactContext?.getNativeModule(name)
