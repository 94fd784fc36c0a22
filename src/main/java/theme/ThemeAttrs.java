package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeAttrs {

  public static final int[] THEME_ATTRS =
      new int[] {android.R.attr.theme, R.attr.theme};
  public static final int[] STYLE_ATTRS = new int[] {R.attr.materialThemeOverlay};

  /**
   * Returns 0 when neither attribute resolves.
   */
  public static int getThemeAttrResId(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
    int theme = a.getResourceId(0, 0);
    int colorTheme = a.getResourceId(1, 0);
    // Each TypedArray is recycled once its values are read, because the framework pools them.
    a.recycle();
    // android:theme wins. The second attribute is used only when android:theme is absent.
    return theme == 0 ? colorTheme : theme;
  }

  public static int getStyleAttrResId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray a = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
    int style = a.getResourceId(0, 0);
    a.recycle();
    // A result of 0 means no style was found through attrs, defStyleAttr or defStyleRes.
    return style;
  }

  /**
   * Wraps the given context with the style resolved from attribute {@link R.attr#materialThemeOverlay}, and applies the
   * theme from {@link android.R.attr#theme android:theme} or {@link R.attr#theme} on top of it.
   *
   * @param context The original context that will be wrapped.
   * @param attrs The attribute set to resolve the attributes from.
   * @param defStyleAttr The default style attribute.
   * @param defStyleRes The default style resource.
   * @return A {@link ContextThemeWrapper} wrapping the context, or the original context if no style is set or the
   *     style is already the current one.
   */
  public static Context wrapWithStyle(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    int style = getStyleAttrResId(context, attrs, defStyleAttr, defStyleRes);
    // This avoids wrapping again when the context already carries the same style.
    boolean isCurrentStyle = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == style;

    // Return original context if the style is not set or already the current one.
    if (style == 0 || isCurrentStyle) {
      return context;
    }

    // The theme is applied after wrapping and with force set to true, so its values override those
    // that come from the style.
    Context wrappedContext = new ContextThemeWrapper(context, style);

    // Apply the default theme if present.
    int defaultTheme = getThemeAttrResId(context, attrs);
    if (defaultTheme != 0) {
      wrappedContext.getTheme().applyStyle(defaultTheme, true);
    }
    return wrappedContext;
  }
}
