/*
 * Gathers fixed string constants in one place, so other code refers to each key by its constant
 * name instead of repeating the literal text. Changing a value changes the text every caller
 * passes, so anything matched under the old text is no longer found through that name.
 */
package com.evrovan.game.common.constants;

public class SPConstants {

    public final static String DEVICE_ID = "udid";
    public final static String NEW_GAME_TIME = "new_game_time";
    public static final String NEW_ACTIVITY = "number_of_activities";
    public static final String DISABLE_AUTO_LOGIN = "is_auto_login";
    public final static String KEY_DEVICE_ID_FROM_SERVER = "deviceId_from_server";
    public final static String KEY_SEQ_FROM_SERVER = "seq_from_server";
    public static final String LAST_SDK_INIT_CONFIG = "last_sdk_init_config";

    /**
     * These values are upper case and equal to their own constant names, unlike most values here,
     * so they must be matched with exactly that casing.
     */
    public final static String PHONE_SMS = "PHONE_SMS";
    public final static String PHONE_SMS_ISLOGIN = "phone_sms_islogin";
    public final static String PHONE_SMS_COUNT_DOWN = "PHONE_SMS_COUNT_DOWN";

    //float menu position (x,y)
    public static final String SP_KEY_FLOAT_MENU_POS_X = "float_menu_pos_x";
    public static final String SP_KEY_FLOAT_MENU_POS_Y = "float_menu_pos_y";
    public static final String SP_KEY_NOTICE_SHOW_TIME = "notice_old_time";
    public static final String SP_KEY_FLOATMENU_UPDATE_TIME = "floatmenu_update_time";
    public static final String SP_KEY_SCOIN_COUNT = "scoin_count";

    public static final String SP_KEY_UNREAD_MSG_COUNT = "unread_msg_count";
    /**
     * These two values use camel case rather than underscores.
     */
    public static final String SP_KEY_MESSAGE_CONTENT = "messageContent";
    public static final String SP_KEY_IS_MESSAGE_TITLE = "messageTitle";

    public static final String SP_KEY_INIT_TIME = "init_time";
    public static final String SP_KEY_IS_AUTHED = "is_authed";
    public static final String SP_KEY_IS_BIND_PHONE = "is_bind_phone";

    public static final String ADS_ERROR_EVENT = "ads_error_event";
    public static final String ONCE_READ_SHARE_USER = "once_read_share_user";
}
