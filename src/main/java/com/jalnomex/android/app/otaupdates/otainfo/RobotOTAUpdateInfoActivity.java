/*
 * Shows a robot's firmware update notes in a WebView. The Robot comes wrapped under "ROBOT" in the
 * launching intent's extras, and a saved instance state, when present, replaces it;
 * onSaveInstanceState writes it back under the same key. When the robot reports an available
 * firmware, the model's update-info URL has its ":locale" placeholder filled and is loaded, while
 * a model with no URL shows a message and closes the screen. A WebViewClient hides progress when a
 * page finishes, turns mailto links into an email send intent, and keeps every other link inside
 * the same view.
 */
package com.jalnomex.android.app.otaupdates.otainfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.utils.ModelUtils;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.utils.AppStringUtils;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.views.NeatoToolbar;

import org.parceler.Parcels;

public class RobotOTAUpdateInfoActivity extends BaseActivity {
    private NeatoToolbar toolbar;
    private WebView webView;
    private WebViewClient webViewClient;
    public Robot robot;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the BACK key and if so, pop out of the
        // browsing history otherwise close the activity
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            // Returning true consumes the key, so this press only steps back in the page history.
            return true;
        }
        // If it wasn't the BACK key then pass to parent to handle
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Precondition: savedInstanceState is non-null; it reads the same "ROBOT" key that
     * onSaveInstanceState writes.
     */
    private void restoreRobot(Bundle savedInstanceState) {
        robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the key in step with restoreRobot and the "ROBOT" extra read in onCreate.
        savedInstanceState.putParcelable("ROBOT", Parcels.wrap(robot));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_update_info);
        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_robot_update_info));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            robot = Parcels.unwrap(extras.getParcelable("ROBOT"));

        }

        // Runs after the extras are read, so a saved robot wins over the one from the launching
        // intent.
        if (savedInstanceState != null) {
            restoreRobot(savedInstanceState);
        }

        // Precondition: robot has been supplied by the extras or the saved state by now. With no
        // available firmware nothing is loaded and no WebViewClient is installed.
        if (robot.getLatestAvailableFirmware() != null) {
            String locale = AppStringUtils.getLocale();

            String url = ModelUtils.getUpdateInfoUrl(robot.model);
            // A model with no update-info URL ends the screen; the return stops the load and
            // client setup below.
            if (url == null) {
                showMessage(getApplicationContext().getString(R.string.model_non_supported_message));
                finish();
                return;
            }
            // Every ":locale" occurrence is replaced, so a template ending in "/:locale/info" with
            // locale "de" becomes "/de/info".
            url = url.replace(":locale",locale);
            Logger.log("RobotOTAUpdateInfoActivity", "Localized update url = " + url);
            webView.loadUrl(url);
            // The spinner stays up until the client's onPageFinished calls hideProgress.
            showProgress();

            webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideProgress();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if(url.startsWith("mailto:")) {
                        // MailTo splits the link into the to, subject, body and cc fields passed
                        // on to the send intent.
                        MailTo mt = MailTo.parse(url);
                        Intent i = createEmailIntent(RobotOTAUpdateInfoActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Logger.log("RobotOTAUpdateInfoActivity", "No app available to send email");
                        }
                        view.reload();
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }    };
            webView.setWebViewClient(webViewClient);
        }

    }

    /**
     * Builds a send intent for any app that handles "message/rfc822". The address goes in as a
     * single-element array, and so does cc.
     */
    public Intent createEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc still yields a one-element array holding null.
        intent.putExtra(Intent.EXTRA_CC, new String[] {cc});
        intent.setType("message/rfc822");
        return intent;
    }

}
