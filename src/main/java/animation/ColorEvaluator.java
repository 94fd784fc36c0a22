package animation;

import android.animation.TypeEvaluator;

/** An evaluator that modulates two packed ints by a fraction, and returns a packed int result. */
public class ColorEvaluator implements TypeEvaluator<Integer> {
  public static final ColorEvaluator INSTANCE = new ColorEvaluator();

  public static ColorEvaluator getInstance() {
    return INSTANCE;
  }

  @Override
  public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
    int startInt = startValue;
    // Shifting and then masking with 0xff keeps each channel in 0..255, even when the packed int
    // is negative because alpha sets the sign bit.
    float startA = ((startInt >> 24) & 0xff) / 255f;
    // Color channels are raised to the power 2.2 before mixing and taken back with 1/2.2
    // afterwards. Alpha is mixed without this curve.
    float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255f, 2.2);
    float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255f, 2.2);
    float startB = (float) Math.pow((startInt & 0xff) / 255f, 2.2);

    int endInt = endValue;
    float endA = ((endInt >> 24) & 0xff) / 255f;
    float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255f, 2.2);
    float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255f, 2.2);
    float endB = (float) Math.pow((endInt & 0xff) / 255f, 2.2);

    // linearly interpolate the ARGB values in the 2.2 gamma color space
    float a = startA + fraction * (endA - startA);
    float r = startR + fraction * (endR - startR);
    float g = startG + fraction * (endG - startG);
    float b = startB + fraction * (endB - startB);

    // Halfway between black and white gives 0.5^(1/2.2) * 255 ≈ 186, not 128.
    r = (float) Math.pow(r, 1 / 2.2) * 255f;
    g = (float) Math.pow(g, 1 / 2.2) * 255f;
    b = (float) Math.pow(b, 1 / 2.2) * 255f;

    // round and convert to int
    return Math.round(a * 255) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
  }
}
