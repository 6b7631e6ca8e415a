/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.evrovan.game.user.bean;

public class UserBriefInfoBean {
}
