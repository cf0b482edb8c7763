// IDE API stand-in.
package com.intellij.execution;

import com.intellij.openapi.util.Key;

public abstract class BeforeRunTask<T extends BeforeRunTask<?>> {
    private final Key<T> providerId;
    private boolean enabled;

    protected BeforeRunTask(Key<T> providerId) { this.providerId = providerId; }
    public final Key<T> getProviderId() { return providerId; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
