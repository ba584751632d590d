/*
 * Copies view references from the inflated notification layout into the twelve annotated fields of
 * a NotificationActivity, and clears them again. inject looks up each view by its resource id and
 * casts it to the field's type. reset sets the same fields back to null, so the two methods must
 * cover the same fields to stay paired.
 */
package com.yy.vip.app.photo.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yy.vip.app.photo.R;

public class NotificationActivity$$ViewInjector {
  /**
   * Reached through ButterKnife.inject(this) in the activity's onCreate, after setContentView,
   * with the activity itself as source. findRequiredView fails rather than returning null when an
   * id is absent from the layout, and the quoted text names the field in that failure.
   */
  public static void inject(ButterKnife.Finder finder, final NotificationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_check, "field 'notificationCheck'");
    target.notificationCheck = (SwitchCompat) view;
    view = finder.findRequiredView(source, R.id.notification_voice_check, "field 'notificationVoiceVoiceCheck'");
    target.notificationVoiceVoiceCheck = (SwitchCompat) view;
    view = finder.findRequiredView(source, R.id.notification_vibrate_check, "field 'notificationVibrateVibrateCheck'");
    target.notificationVibrateVibrateCheck = (SwitchCompat) view;
    view = finder.findRequiredView(source, R.id.notification_voice_container, "field 'voiceContainer'");
    target.voiceContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.notification_vibrate_container, "field 'vibrateContainer'");
    target.vibrateContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.silent_container, "field 'silentContainer'");
    target.silentContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.silent_check, "field 'silentCheck'");
    target.silentCheck = (SwitchCompat) view;
    view = finder.findRequiredView(source, R.id.silent_time_container, "field 'silentTimeContainer'");
    target.silentTimeContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.start_time, "field 'startTime'");
    target.startTime = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
    target.endTime = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.start_time_text, "field 'startTimeText'");
    target.startTimeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.end_time_text, "field 'endTimeText'");
    target.endTimeText = (TextView) view;
  }

  /**
   * Drops every reference that inject set, so the target has no view fields until inject runs
   * again.
   */
  public static void reset(NotificationActivity target) {
    target.notificationCheck = null;
    target.notificationVoiceVoiceCheck = null;
    target.notificationVibrateVibrateCheck = null;
    target.voiceContainer = null;
    target.vibrateContainer = null;
    target.silentContainer = null;
    target.silentCheck = null;
    target.silentTimeContainer = null;
    target.startTime = null;
    target.endTime = null;
    target.startTimeText = null;
    target.endTimeText = null;
  }
}
