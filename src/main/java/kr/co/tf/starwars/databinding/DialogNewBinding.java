/*
 * Binds the dialog layout's title wrapper, title, content, sub-content, gap view and cancel and
 * confirm buttons to typed fields. Either inflate method builds the view tree and hands its root
 * to bind, and bind resolves every required child by id before it builds the binding. If any child
 * is absent, no binding is returned and a NullPointerException names that view. The binding holds
 * only these view references, and getRoot returns the layout's root.
 */
package kr.co.tf.starwars.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.tf.starwars.R;

/**
 * View binding for {@code dialog_new.xml}.
 */
public final class DialogNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final View gap;

  @NonNull
  public final TextView subContent;

  @NonNull
  public final LinearLayout titleWrap;

  private DialogNewBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull TextView content, @NonNull TextView dialogTitle, @NonNull View gap, @NonNull TextView subContent, @NonNull LinearLayout titleWrap) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.content = content;
    this.dialogTitle = dialogTitle;
    this.gap = gap;
    this.subContent = subContent;
    this.titleWrap = titleWrap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, so the parent only supplies layout params; when
    // attachToParent is true, the following addView attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in a fixed order, and the first one missing breaks out of this block
    // with id left pointing at it, so the error reports exactly that view.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // gap is looked up as a plain View, so any view type with this id satisfies the binding.
      id = R.id.gap;
      View gap = ViewBindings.findChildViewById(rootView, id);
      if (gap == null) {
        break missingId;
      }

      id = R.id.sub_content;
      TextView subContent = ViewBindings.findChildViewById(rootView, id);
      if (subContent == null) {
        break missingId;
      }

      id = R.id.title_wrap;
      LinearLayout titleWrap = ViewBindings.findChildViewById(rootView, id);
      if (titleWrap == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups succeed; the cast requires the dialog
      // layout's root to be a LinearLayout.
      return new DialogNewBinding((LinearLayout) rootView, btnCancel, btnConfirm, content, dialogTitle, gap, subContent, titleWrap);
    }
    // The numeric id is turned into its resource name, e.g. one ending in id/sub_content, so the
    // exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
