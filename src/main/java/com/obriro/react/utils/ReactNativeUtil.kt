package com.obriro.react.utils

import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.interpreter.NodeJsInterpreter
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField
import com.obriro.react.ReactConst
import com.obriro.react.node.ReactPackageDescriptor
import com.obriro.react.node.ui.ReactNodePackageField
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import java.io.File

/**
 * Utilities for React Native.
 */
object ReactNativeUtil {

    /**
     * Creates a field for choosing a React Native package.
     */
    @JvmStatic
    fun createReactNativePackageField(nodeJsInterpreterField: NodeJsInterpreterField): ReactNodePackageField {
        // These names must match those handled in reactNativePackageToNodeArgument, or the chosen
        // package runs as its bare path.
        val descriptor = ReactPackageDescriptor(listOf(
            ReactConst.REACT_NATIVE_CLI_PACKAGE,
            ReactConst.REACT_NATIVE_PACKAGE
        ))
        return ReactNodePackageField(descriptor, nodeJsInterpreterField)
    }

    /**
     * Converts react native package to the first node argument.
     */
    @JvmStatic
    fun reactNativePackageToNodeArgument(reactNativePackage: NodePackage): String {
        val path = reactNativePackage.systemDependentPath
        val packageName = getPackageName(reactNativePackage)
        return when {
            // Each known package has its own entry script. Any other name passes the bare path
            // through unchanged.
            packageName == ReactConst.REACT_NATIVE_PACKAGE -> "$path/cli.js"
            packageName == ReactConst.REACT_NATIVE_CLI_PACKAGE -> "$path/build/bin.js"
            else -> path
        }
    }

    /**
     * Gets package name from the package reference, e.g. "react-native".
     */
    @JvmStatic
    fun getPackageName(reactNativePackage: NodePackage): String {
        val path = reactNativePackage.systemDependentPath
        val ind = path.lastIndexOf(File.separatorChar)
        return if (ind >= 0) {
            // Scoped packages span two path segments. For example,
            // ".../node_modules/@react-native-community/cli" gives "@react-native-community/cli",
            // with separators turned into '/' so it matches the names compared above.
            val prev = path.lastIndexOf(File.separatorChar, ind - 1)
            if (prev >= 0 && path[prev + 1] == '@') {
                FileUtil.toSystemIndependentName(path.substring(prev + 1))
            } else {
                path.substring(ind + 1)
            }
        } else {
            path
        }
    }

    /**
     * Finds React Native package for the specified interpreter. May return null if package could not be found.
     */
    @JvmStatic
    fun findReactNativePackage(project: Project, interpreter: NodeJsInterpreter?): NodePackage? {
        return ReactPackageDescriptor(listOf(
            ReactConst.REACT_NATIVE_CLI_PACKAGE,
            ReactConst.REACT_NATIVE_PACKAGE
        )).listPackageRefs(project, interpreter).firstOrNull()?.constantPackage
    }

    /**
     * Finds effective working directory: when workingDirectory isn't empty, returns it. Otherwise return project base
     * dir.
     */
    @JvmStatic
    fun findEffectiveWorkingDirectory(workingDirectory: String?, project: Project): String {
        // If the project has no base path, the result is an empty string.
        return if (!workingDirectory.isNullOrEmpty()) workingDirectory else project.basePath ?: ""
    }

    /**
     * Builds a local http URL for the given host, port and path; path defaults to debugger-ui.
     */
    @JvmStatic
    fun getUrl(host: String?, port: Int, path: String = "debugger-ui"): String {
        val hostname = host ?: ReactConst.DEFAULT_HOST
        return buildString {
            append("http://$hostname:$port")
            if (path.isNotBlank()) {
                if (!path.startsWith("/")) {
                    append("/")
                }
                append(path)
            }
        }
    }
}
