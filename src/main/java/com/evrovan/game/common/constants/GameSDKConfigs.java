/*
 * Static, mutable copies of the config that any code can read without the CommonModule instance.
 */
package com.evrovan.game.common.constants;

/**
 * Values of the game's config, filled by CommonModule.init before any request is made.
 */
public class GameSDKConfigs {
    public static int GID;
    public static int sid;
    public static String APP_KEY = "";
    public static String SOURCE_ID = "0";
    public static boolean DEV_MODE;
}
