/*
 * Gives typed access to the month calendar layout: previous and next buttons, a month title, a
 * GridView of days, an empty-state TextView and an event detail TextView, all under a LinearLayout
 * root. Inflation goes through the three-argument inflate, which hands the view to bind. bind
 * resolves the six children by id in a fixed order and constructs the binding only when every one
 * is present. The root is exposed twice, through getRoot and widgetCalendarMonthRoot, and both are
 * the same object.
 */
package kr.co.tf.starwars.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.tf.starwars.R;

/**
 * View binding for {@code widget_calendar.xml}: next/prev month buttons, month title,
 * calendar grid, {@link #emptyView} and event detail text.
 */
public final class WidgetCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPrev;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final GridView gridCalendar;

  @NonNull
  public final TextView txtEventDetail;

  @NonNull
  public final TextView txtMonthTitle;

  @NonNull
  public final LinearLayout widgetCalendarMonthRoot;

  private WidgetCalendarBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnNext,
      @NonNull ImageView btnPrev, @NonNull TextView emptyView, @NonNull GridView gridCalendar,
      @NonNull TextView txtEventDetail, @NonNull TextView txtMonthTitle,
      @NonNull LinearLayout widgetCalendarMonthRoot) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.emptyView = emptyView;
    this.gridCalendar = gridCalendar;
    this.txtEventDetail = txtEventDetail;
    this.txtMonthTitle = txtMonthTitle;
    this.widgetCalendarMonthRoot = widgetCalendarMonthRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view. With attachToParent true, the view
    // is added to parent once, here, so parent must then be non-null.
    View root = inflater.inflate(R.layout.widget_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalendarBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is btn_next, btn_prev, empty_view, grid_calendar, txt_event_detail,
    // txt_month_title. If, say, btn_prev and grid_calendar are both absent, id holds btn_prev when
    // the block is left, so only that one is reported.
    missingId: {
      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      ImageView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.grid_calendar;
      GridView gridCalendar = ViewBindings.findChildViewById(rootView, id);
      if (gridCalendar == null) {
        break missingId;
      }

      id = R.id.txt_event_detail;
      TextView txtEventDetail = ViewBindings.findChildViewById(rootView, id);
      if (txtEventDetail == null) {
        break missingId;
      }

      id = R.id.txt_month_title;
      TextView txtMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMonthTitle == null) {
        break missingId;
      }

      // This cast yields the same object as rootView. It happens after all child lookups, so a
      // root that is not a LinearLayout and also lacks a child reports the missing id rather than
      // a ClassCastException.
      LinearLayout widgetCalendarMonthRoot = (LinearLayout) rootView;

      return new WidgetCalendarBinding((LinearLayout) rootView, btnNext, btnPrev, emptyView,
          gridCalendar, txtEventDetail, txtMonthTitle, widgetCalendarMonthRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
