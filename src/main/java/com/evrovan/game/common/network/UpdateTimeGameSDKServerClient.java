/*
 * Provides one GameSDKServerService for the update-time server, created through
 * UpateTimeServiceFactory when getGameServerService first runs and returned on every later call,
 * with the nested holder making creation lazy and one-time.
 */
package com.evrovan.game.common.network;

import com.evrovan.game.sdk.network.GameSDKServerService;

public class UpdateTimeGameSDKServerClient {
    private static GameSDKServerService createGameServerService() {
        return UpateTimeServiceFactory.getServerService(GameSDKServerService.class);
    }

    public static GameSDKServerService getGameServerService() {
        return UpdateGameServerServiceHolder.sGameServerService;
    }

    private static final class UpdateGameServerServiceHolder {
        private final static GameSDKServerService sGameServerService = createGameServerService();
    }
}
