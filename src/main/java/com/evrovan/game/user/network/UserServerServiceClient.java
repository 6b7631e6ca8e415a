/*
 * Hands out one shared user-service instance, built by the common factory through a holder class
 * the first time getUserService is called.
 */
package com.evrovan.game.user.network;

import com.evrovan.game.common.network.UpateTimeServiceFactory;

public class UserServerServiceClient {
    private static UserServerService createUserService() {
        return UpateTimeServiceFactory.getServerService(UserServerService.class);
    }

    public static UserServerService getUserService() {
        return UserServerServiceHolder.sUserServerService;
    }

    private static final class UserServerServiceHolder {
        private final static UserServerService sUserServerService = createUserService();
    }
}
