/*
 * Blocking screen with back disabled that offers three buttons: open the purchase screen, restart
 * the app, or close this activity. When the purchase screen returns RESULT_OK, it applies the
 * cached pro state through InAppPurchaseHelper.validateAndRemoveAds and then restarts the app.
 */
package com.renretia.apps.footballgeneral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class IncomeExplainActivity extends BaseActivity {

    private RobotoTextView _btnSeeSubscriptionOptions, _btnViewPrivacyAgain, _btnRejectAndExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_income_explain);

            // findAllViews must run first because the setup methods attach click listeners to the
            // fields it fills.
            findAllViews();
            setupSeeSubscriptionOptions();
            setupViewPrivacyAgain();
            setupRejectAndExit();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // Matches the request code passed to startActivityForResult in
                // setupSeeSubscriptionOptions.
                case 12: {
                    if (resultCode == RESULT_OK) {
                        // A new helper is enough here because validateAndRemoveAds reads only the
                        // cached signed record.
                        InAppPurchaseHelper i = new InAppPurchaseHelper(IncomeExplainActivity.this);
                        i.validateAndRemoveAds(IncomeExplainActivity.this);
                        // The restart is started before finish so the new task replaces this
                        // screen.
                        GUIContentHelper.restartApp(this);
                        finish();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Back is ignored, so leaving requires one of the three buttons.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled here
    }

    private void setupSeeSubscriptionOptions() {
        try {
            _btnSeeSubscriptionOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getApplicationContext(), PurchaseActivity.class);
                        startActivityForResult(i, 12);
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void setupViewPrivacyAgain() {
        try {
            final BaseActivity finalThis = this;
            _btnViewPrivacyAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GUIContentHelper.restartApp(finalThis);
                        finish();
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void setupRejectAndExit() {
        try {
            _btnRejectAndExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only this activity is finished.
                        finish();
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void findAllViews() {
        try {
            _btnSeeSubscriptionOptions = (RobotoTextView) findViewById(R.id.btnSeeSubscriptionOptions);
            _btnViewPrivacyAgain = (RobotoTextView) findViewById(R.id.btnViewPrivacyAgain);
            _btnRejectAndExit = (RobotoTextView) findViewById(R.id.btnRejectAndExit);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

}
