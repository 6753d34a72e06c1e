/*
 * Binds the loading layout's two dot views to fields. inflate builds the layout and passes its
 * root to bind, which finds dot_a and then dot_b. It returns a binding only when both are present
 * and otherwise throws with the missing view's name.
 */
package kr.co.tf.starwars.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.tf.starwars.R;

/**
 * View binding for {@code layout_loading.xml}.
 */
public final class LayoutLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View dotA;

  @NonNull
  public final View dotB;

  private LayoutLoadingBinding(@NonNull FrameLayout rootView, @NonNull View dotA, @NonNull View dotB) {
    this.rootView = rootView;
    this.dotA = dotA;
    this.dotB = dotB;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadingBinding bind(@NonNull View rootView) {
    int id;
    // The first dot that cannot be found breaks out of this block, leaving id set to that dot, so
    // the code after the block reports it.
    missingId: {
      id = R.id.dot_a;
      View dotA = ViewBindings.findChildViewById(rootView, id);
      if (dotA == null) {
        break missingId;
      }

      id = R.id.dot_b;
      View dotB = ViewBindings.findChildViewById(rootView, id);
      if (dotB == null) {
        break missingId;
      }

      // This line is reached only with both dots found; the cast requires the layout's root to be
      // a FrameLayout.
      return new LayoutLoadingBinding((FrameLayout) rootView, dotA, dotB);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
