/*
 * Serializable holder for a single time value kept as text.
 */
package com.evrovan.game.sdk.bean;

import java.io.Serializable;

public class UpdateTimeBean implements Serializable {
    public String time;
}
