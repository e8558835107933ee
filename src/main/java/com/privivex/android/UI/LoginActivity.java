/*
 * Shows the sign-in screen and sends the user to EventActivity once an app token exists. The token
 * can already be saved at start, arrive in a new intent's query, or be handed over through
 * onSuccess. Pressing sign-in does not submit the form fields: it opens the web login page in a
 * custom tab, and falls back to a plain view intent if that fails. The ILoginCallback methods turn
 * results into messages for a Handler on the main thread, which branches on message.what to
 * navigate, show a failure dialog or send a feedback mail. A battery receiver, registered from
 * onStart to onStop, keeps batteryPercent current for those mails.
 */
package com.privivex.android.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.Interface.ILoginCallback;
import com.privivex.android.R;
import com.privivex.android.Service.AppListener;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.utils.Helper;

import org.json.JSONObject;

public class LoginActivity extends Activity implements ILoginCallback {

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private Button mEmailSignInButton;
    private Button mShowHidePasswordButton;
    private TextInputLayout mEmailTextInputLayout;
    private TextView mForgotPassword, tvTermsConditions,mVersion;
    private TextInputLayout mPasswordTextInputLayout;
    private RelativeLayout rlBlurBackground;
    /**
     * The same object as the activity, used wherever a Context is needed, including inside the
     * anonymous listeners.
     */
    private Context mContext = this;
    private BroadcastReceiver mBatInfoReceiver;
    /**
     * Last level stored by BatteryBroadcastReceiver, for example "85%". It stays null until the
     * first broadcast arrives and is passed as-is to feedback mails.
     */
    private String batteryPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved token means the user is already signed in. CLEAR_TASK together with NEW_TASK
        // removes every activity in the task, so Back cannot return to this screen.
        if (AppSettings.getToken(mContext) != null) {
            Intent intent = new Intent(mContext, EventActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }


        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawable(null);
        SingleEntryApplication.setScreenLog(this, AppConstant.ANALYTICS_SCREEN_LOGIN);
        // Set up the login form.
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mShowHidePasswordButton = findViewById(R.id.show_hide_password_button);
        mEmailTextInputLayout = findViewById(R.id.email_textInputLayout);
        mForgotPassword = findViewById(R.id.forgot_password_sign_in_textview);
        mPasswordTextInputLayout = findViewById(R.id.password_textInputLayout);
        tvTermsConditions = findViewById(R.id.tv_terms_conditions);
        mVersion = findViewById(R.id.version_sign_in_textview);
        rlBlurBackground = findViewById(R.id.rl_blur_background);
        // Made focusable and clickable so that, while visible, it consumes taps that land on it.
        // It starts hidden, and every handler branch hides it again.
        rlBlurBackground.setFocusable(true);
        rlBlurBackground.setClickable(true);

        // Lets links in the terms text respond to taps. A failure here is only reported to
        // Crashlytics, so the screen still opens.
        try {
            tvTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        rlBlurBackground.setVisibility(View.GONE);

        // The field starts masked, as text class plus password variation. The show/hide toggle
        // switches away from this type and back to it.
        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // In test runs the toggle gets no listener, so tapping it does nothing.
        if (!AppConstant.isTestRun) {
            mShowHidePasswordButton.setOnClickListener(onClickListener);
        }

        mEmailSignInButton.setOnClickListener(onClickListener);
        mForgotPassword.setOnClickListener(onClickListener);

        // Sends the feedback mail with an empty string and the last battery reading, which may
        // still be null if no broadcast has arrived yet.
        findViewById(R.id.give_feedback_sign_in_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtilities.sendFeedbackMail(mContext, "", batteryPercent);
            }
        });

        // The label reads "<version text>: <versionName>". If the package info cannot be read, the
        // label keeps its layout text.
        try {
            String packageName = mContext.getPackageName();
            String versionName = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
            mVersion.setText( mContext.getString(R.string.version_text) + ": " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // IME_NULL is the action id for the Enter key, so Enter in the password field acts like
        // the sign-in button. Returning false lets default handling continue.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_NULL) {
                    mEmailSignInButton.performClick();
                }
                return false;
            }
        });

        // When this flag is set, the form is prefilled with fixed values.
        if (AppConstant.useHardCodded) {
            mEmailView.setText("demo.user@ticketdesk.example");
            mPasswordView.setText("YOUR_PASSWORD");
        }


        // Any edit clears the error shown under the email field.
        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEmailTextInputLayout.setErrorEnabled(false);
                mEmailTextInputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Any edit clears the error shown under the password field.
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordTextInputLayout.setErrorEnabled(false);
                mPasswordTextInputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The receiver is created here but registered only in onStart, so the first reading comes
        // when the activity starts.
        mBatInfoReceiver = new BatteryBroadcastReceiver();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents without data are ignored; a plain relaunch leaves the screen as it is.
        if (intent.getData() != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    // The query is split on "&", and each part that contains "response=" is
                    // Base64-decoded into JSON. For a query "a=1&response=XYZ", only the second
                    // part is decoded. A missing query, bad Base64 or bad JSON throws into the
                    // catch below, which only logs, so the user stays on this screen.
                    String[] params = data.getQuery().split("&");
                    for (String param :
                            params) {
                        if (param.contains("response=")) {
                            // The response parameter carries Base64-encoded JSON with the account data
                            byte[] decodedString = Base64.decode(param.replace("response=", ""), Base64.DEFAULT);
                            // The decoded bytes are turned into text with the platform default
                            // charset.
                            String accountJson = new String(decodedString);
                            AppUtilities.showLogs("LoginActivity", "----token|");
                            JSONObject obj = new JSONObject(accountJson);
                            // Both keys are optional: a response without app_token still goes on
                            // to EventActivity, on a fresh task.
                            if (obj.has("email_id")) {
                                AppSettings.setEmailID(this, obj.getString("email_id"));
                            }

                            if (obj.has("app_token")) {
                                AppSettings.setToken(this, obj.getString("app_token"));
                            }

                            Intent eventIntent = new Intent(this, EventActivity.class);
                            eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(eventIntent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    AppUtilities.showLogs("LoginActivity", "----token|");
                }
            }
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state at once.
     */
    @Override
    protected void onStart() {
        //register the Battery broadcast receiver for BATTERY_CHANGED action
        registerReceiver(mBatInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        super.onStart();
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // That case is caught and the field is set to null, so later onStop calls skip the
        // unregister.
        try {
            if (mBatInfoReceiver != null) {
                //unregister the Battery broadcast receiver for BATTERY_CHANGED action
                unregisterReceiver(mBatInfoReceiver);
            }
        } catch (Exception e) {
            Log.i("", "broadcastReceiver is already unregistered");
            mBatInfoReceiver = null;
        }

        super.onStop();
    }


    /**
     * Class to implement broadcast receiver to get the Battery information
     **/
    private class BatteryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            // Stores the raw EXTRA_LEVEL value with "%" added, or 0 when the extra is missing. For
            // example, 85 becomes "85%".
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryPercent = String.valueOf(level) + "%";
        }
    }

    /**
     * Builder for the most recent custom tab opened from the sign-in button; onDestroy clears it.
     */
    private CustomTabsIntent.Builder customIntent = null;

    /**
     * Pins the tab to one browser package. If launching throws, for example when that package is
     * not installed, the same URI goes out as a plain ACTION_VIEW intent. The method is static, so
     * callers pass in the activity that launches the intent.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        try {
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(activity, uri);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * One listener is shared by the sign-in, show/hide and forgot-password views, and it
     * dispatches on which view was tapped. Sign-in opens the web login page in a custom tab with a
     * primary_dark toolbar; the typed credentials are not used here.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mEmailSignInButton) {
                customIntent = new CustomTabsIntent.Builder();
                customIntent.setToolbarColor(ContextCompat.getColor(LoginActivity.this, R.color.primary_dark));
                openCustomTab(LoginActivity.this,customIntent.build(),Uri.parse("https://boxoffice.ticketdesk.example/ticketing/login?from_presenter_app=true&app_token=YOUR_APP_TOKEN"));
            } else if (view == mShowHidePasswordButton) {
                AppUtilities.showLogs("LoginActivity", "-------mShowHidePasswordButton.getText()|" + mShowHidePasswordButton.getText());
                // The button label is set with a leading space, so it is trimmed and compared
                // case-insensitively with the show string. After the input type changes, the
                // cursor is moved back to the end of the text.
                if (mShowHidePasswordButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.show_password_text))) {
                    mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowHidePasswordButton.setText(" " + getString(R.string.hide_password_text));
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    SingleEntryApplication.setEventLog("show_password", "status", "shown");
                } else {
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowHidePasswordButton.setText(" " + getString(R.string.show_password_text));
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    SingleEntryApplication.setEventLog("show_password", "status", "hidden");
                }
            } else if (view == mForgotPassword) {
                // Forgot-password hands its URI to Helper.openViewAction, passing this activity.
                Helper.openViewAction(LoginActivity.this,Uri.parse("https://boxoffice.ticketdesk.example/ticketing/forgot-password"));
            }
        }
    };

    /**
     * The Handler is built while the activity is constructed on the main thread, so callbacks may
     * post from any thread and this code runs on the main thread. what 1 means success, 2 means
     * invalid credentials, and any other value means some other error, with its text in obj.
     * Returning false also runs the default handleMessage, which is empty.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {

                //scheduling alarm manager
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    WakefulIntentService.scheduleAlarms(new AppListener(), LoginActivity.this.mContext, false);
                }

                SingleEntryApplication.setEventLog("login_success", "email", mEmailView.getText().toString());
                // Saves the email typed into the form, not one that came from a server response.
                AppSettings.setEmailID(mContext, mEmailView.getText().toString());

                rlBlurBackground.setVisibility(View.GONE);

                Intent intent = new Intent(mContext, EventActivity.class);
                // Unlike the other paths to EventActivity, no task flags are added here; finish()
                // removes this screen from the back stack.
                startActivity(intent);
                finish();
            } else if (message.what == 2) {
                rlBlurBackground.setVisibility(View.GONE);
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                // The dialog is not cancelable, so it closes only through OK, which also clears
                // the password field.
                alertDialogBuilder.setTitle("Sign In Failed").setMessage("Invalid Credentials. Please try again").setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //reset password field
                                mPasswordView.setText("");
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();

                // Dialog buttons exist only after show(), so the brand color is applied after it.
                Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.brand));

                SingleEntryApplication.setEventLog("login_fail", "email", mEmailView.getText().toString());

            } else {
                rlBlurBackground.setVisibility(View.GONE);
                Toast.makeText(mContext, " " + mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                // Waits 100 ms on the main thread after the toast, then opens the feedback mail
                // with the error text from obj.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppUtilities.sendFeedbackMail(mContext, (String) message.obj, batteryPercent);
            }
            return false;
        }
    });

    /**
     * Maps the two kinds of failure to what 2 and what 3; only what 3 uses obj. Posting through
     * the handler moves the UI work to the main thread, whatever thread calls this.
     */
    @Override
    public void onError(String errorMessage, boolean isInvalidCredential) {
        if (isInvalidCredential) {
            Message message = new Message();
            message.obj = errorMessage;
            message.what = 2;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.obj = errorMessage;
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * The result is saved as the token before what 1 is queued, so it is already stored when the
     * handler navigates.
     */
    @Override
    public void onSuccess(String result) {
        AppSettings.setToken(mContext, result);

        handler.sendEmptyMessage(1);
    }
    /**
     * Drops the reference to the custom tab builder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customIntent != null) {
            customIntent = null;
        }
    }

}
