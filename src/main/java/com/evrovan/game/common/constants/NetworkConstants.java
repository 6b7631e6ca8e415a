/*
 * Holds the server base URL, fixed once when the nested class is first loaded, so the property
 * must be set before that.
 */
package com.evrovan.game.common.constants;

public class NetworkConstants {
    public static class URLs {
        /**
         * Base URL of the SDK's server, ending in "/". The system property "sdk.server.url" points
         * it at another server.
         */
        public static String SERVRT_API_UPDATETIME_URL = System.getProperty("sdk.server.url", "http://localhost:8080/");
    }
}
