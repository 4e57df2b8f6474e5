// Stand-in for React Native's bridge, which can't run here: modules, promises and maps that
// JavaScript would see.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

/** Marks a method that JavaScript may call. */
@Target(AnnotationTarget.FUNCTION) annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}

/** The context of a started host; it holds the native modules by the names they give. */
class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  private val nativeModules = mutableMapOf<String, NativeModule>()

  fun addNativeModule(module: NativeModule) {
    nativeModules[module.getName()] = module
  }

  fun getNativeModule(name: String): NativeModule? = nativeModules[name]
}

class WritableMap : LinkedHashMap<String, Any?>() {
  fun putString(key: String, value: String?) {
    put(key, value)
  }
}

object Arguments {
  @JvmStatic fun createMap() = WritableMap()
}
