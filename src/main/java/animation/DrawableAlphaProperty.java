/*
 * Supplies an Integer alpha property for Drawables that animators can read and write on any API
 * level; below KitKat, where Drawable.getAlpha is unavailable, set records each value in a weak
 * map that get reads back.
 */
package animation;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

/** Drawable alpha property that also keeps track of the alpha on pre Kit Kat devices. */
public class DrawableAlphaProperty extends Property<Drawable, Integer> {

  public static final Property<Drawable, Integer> DRAWABLE_ALPHA = new DrawableAlphaProperty();

  /**
   * Weak keys let tracked drawables be collected; a drawable never set reads as 0xFF, fully
   * opaque.
   */
  public final WeakHashMap<Drawable, Integer> alphaMap = new WeakHashMap<>();

  public DrawableAlphaProperty() {
    super(Integer.class, "drawableAlphaCompat");
  }

  @Override
  public Integer get(Drawable d) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return d.getAlpha();
    }
    return alphaMap.containsKey(d) ? alphaMap.get(d) : 0xFF;
  }

  @Override
  public void set(Drawable d, Integer alpha) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      alphaMap.put(d, alpha);
    }
    d.setAlpha(alpha);
  }
}
