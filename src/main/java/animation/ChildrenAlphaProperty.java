/*
 * Lets animators fade all children of a ViewGroup as one Float property, storing the last value in
 * a view tag so get can read it back.
 */
package animation;

import android.util.Property;
import android.view.ViewGroup;

/** Generalizes setting the alpha of all children of a {@link ViewGroup}. */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

  public static final Property<ViewGroup, Float> CHILDREN_ALPHA =
      new ChildrenAlphaProperty("childrenAlpha");

  public ChildrenAlphaProperty(String name) {
    super(Float.class, name);
  }

  @Override
  public Float get(ViewGroup object) {
    Float tag = (Float) object.getTag(com.google.android.material.R.id.mtrl_internal_children_alpha_tag);
    // An unset tag means no value was applied yet, so full opacity 1 is reported.
    return tag != null ? tag : 1f;
  }

  @Override
  public void set(ViewGroup object, Float value) {
    float alpha = value;

    object.setTag(com.google.android.material.R.id.mtrl_internal_children_alpha_tag, alpha);
    // Only children attached at this moment are changed; views added later keep their own alpha.
    int childCount = object.getChildCount();
    for (int i = 0; i < childCount; i++) {
      object.getChildAt(i).setAlpha(alpha);
    }
  }
}
