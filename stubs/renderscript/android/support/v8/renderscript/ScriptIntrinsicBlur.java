/*
 * Stand-in for the support RenderScript blur script: forEach writes a box blur of the set radius
 * of the input's pixels into the output, one horizontal and one vertical pass, each channel apart.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius is taken here; the library throws outside the range (0, 25].
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation out) {
        int r = Math.round(radius);
        int[] pass = new int[input.pixels.length];
        blur(input.pixels, pass, input.width, input.height, 1, input.width, r);
        blur(pass, out.pixels, input.height, input.width, input.width, 1, r);
    }

    /** Averages each pixel with its r neighbours on each side along one direction. */
    private static void blur(int[] src, int[] dst, int length, int lines, int step, int lineStep, int r) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int j = Math.max(0, i - r); j <= Math.min(length - 1, i + r); j++) {
                    int c = src[start + j * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    n++;
                }
                dst[start + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
    }
}
