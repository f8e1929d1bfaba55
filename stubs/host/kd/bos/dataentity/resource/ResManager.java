// Stand-in for the BOS host class kd.bos.dataentity.resource.ResManager.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * The text comes back unchanged here and resourceKey and project are ignored, unlike the host
     * class, which looks up a localized string under the key.
     */
    public static String loadKDString(String text, String resourceKey, String project) {
        return text;
    }

    public static String loadKDString(String text, String resourceKey, String project, Object... args) {
        return text;
    }
}
