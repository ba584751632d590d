/*
 * Binds the birthday EditText of a UserInfoActivity: inject looks the view up by id and assigns
 * it, failing through the finder if it is absent; reset clears that reference.
 */
package com.yy.vip.app.photo.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.yy.vip.app.photo.R;

public class UserInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.yy.vip.app.photo.activity.UserInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_edittext_birthday, "field 'etBirthday'");
    target.etBirthday = (EditText) view;
  }

  public static void reset(com.yy.vip.app.photo.activity.UserInfoActivity target) {
    target.etBirthday = null;
  }
}
