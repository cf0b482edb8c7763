/*
 * Puts the React Native generator into the new-project wizard, offered only when
 * ReactPlatformUtils.verified() is true and the base builder also allows it.
 */
package com.obriro.react.reactnative.wizard

import com.obriro.react.utils.ReactPlatformUtils
import com.obriro.react.wizard.ReactNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class ReactNativeModuleBuilder : GeneratorNewProjectWizardBuilderAdapter(ReactNewProjectWizard(ReactNativeProjectGenerator())) {
    override fun isAvailable(): Boolean = if (ReactPlatformUtils.verified()) super.isAvailable() else false

    override fun getWeight(): Int = 1621
}
