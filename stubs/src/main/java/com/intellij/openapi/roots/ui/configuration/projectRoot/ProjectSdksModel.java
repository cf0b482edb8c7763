// IDE API stand-in.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.*;

public class ProjectSdksModel {
    private Sdk[] sdks = new Sdk[0];

    /**
     * Holds the table's own Sdk objects, where the IDE model keeps editable copies of them.
     */
    public void reset(Project project) { sdks = ProjectJdkTable.getInstance().getAllJdks(); }

    public Sdk[] getSdks() { return sdks.clone(); }
}
