/*
 * Binds the Melon chat client to the single fixed Cayir room.
 */
package com.obvevo.interracialdatingsite;

import android.content.*;

public class CayirClientWrapper extends MelonClientWrapper {

    public CayirClientWrapper(Context context) {
        super(context, SimpleConstants.CAYIR_ROOM);
    }
}
