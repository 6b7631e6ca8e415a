/*
 * Supplies the single Retrofit service for the pay routes, built by UpateTimeServiceFactory and
 * shared by every pay fragment.
 */
package com.evrovan.game.pay.network;

import com.evrovan.game.common.network.UpateTimeServiceFactory;

public class SogouPayServerClient {
    private static SogouPayServerService createPayServerService() {
        return UpateTimeServiceFactory.getServerService(SogouPayServerService.class);
    }

    public static SogouPayServerService getGameServerService() {
        return PayServerServiceHolder.sPayServerService;
    }

    /**
     * The service is created once, on the first getGameServerService call.
     */
    private static final class PayServerServiceHolder {
        /**
         * The JVM initializes this holder once, on first access, so concurrent first callers get
         * the same instance.
         */
        private final static SogouPayServerService sPayServerService = createPayServerService();
    }
}
