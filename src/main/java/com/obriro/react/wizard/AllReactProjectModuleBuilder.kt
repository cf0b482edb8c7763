package com.obriro.react.wizard

import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

/**
 * Generates new React projects using interactive wizard.
 */
class AllReactProjectModuleBuilder : GeneratorNewProjectWizardBuilderAdapter(AllReactProjectWizard()) {

    /**
     * This value is used to sort the items in the generator list.
     */
    override fun getWeight() = 1630
}
