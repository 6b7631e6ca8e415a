/*
 * Plain data object that the JSON of an ad or notice is mapped onto.
 */
package com.evrovan.game.common.bean;

/**
 * A notice or ad from the server. pushType 0 shows every time, 1 once a day.
 */
public class AdBean {
    public int pushType;
    public int type;
    public String title;
    public String text;
    public String image;
    public String link;
}
