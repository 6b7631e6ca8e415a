/*
 * Builds one GameSDKServerService through UpateTimeServiceFactory on the first
 * getGameServerService call. A holder class makes this happen once, under class-init locking.
 */
package com.evrovan.game.sdk.network;

import com.evrovan.game.common.network.UpateTimeServiceFactory;

public class GameSDKServerClient {
    private static GameSDKServerService createGameServerService() {
        return UpateTimeServiceFactory.getServerService(GameSDKServerService.class);
    }

    public static GameSDKServerService getGameServerService() {
        return GameServerServiceHolder.sGameServerService;
    }

    private static final class GameServerServiceHolder {
        private final static GameSDKServerService sGameServerService = createGameServerService();
    }
}
