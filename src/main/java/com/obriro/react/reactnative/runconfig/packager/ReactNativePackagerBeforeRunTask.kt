/*
 * Before-run task type identified by ID, carrying no state of its own.
 */
package com.obriro.react.reactnative.runconfig.packager

import com.intellij.execution.BeforeRunTask

class ReactNativePackagerBeforeRunTask : BeforeRunTask<ReactNativePackagerBeforeRunTask>(ID)
