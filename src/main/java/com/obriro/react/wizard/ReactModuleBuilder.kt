/*
 * Registers a new-project wizard entry that wraps a ReactProjectGenerator in
 * ReactNewProjectWizard, available only when ReactPlatformUtils.verified() and the base class both
 * allow it.
 */
package com.obriro.react.wizard

import com.obriro.react.reactjs.wizard.ReactProjectGenerator
import com.obriro.react.utils.ReactPlatformUtils
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class ReactModuleBuilder : GeneratorNewProjectWizardBuilderAdapter(
    ReactNewProjectWizard(
        ReactProjectGenerator()
    )
) {

    override fun getWeight(): Int = 1621

    override fun isAvailable(): Boolean = ReactPlatformUtils.verified() && super.isAvailable()
}
