/*
 * Carries the npm generator settings plus two React-specific choices, and passes the interpreter
 * reference, package reference and package straight to the parent constructor.
 */
package com.obriro.react.settings

import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.boilerplate.node.NodePackageRef
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.nodejs.settings.NpmGeneratorSettings

class ReactGeneratorSettings(
    nodeJsInterpreterRef: NodeJsInterpreterRef,
    nodePackageRef: NodePackageRef,
    nodePackage: NodePackage
) : NpmGeneratorSettings(nodeJsInterpreterRef, nodePackageRef, nodePackage) {

    /**
     * Null means no component version has been chosen yet.
     */
    var componentVersion: String? = null
    var isTypeScriptSelected = false
}
