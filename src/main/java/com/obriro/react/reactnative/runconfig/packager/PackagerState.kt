/*
 * Holds a packager's process handler, an already-started flag and a readiness future.
 */
package com.obriro.react.reactnative.runconfig.packager

import com.intellij.execution.process.ProcessHandler

import java.util.concurrent.CompletableFuture

data class PackagerState(
    val process: ProcessHandler,
    val alreadyStarted: Boolean,
    val ready: CompletableFuture<Unit>,
)
