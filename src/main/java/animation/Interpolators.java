/*
 * Holds shared interpolator instances for animations and two float helpers: lerp blends between
 * two values, and interpolateClamped maps a value from one range onto another through lerp.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {

  public static final TimeInterpolator LINEAR = new LinearInterpolator();
  public static final TimeInterpolator EASE_IN = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
  public static final TimeInterpolator EASE_OUT = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
  public static final TimeInterpolator EASE_IN_OUT = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
  public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();

  /**
   * Maps a value from the input range [inStop0, inStop1] onto the output range [outStop0,
   * outStop1], clamping values that fall outside the input range.
   */
  public static float interpolateClamped(
      float outStop0, float outStop1, float inStop0, float inStop1, float value) {
    // Precondition: inStop0 is below inStop1, since their difference is the divisor. Example:
    // outputs 0..100, inputs 10..20, value 15 gives lerp(0, 100, 0.5) = 50; value 25 clamps to
    // 100.
    if (value < inStop0) {
      return outStop0;
    }
    if (value > inStop1) {
      return outStop1;
    }
    return lerp(outStop0, outStop1, (value - inStop0) / (inStop1 - inStop0));
  }

  public static float lerp(float start, float stop, float amount) {
    return start + (stop - start) * amount;
  }
}
