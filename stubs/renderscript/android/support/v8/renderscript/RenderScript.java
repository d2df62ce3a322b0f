/*
 * Stand-in for the support RenderScript context (an SDK-only renderer with native code, on no
 * registry). It holds nothing: the blur in ScriptIntrinsicBlur runs in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Releases nothing; the library frees its native context.
     */
    public void destroy() {
    }
}
