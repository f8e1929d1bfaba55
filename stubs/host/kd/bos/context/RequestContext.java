// Stand-in for the BOS host class kd.bos.context.RequestContext.
package kd.bos.context;

import kd.ebg.egf.common.context.RequestContextUtils;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    /**
     * One shared instance serves every thread in this stub, unlike the host class, which hands
     * back the context of the current request's thread.
     */
    public static RequestContext get() {
        return CURRENT;
    }

    public String getTenantId() {
        return RequestContextUtils.getSetting("tenantId");
    }
}
