/*
 * Response data carrying the sgid that LoginHelper passes on to the third-party login approval
 * call.
 */
package com.evrovan.game.user.bean;

public class ThirdSgidBean {

    public String sgid;
}
