/*
 * Plain data holder with an unread message count, an authed flag, the bound phone and a message.
 */
package com.evrovan.game.user.bean;

public class SurveyBean {

    public int unreadMsgCount;

    public boolean authed;

    /** 绑定的手机号，未绑定时为空 */
    public String bindPhone;

    public String message;
}
