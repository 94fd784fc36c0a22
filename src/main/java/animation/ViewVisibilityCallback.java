package animation;

import android.view.View;

/** Callback to be informed when the visibility of a view changes. */
public interface ViewVisibilityCallback<T extends View> {
  /** Called when the view is hidden. */
  void onViewHidden(T view);

  /** Called when the view is shown. */
  void onViewShown(T view);
}
