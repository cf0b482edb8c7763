/*
 * Supplies the JavaScript templates factory with two templates, a ReactProjectGenerator and a
 * ReactNativeProjectGenerator, creating fresh instances on each call to createTemplates.
 */
package com.obriro.react.wizard

import com.obriro.nodejs.templates.JavaScriptProjectTemplatesFactoryBase
import com.obriro.react.reactjs.wizard.ReactProjectGenerator
import com.obriro.react.reactnative.wizard.ReactNativeProjectGenerator
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.platform.ProjectTemplate

class ReactProjectTemplatesFactory : JavaScriptProjectTemplatesFactoryBase() {
    override fun createTemplates(wizardContext: WizardContext): Array<ProjectTemplate> {
        return arrayOf(
            ReactProjectGenerator(),
            ReactNativeProjectGenerator()
        )
    }
}
