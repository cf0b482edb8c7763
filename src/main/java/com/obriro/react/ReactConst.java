/*
 * Shared constants for the React wizards: command and package names, the node_modules folder and
 * latest version tag, default dev server host and port, and labels for project categories.
 */
package com.obriro.react;

public final class ReactConst {

    public static final String NODE_PACKAGE = "node";
    public static final String NPM_PACKAGE = "npm";
    public static final String NPX_PACKAGE = "npx";

    public static final String CREATE_REACT_APP = "create-react-app";
    public static final String CREATE_NEXT_APP = "create-next-app";
    public static final String REACT_NATIVE_PACKAGE = "react-native";
    public static final String REACT_NATIVE_CLI_PACKAGE = "@react-native-community/cli";
    public static final String RNC_CLI = "rnc-cli";

    public static final String NODE_MODULES = "node_modules";
    public static final String LATEST_VERSION = "latest";

    public static final String DEFAULT_HOST = "localhost";
    /**
     * Boxed Integer, unlike the int bounds below; 8081 falls inside them.
     */
    public static final Integer DEFAULT_PORT = 8081;
    /**
     * Valid ports span 1024 to 65535 inclusive, with the upper bound written as 0xffff.
     */
    public static final int PORT_MIN_VALUE = 1024;
    public static final int PORT_MAX_VALUE = 0xffff;

    public static final String NODE_JS = "Node.js";
    public static final String JAVA_SCRIPT = "JavaScript";
    public static final String TYPE_SCRIPT = "TypeScript";
    public static final String WEB = "Web";

}
