/*
 * Maps each React Native target platform to its display name, CLI subcommand and the flags that
 * subcommand accepts, and supplies the display name through Supplier.
 */
package com.obriro.react.reactnative

import java.util.function.Supplier

enum class ReactNativePlatform(val readableName: String, val commandLineArgument: String, val possibleArguments: List<String>) : Supplier<String> {
    ANDROID("Android", "run-android", listOf("--root",  "--configuration", "--variant", "--main-activity", "--config")),
    IOS("iOS", "run-ios", listOf("--simulator", "--configuration",  "--scheme",  "--project-path", "--device", "--udid", "--config"));

    override fun get(): String {
        return readableName
    }

    companion object {
        @JvmStatic
        fun valueOfReadableName(name: String?): ReactNativePlatform {
            // Matching ignores case, and a null or unknown name yields ANDROID.
            return values().find { it.readableName.equals(name, true) } ?: ANDROID
        }
    }
}
