// IDE API stand-in.
package com.intellij.util;

import com.intellij.openapi.application.AccessToken;

public final class SlowOperations {
    public static AccessToken knownIssue(String ticket) { return AccessToken.EMPTY_ACCESS_TOKEN; }
}
