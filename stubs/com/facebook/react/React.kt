// Stand-in for React Native's host, which can't run here: the packages of a ReactNativeHost give
// their native modules to the ReactApplicationContext that starting its ReactHost creates.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager>
}

abstract class ReactNativeHost(application: Application) {
  abstract fun getPackages(): List<ReactPackage>

  abstract fun getJSMainModuleName(): String

  abstract fun getUseDeveloperSupport(): Boolean
}

/** The autolinked packages; none are linked here. */
class PackageList(host: ReactNativeHost) {
  val packages: MutableList<ReactPackage>
    get() = mutableListOf()
}

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
  val reactHost: ReactHost
}

class ReactHost(private val context: Context, val reactNativeHost: ReactNativeHost) {
  var currentReactContext: ReactApplicationContext? = null
    private set

  fun start() {
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    for (reactPackage in reactNativeHost.getPackages()) {
      reactPackage.createNativeModules(reactContext).forEach(reactContext::addNativeModule)
    }
    currentReactContext = reactContext
  }
}

open class ReactActivityDelegate(private val activity: Activity, val mainComponentName: String) {
  /** Loads the main component by starting the application's host. */
  fun onCreate(savedInstanceState: Bundle?) {
    (activity.application as ReactApplication).reactHost.start()
  }
}
