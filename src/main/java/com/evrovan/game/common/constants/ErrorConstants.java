/*
 * Maps an error code to message text. 10003 gives the unsupported-login text; any other code gives
 * the unknown-error text.
 */
package com.evrovan.game.common.constants;

public class ErrorConstants {
    public static String getErrorMsg(int code) {
        switch (code) {
            case 10003:
                return "不支持的登录方式";
            default:
                return "未知错误";
        }
    }
}
