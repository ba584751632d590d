/*
 * Lets a user reset a forgotten password by phone number in two steps. The get-code button
 * validates the number, requests a verification code from the server and starts a one-second Timer
 * countdown that keeps the button disabled until it ends; the returned code and the number it was
 * sent to are kept in fields. The finish menu item then runs resetPassword, which checks the
 * inputs against those stored values and posts the MD5-hashed passwords. The Timer thread makes
 * every view change through mainHandler, and the timer is cancelled whenever the screen closes.
 */
package com.yy.vip.app.photo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.yy.androidlib.util.apache.MD5FileUtil;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.WidgetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends CustomeTitleActionBarActivity {

    private FloatLabelEditText codeValue;
    private FloatLabelEditText mobileText;
    private FloatLabelEditText passwordText;
    private FloatLabelEditText confirmPasswordText;

    /**
     * Code returned by the getCode request; resetPassword compares the typed code against it and
     * sends it as validCode.
     */
    private String currentCode;
    private Timer timer = null;
    /**
     * Seconds left in the resend countdown; -1 means no countdown is running, which the get-code
     * button requires before it does anything. It is written by the Timer thread and read on the
     * UI thread.
     */
    private int leftTimes = -1;
    /**
     * Created on the UI thread, so work posted to it runs there; the Timer callbacks use it to
     * touch views.
     */
    private Handler mainHandler = new Handler();
    /**
     * Number the current code was sent to; set when a request starts, cleared when it fails, and
     * posted as mobile by resetPassword.
     */
    private String validMobile;
    /**
     * True while the confirm-password field masks its text.
     */
    private boolean isHidden = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        passwordText = (FloatLabelEditText) findViewById(R.id.new_password);
        WidgetUtil.changeHintFontSize(passwordText.getEditText());
        confirmPasswordText = (FloatLabelEditText) findViewById(R.id.confirm_password);
        WidgetUtil.changeHintFontSize(confirmPasswordText.getEditText());
        mobileText = (FloatLabelEditText) findViewById(R.id.mobile_value);
        WidgetUtil.changeHintFontSize(mobileText.getEditText());

        final TextView codeAction = (TextView) findViewById(R.id.get_code);
        codeValue = (FloatLabelEditText) findViewById(R.id.code_value);
        WidgetUtil.changeHintFontSize(codeValue.getEditText());

        ImageButton showPassword = (ImageButton) findViewById(R.id.show_password);
        codeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A countdown is still running, so a new code may not be requested yet.
                if (leftTimes != -1) {
                    return;
                }
                String mobile = mobileText.getText().toString();
                if (mobile == null) {
                    mobile = "";
                } else {
                    mobile = mobile.trim();
                }
                if (!phoneValid(mobile)) {
                    return;
                }

                // Disabled for the whole request so a second tap cannot send another one before
                // leftTimes is set; both failure branches re-enable it.
                codeAction.setEnabled(false);

                // Stops any Timer left from an earlier countdown before a new one is created.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }

                // Recorded before the reply so the number stays tied to this request even if the
                // field is edited meanwhile.
                validMobile = mobile;
                String getCaptchaUrl = "https://api.photoapp.example/service/photo//auth/getCode?check=false&mobile=" + mobile;
                AsyncHttp.get(getCaptchaUrl, new AsyncHttp.Callback() {
                    @Override
                    public void onResult(String url, boolean success, int mStatusCode, String result) {
                        // A failed request or any status other than 200 falls through to the
                        // generic no-code toast.
                        if (success && mStatusCode == 200) {
                            JsonNode rsp = JsonUtil.nativeJsonObjectFromString(result);
                            // The reply carries a boolean result, the code in data on success, and
                            // a message in desc on failure.
                            if (rsp.get("result").asBoolean()) {
                                currentCode = rsp.get("data").asText();
                                // start timer here
                                timer = new Timer();
                                // Trace: the first tick, one second after the reply, makes it 59
                                // and shows 59; the sixtieth tick shows 0, and the sixty-first
                                // drops it to -1, which stops the timer and restores the button
                                // about 61 seconds after the reply.
                                leftTimes = 60;
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs on the Timer's own thread, not the UI thread, hence
                                        // the posts below.
                                        leftTimes -= 1;
                                        if (leftTimes < 0) {
                                            leftTimes = -1;
                                            // Cancelling from inside run stops later ticks; the
                                            // field itself is cleared only by the next request or
                                            // by releaseUserResources.
                                            timer.cancel();
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    codeAction.setText(R.string.get_captcha);
                                                    codeAction.setEnabled(true);
                                                }
                                            });
                                        } else {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    codeAction.setText(String.format("重新获取(%d)", leftTimes));
                                                }
                                            });
                                        }
                                    }
                                }, 1000, 1000);

                            } else {
                                Toast.makeText(ForgetPasswordActivity.this, rsp.get("desc").asText(), Toast.LENGTH_SHORT).show();
                                codeAction.setEnabled(true);
                                // With the number cleared, resetPassword would post no mobile
                                // until a code is sent successfully.
                                validMobile = null;
                            }
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.toast_password_nocode), Toast.LENGTH_SHORT).show();
                            codeAction.setEnabled(true);
                            validMobile = null;
                        }
                    }
                });


            }
        });

        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the confirm-password field between plain and masked text and
                // swaps the icon to match.
                if (isHidden) {
                    isHidden = !isHidden;
                    confirmPasswordText.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ((ImageButton) view).setImageResource(R.drawable.ic_visibility_24dp);
                } else {
                    isHidden = !isHidden;
                    confirmPasswordText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageButton) view).setImageResource(R.drawable.ic_visibility_off_24dp);
                }
            }
        });
    }

    /**
     * Runs three checks in order (empty, not exactly 11 characters, non-digit characters) and
     * shows a toast and a temporary field hint for the first that fails. Example: "1380013800" has
     * 10 characters and fails the length check before the digit check runs. Returns true only when
     * all three pass.
     */
    private boolean phoneValid(String phone_num) {
        boolean ret = false;
        if (phone_num.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_empty), Toast.LENGTH_SHORT).show();
            mobileText.setTempHint(getResources().getString(R.string.phone_num_empty_hint));
        } else if (phone_num.length() != 11) {
            Toast.makeText(this, "手机号码不是11位数字", Toast.LENGTH_SHORT).show();
            mobileText.setTempHint("手机号码不是11位数字");
        } else if (!phone_num.matches("[\\d]+")) {
            Toast.makeText(this, "手机号码含有非数字字符", Toast.LENGTH_SHORT).show();
            mobileText.setTempHint("手机号码含有非数字字符");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Validates, then posts the reset; each failed check shows a toast and returns without a
     * request. Checks run in order: phone number, non-blank code, code equal to currentCode,
     * password equal to its confirmation.
     */
    private void resetPassword() {
        // Unlike the get-code path, the text is not trimmed here, so surrounding spaces fail the
        // length check.
        if (!phoneValid(mobileText.getText().toString())) {
            return;
        }
        String inputCode = codeValue.getEditText().getText().toString();
        if (inputCode == null || inputCode.trim().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.captcha_empty), Toast.LENGTH_LONG).show();
            return;
        }

        // currentCode is null until a code has been received, so any input is rejected before
        // then.
        if (!inputCode.equals(currentCode)) {
            Toast.makeText(this, getResources().getString(R.string.captcha_incorrect), Toast.LENGTH_LONG).show();
            codeValue.setTempHint(getResources().getString(R.string.captcha_incorrect));
            return;
        }

        String password = passwordText.getText().toString();
        String confirmPasswrod = confirmPasswordText.getText().toString();
        if (!password.equals(confirmPasswrod)) {
            Toast.makeText(this, getResources().getString(R.string.password_not_match), Toast.LENGTH_LONG).show();
            return;
        }

        // ProgressDialog.show already displays the dialog; it is dismissed first thing in the
        // callback whatever the outcome.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.password_resetting));
        dialog.show();
        List<FormEntry> postData = new ArrayList<FormEntry>();
        // Sends validMobile, the number the code went to, rather than the text now in the field.
        postData.add(new FormEntry(FormEntry.Type.String, "mobile", validMobile));
        postData.add(new FormEntry(FormEntry.Type.String, "validCode", currentCode));
        // Both passwords are hashed with getMD5String before sending, so the plain text is not put
        // in the form.
        postData.add(new FormEntry(FormEntry.Type.String, "password", MD5FileUtil.getMD5String(password)));
        postData.add(new FormEntry(FormEntry.Type.String, "confirmPassword", MD5FileUtil.getMD5String(confirmPasswrod)));

        AsyncHttp.post("https://api.photoapp.example/service/photo/auth/resetPassword", postData, new AsyncHttp.Callback() {
            @Override
            public void onResult(String url, boolean success, int mStatusCode, String result) {
                dialog.dismiss();
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                    if (jsonNode.get("result").asBoolean()) {
                        // On success the screen closes after 3000 ms so the server's toast below
                        // can be seen; on a false result it stays open.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000);
                    }
                    // Shown for both outcomes, carrying the server's desc text.
                    Toast.makeText(ForgetPasswordActivity.this, jsonNode.get("desc").asText(), 3).show();
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.toast_password_networkerror), 3).show();
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forget_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The finish menu item submits the form; other items go to the superclass.
        if (id == R.id.finish) {
            resetPassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        releaseUserResources();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        releaseUserResources();
        super.onBackPressed();
    }

    /**
     * Cancels and drops the countdown timer if one exists; a second call finds null and does
     * nothing.
     */
    private void releaseUserResources() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
