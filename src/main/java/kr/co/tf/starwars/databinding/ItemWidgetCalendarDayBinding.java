/*
 * Gives typed access to a calendar day cell: a FrameLayout root holding a day-number TextView and
 * an event-dot ImageView. The inflate overloads pass the inflated view to bind. bind looks up each
 * child in turn and builds the binding only when both are found. itemRoot and getRoot return the
 * same FrameLayout.
 */
package kr.co.tf.starwars.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.tf.starwars.R;

/**
 * View binding for {@code item_widget_calendar_day.xml}. The root view is also exposed as
 * {@link #itemRoot}.
 */
public final class ItemWidgetCalendarDayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView dotEvent;

  @NonNull
  public final FrameLayout itemRoot;

  @NonNull
  public final TextView txtDay;

  private ItemWidgetCalendarDayBinding(@NonNull FrameLayout rootView, @NonNull ImageView dotEvent,
      @NonNull FrameLayout itemRoot, @NonNull TextView txtDay) {
    this.rootView = rootView;
    this.dotEvent = dotEvent;
    this.itemRoot = itemRoot;
    this.txtDay = txtDay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWidgetCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWidgetCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_widget_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWidgetCalendarDayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Children are checked in the order dot_event, then txt_day. id is updated before each
      // lookup, so the exception reports the first child that is missing.
      id = R.id.dot_event;
      ImageView dotEvent = ViewBindings.findChildViewById(rootView, id);
      if (dotEvent == null) {
        break missingId;
      }

      // The root itself serves as itemRoot. A root that is not a FrameLayout but has a dot_event
      // child therefore throws ClassCastException here rather than the missing-view exception.
      FrameLayout itemRoot = (FrameLayout) rootView;

      id = R.id.txt_day;
      TextView txtDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDay == null) {
        break missingId;
      }

      return new ItemWidgetCalendarDayBinding((FrameLayout) rootView, dotEvent, itemRoot, txtDay);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
