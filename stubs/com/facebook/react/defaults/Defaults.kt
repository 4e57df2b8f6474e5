// Stand-in for React Native's defaults, which can't run here.
package com.facebook.react.defaults

import android.app.Application
import android.content.Context
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.soloader.SoLoader

object DefaultNewArchitectureEntryPoint {
  var fabricEnabled = false
    private set

  /** Loads the native libraries of the new architecture, so SoLoader.init must come first. */
  @JvmStatic
  fun load() {
    check(SoLoader.initialized) { "SoLoader.init must run before load()" }
    fabricEnabled = true
  }
}

abstract class DefaultReactNativeHost(application: Application) : ReactNativeHost(application) {
  open val isNewArchEnabled = false
  open val isHermesEnabled = false
}

object DefaultReactHost {
  private var reactHost: ReactHost? = null

  /** One host per ReactNativeHost, so a new app never gets a previous one's. */
  @JvmStatic
  fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
      reactHost?.takeIf { it.reactNativeHost === reactNativeHost }
          ?: ReactHost(context, reactNativeHost).also { reactHost = it }
}

class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    val fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
