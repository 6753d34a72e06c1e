/*
 * Binds the widget setup layout's apply button, radio group and its two radio buttons to typed
 * fields. inflate builds the layout and hands its root to bind. bind resolves each child by id and
 * either returns a binding holding them all or throws with the name of the first missing view.
 * Callers read the choice through radioGroup or the two buttons and attach their handler to
 * btnApply. The binding keeps no state beyond these references.
 */
package kr.co.tf.starwars.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.tf.starwars.R;

/**
 * View binding for {@code widget_conf.xml}: the rank type choice and its apply button.
 */
public final class WidgetConfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnApply;

  @NonNull
  public final RadioButton radioEach;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioStar;

  private WidgetConfBinding(@NonNull LinearLayout rootView, @NonNull Button btnApply,
      @NonNull RadioButton radioEach, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton radioStar) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.radioEach = radioEach;
    this.radioGroup = radioGroup;
    this.radioStar = radioStar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetConfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetConfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, so the parent only supplies layout params; the addView
    // below attaches it when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.widget_conf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetConfBinding bind(@NonNull View rootView) {
    // Lookups run in field order; id names the first view that is absent.
    int id;
    missingId: {
      id = R.id.btn_apply;
      Button btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.radio_each;
      RadioButton radioEach = ViewBindings.findChildViewById(rootView, id);
      if (radioEach == null) {
        break missingId;
      }

      id = R.id.radio_group;
      // The group is checked after radioEach, so a layout lacking both reports radio_each.
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radio_star;
      RadioButton radioStar = ViewBindings.findChildViewById(rootView, id);
      if (radioStar == null) {
        break missingId;
      }

      // This line is reached only when all four views exist; the cast requires the layout's root
      // to be a LinearLayout.
      return new WidgetConfBinding((LinearLayout) rootView, btnApply, radioEach, radioGroup,
          radioStar);
    }
    // The id's resource name, e.g. one ending in id/radio_star, makes the exception message name
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
