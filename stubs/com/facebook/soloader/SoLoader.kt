// Stand-in for React Native's SoLoader, which can't run here: it records that init ran.
package com.facebook.soloader

import android.content.Context

/** Maps the names of merged native libraries. */
interface ExternalSoMapping

object SoLoader {
  var initialized = false
    private set

  @JvmStatic
  fun init(context: Context, mapping: ExternalSoMapping) {
    initialized = true
  }
}
