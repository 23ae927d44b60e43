// Stand-in for the React Native image-picker library's package class, under the name the app calls
// (the library is not served). The app registers it twice, with kind 1 and kind 0 (two packages merged
// into one class); neither picker module is available, so both kinds register no native modules and no
// view managers.
package com.imagepicker

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class c_2(val kind: Int) : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
