// Stand-in for the player SDK's BuildUtil (com.tencent.qcload.playersdk.util); plug-in's callers only.
package com.tencent.qcload.playersdk.util;

import android.content.Context;

public class BuildUtil {

    /** Id of the resource of the given type ("id", "drawable", ...) and name in the app's package; 0 if absent. */
    public static int getResourceIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
