/*
 * Gives one shared Retrofit service for the common API. The holder class builds it lazily on the
 * first getCommonServerService call.
 */
package com.evrovan.game.common.network;

public class CommonServerClient {
    private static CommonServerService createCommonServerService() {
        return UpateTimeServiceFactory.getServerService(CommonServerService.class);
    }

    public static CommonServerService getCommonServerService() {
        return CommonServerServiceHolder.sCommonServerService;
    }

    private static final class CommonServerServiceHolder {
        private final static CommonServerService sCommonServerService = createCommonServerService();
    }
}
