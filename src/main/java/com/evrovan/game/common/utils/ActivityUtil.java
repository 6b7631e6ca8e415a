/*
 * Guard for APIs that need an Activity. A null context fails the instanceof test and throws too.
 */
package com.evrovan.game.common.utils;

import android.app.Activity;
import android.content.Context;

import com.evrovan.game.common.exception.InvalidParameterException;

public class ActivityUtil {
    public static void checkActivityContext(Context context) {
        if (!(context instanceof Activity)) {
            throw new InvalidParameterException("Context must be activity");
        }
    }
}
