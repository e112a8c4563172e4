/*
 * Preferenc under a second name; both open the same preferences file.
 */
package com.renvotro.renvotroCamera.internal.ui.utils;

import android.content.Context;

import com.renvotro.renvotroCamera.internal.utils.Preferenc;

public class Preferen extends Preferenc {

    public Preferen(Context context) {
        super(context);
    }
}
