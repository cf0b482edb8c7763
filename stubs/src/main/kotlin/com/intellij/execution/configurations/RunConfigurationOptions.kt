// IDE API stand-in.
package com.intellij.execution.configurations

import com.intellij.openapi.components.BaseState

open class RunConfigurationOptions : BaseState()
