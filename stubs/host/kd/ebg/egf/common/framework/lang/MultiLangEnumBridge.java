// Stand-in for the EBG host class kd.ebg.egf.common.framework.lang.MultiLangEnumBridge.
package kd.ebg.egf.common.framework.lang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String description;
    private final String resourceKey;
    private final String project;

    public MultiLangEnumBridge(String description, String resourceKey, String project) {
        this.description = description;
        this.resourceKey = resourceKey;
        this.project = project;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resourceKey, project);
    }
}
