/*
 * Stand-in for the support RenderScript Element: only the 8-bit RGBA kind is used, so it carries
 * nothing.
 */
package android.support.v8.renderscript;

public class Element {

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
