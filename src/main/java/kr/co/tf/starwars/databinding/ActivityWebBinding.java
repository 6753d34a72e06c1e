/*
 * Binds the web screen's views to typed fields. inflate builds the layout's view tree and passes
 * its root to bind. bind looks up each required child by id, then either returns a binding that
 * holds them all or throws. Callers take the root from getRoot and use the public fields directly,
 * so they need no further lookups. The binding keeps no other state.
 */
package kr.co.tf.starwars.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.tf.starwars.R;

/**
 * View binding for {@code activity_web.xml}.
 */
public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnHome;

  @NonNull
  public final FrameLayout childView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final WebView webView;

  private ActivityWebBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnHome, @NonNull FrameLayout childView, @NonNull ProgressBar progressBar, @NonNull SwipeRefreshLayout swipeLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.childView = childView;
    this.progressBar = progressBar;
    this.swipeLayout = swipeLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false, so the parent only supplies layout params;
    // the addView below attaches it, and that needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that finds nothing breaks out of this block with id still holding that view's id,
    // so the code after the block can name which view is missing.
    missingId: {
      id = R.id.btn_home;
      ImageView btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.child_view;
      FrameLayout childView = ViewBindings.findChildViewById(rootView, id);
      if (childView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // This line is reached only when all five children exist; the cast requires the layout's
      // root to be a FrameLayout.
      return new ActivityWebBinding((FrameLayout) rootView, btnHome, childView, progressBar, swipeLayout, webView);
    }
    // getResourceName turns the id into its full resource name, e.g. one ending in id/web_view, so
    // the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
