// Stand-in for React Native's ViewManager, which can't run here; no package here has views.
package com.facebook.react.uimanager

abstract class ViewManager
