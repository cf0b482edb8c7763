// IDE API stand-in.
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
    /** Splits at unquoted whitespace; double quotes group and are dropped ("" is an empty parameter); \" is a quote. */
    public static List<String> parse(String parameterString) {
        List<String> params = new ArrayList<>();
        StringBuilder current = null;
        boolean inQuotes = false;
        for (int i = 0; i < parameterString.length(); i++) {
            char c = parameterString.charAt(i);
            if (Character.isWhitespace(c) && !inQuotes) {
                if (current != null) params.add(current.toString());
                current = null;
                continue;
            }
            if (current == null) current = new StringBuilder();
            if (c == '\\' && parameterString.startsWith("\"", i + 1)) current.append(parameterString.charAt(++i));
            else if (c == '"') inQuotes = !inQuotes;
            else current.append(c);
        }
        if (current != null) params.add(current.toString());
        return params;
    }
}
