@file:JvmName("ReactNativePackagerBeforeRunTaskProviderKt")

package com.obriro.react.reactnative.runconfig.packager

import com.intellij.openapi.util.Key

/**
 * Typed key identifying this before-run task. getId returns it.
 */
val ID = Key.create<ReactNativePackagerBeforeRunTask>("ReactNativePackager")
