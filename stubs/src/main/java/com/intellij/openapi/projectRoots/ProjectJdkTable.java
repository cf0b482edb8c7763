// IDE API stand-in.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.ApplicationManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDKs configured in the IDE: none until the host adds some. */
public class ProjectJdkTable {
    private final List<Sdk> sdks = new CopyOnWriteArrayList<>();

    public static ProjectJdkTable getInstance() {
        return ApplicationManager.getApplication().getService(ProjectJdkTable.class);
    }

    public Sdk[] getAllJdks() { return sdks.toArray(new Sdk[0]); }

    /**
     * Skips IntelliJ's write-action check; there addJdk fails outside a write action.
     */
    public void addJdk(Sdk sdk) { sdks.add(sdk); }

    public Sdk createSdk(String name, SdkTypeId type, String homePath) {
        return new Sdk() {
            @Override
            public String getName() { return name; }

            @Override
            public SdkTypeId getSdkType() { return type; }

            @Override
            public String getHomePath() { return homePath; }
        };
    }
}
