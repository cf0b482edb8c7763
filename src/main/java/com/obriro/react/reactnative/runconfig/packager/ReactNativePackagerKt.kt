@file:JvmName("ReactNativePackagerKt")

package com.obriro.react.reactnative.runconfig.packager

import com.obriro.react.reactnative.runconfig.runner.ProcessRunnerFactory
import com.intellij.openapi.util.Key

/**
 * Typed key for storing or fetching a ProcessRunnerFactory as user data.
 */
val PROCESS_RUNNER_FACTORY = Key.create<ProcessRunnerFactory>("process.runner.factory")
