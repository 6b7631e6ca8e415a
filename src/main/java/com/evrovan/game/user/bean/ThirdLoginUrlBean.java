/*
 * Response data carrying the third-party login page url, which LoginHelper opens.
 */
package com.evrovan.game.user.bean;

public class ThirdLoginUrlBean {

    /** 第三方登录页地址，页面关闭后也从这里取sgid */
    public String url;
}
