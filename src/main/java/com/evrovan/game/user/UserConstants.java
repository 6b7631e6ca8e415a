/*
 * Shared user-module values: a mutable static login flag and a server code.
 */
package com.evrovan.game.user;

public class UserConstants {

    /** 上次登录是否为第三方账号 */
    public static boolean lastLoginIsThird = false;

    /** 服务器要求输入图形验证码时的返回码 */
    public static final int CODE_NEED_CAPTCHA = 10010;
}
