/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts nothing and sends nothing; it
 * records the kits of the last with() call, readable through getKits().
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Object> mKits;

    private Fabric(Object[] kits) {
        mKits = Collections.unmodifiableList(Arrays.asList(kits.clone()));
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        sInstance = new Fabric(kits);
        return sInstance;
    }

    /**
     * Test only: the kits Fabric was last started with (empty before any start).
     */
    public static synchronized List<Object> getKits() {
        return sInstance == null ? Collections.emptyList() : sInstance.mKits;
    }
}
