/* Stand-in for Fabric (no Fabric service here): with() keeps the context and the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * The first call sets Fabric up; later calls return that same instance, as the SDK does.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), new ArrayList<Kit>(Arrays.asList(kits)));
        }
        return singleton;
    }
}
