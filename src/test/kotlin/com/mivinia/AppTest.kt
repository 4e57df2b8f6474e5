/*
 * Checks that one launch builds MainApplication, gives the delegate the MiviNia component with
 * Fabric on, and registers DownloadFileModule.
 */
package com.mivinia

import com.facebook.react.defaults.DefaultReactActivityDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {

  @Test
  fun launchLoadsMiviNiaAndGivesJavaScriptTheDownloadModule() {
    val activity = launchMainActivity()
    assertTrue(activity.application is MainApplication)
    val delegate = activity.reactActivityDelegate as DefaultReactActivityDelegate
    assertEquals("MiviNia", delegate.mainComponentName)
    assertTrue(delegate.fabricEnabled)
    // The lookup goes by the name the module reports, so a renamed module fails this check.
    assertTrue(activity.nativeModule("DownloadFileModule") is DownloadFileModule)
  }
}
