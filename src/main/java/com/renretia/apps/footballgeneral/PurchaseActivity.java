/*
 * Runs the subscription screen: connects a Play Billing client, loads the product named by the
 * inAppProductId resource, and fills in the purchase button, price text and restore link. A
 * purchase goes from launchBillingFlow to onPurchasesUpdated, and then handlePurchase acknowledges
 * and verifies it. A restore opens the store's subscription page, and on return onActivityResult
 * queries owned subscriptions and verifies the newest one. A verified result sets Globals.IsPro,
 * refreshes the widget, returns RESULT_OK and closes after three seconds. Both busy helpers share
 * _disableOnBack, which blocks Back and the close button during a flow, and errors show a snackbar
 * whose OK restarts billing.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.snackbar.Snackbar;
import com.renretia.apps.footballgeneral.widget.LiveWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with the billing client as its purchases listener in initBilling, so results of
 * launchBillingFlow come back through onPurchasesUpdated.
 */
public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Tags the store-page launch in setupRestore so that onActivityResult can tell a return from
     * it apart from other results.
     */
    public static final int SUBSCRIPTION_REQUEST_CODE = 20;
    public static final int REQUEST_CODE = 12;
    public static final int RESULT_CODE_FROM_SETTINGS_PURCHASE = 876;
    private LinearLayout _llMain;
    private ProgressBar _progressBarMain;
    private RobotoTextView _tvNotAvailable;
    private RobotoTextView _btnPurchase;
    private RobotoTextView _btnRestore;
    private TextView _tvDescription;
    /**
     * Written by setIsBusyPurchase and setIsBusyRestore, and whichever ran last decides its value.
     * While it is true, Back and the close button do nothing, so the screen cannot be left while a
     * flow is running.
     */
    private boolean _disableOnBack = false;
    /**
     * Created anew by each initBilling call, including the retry from a snackbar, so later calls
     * use the most recent client.
     */
    private BillingClient _billingClient;
    private ProgressBar _progressBarPurchase;
    private ProgressBar _progressBarRestore;

    /**
     * Order matters here. The theme is applied before the layout is inflated, and the views are
     * looked up before initBilling, because initBilling shows and hides them at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_purchase);
            // requireNonNull throws when the theme has no action bar. The catch below then logs
            // it, and every later setup step is skipped.
            Objects.requireNonNull(getSupportActionBar()).hide();
            findAllViews();
            setupButtonClose();
            initBilling();
            setupButtonSubscriptions();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (!_disableOnBack) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Receives the result of launchBillingFlow. On OK it picks the purchase with the latest
     * purchase time among those that list the subscription id and are in the PURCHASED state. With
     * matching times 100 and 250 it keeps 250, and on a tie the first one seen stays because the
     * test is strict. A user cancel only re-enables the buttons, and any other code also shows the
     * retry snackbar.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                Purchase list = null;
                // find latest purchase that is also active (not canceled)
                for (Purchase purchase : purchases) {
                    for (String productId : purchase.getProducts()) {
                        if (productId.equals(getString(R.string.inAppProductId)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && (list == null || purchase.getPurchaseTime() > list.getPurchaseTime())) {
                            list = purchase;
                        }
                    }
                }

                if (list != null) {
                    handlePurchase(list);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                setIsBusyPurchase(false);
            } else {
                setIsBusyPurchase(false);
                showText(R.string.remove_ads_unknown);
            }
        } catch (Exception e) {
            setIsBusyPurchase(false);
            Globals.log(e);
        }
    }

    /**
     * Close does the same guarded finish as Back, so it is ignored while a purchase or restore is
     * busy.
     */
    private void setupButtonClose() {
        try {
            View btnClose = findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                try {
                    if (!_disableOnBack) {
                        finish();
                    }
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Underlines the subscriptions text so it reads as a link. A tap opens the store's
     * subscription management page in whatever app handles the view intent, and failures such as
     * having no handler are swallowed.
     */
    private void setupButtonSubscriptions() {
        try {
            String str = getString(R.string.txtYourSubscriptionSubtitle);
            TextView linkView = findViewById(R.id.tvSubscriptions);

            SpannableString spanStr = new SpannableString(str);
            spanStr.setSpan(new UnderlineSpan(), 0, str.length(), 0);
            linkView.setText(spanStr);
            linkView.setOnClickListener(view -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the billing client with this activity as listener and pending purchases enabled,
     * shows only the main spinner, then connects. The connection callbacks pick the next screen:
     * the not-available text on disconnect or missing subscription support, the main layout plus
     * the retry snackbar on a failed setup, or loadProduct on success. The snackbar's OK action
     * calls this again to retry.
     */
    private void initBilling() {
        try {
            _billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

            _llMain.setVisibility(View.GONE);
            _progressBarMain.setVisibility(View.VISIBLE);
            _tvNotAvailable.setVisibility(View.GONE);

            _billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    _llMain.setVisibility(View.GONE);
                    _progressBarMain.setVisibility(View.GONE);
                    _tvNotAvailable.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    try {
                        // Subscription support is checked before the setup result, so a client
                        // without it shows the not-available text whatever the setup code was.
                        if (_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            runOnUiThread(() -> {
                                try {
                                    _llMain.setVisibility(View.GONE);
                                    _progressBarMain.setVisibility(View.GONE);
                                    _tvNotAvailable.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    Globals.log(e);
                                }
                            });
                            return;
                        }

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // loadProduct keeps the main spinner visible until its query answers.
                            loadProduct();
                        } else {
                            runOnUiThread(() -> {
                                try {
                                    _progressBarMain.setVisibility(View.GONE);
                                    _llMain.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    Globals.log(e);
                                }
                            });
                            // showText posts to the UI thread itself, so it needs no wrapping
                            // here.
                            showText(R.string.remove_ads_unknown);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Queries details for the one SUBS product whose id is the inAppProductId resource. The
     * callback moves to the UI thread and hides the spinner. On a non-OK result it only shows the
     * retry snackbar, and the main layout stays hidden.
     */
    private void loadProduct() {
        try {
            var queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(new ArrayList<>(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId(getString(R.string.inAppProductId)).setProductType(BillingClient.ProductType.SUBS).build()))).build();

            _billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list) -> {
                try {
                    runOnUiThread(() -> {
                        try {
                            _progressBarMain.setVisibility(View.GONE);

                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                showText(R.string.remove_ads_unknown);
                                return;
                            }
                            _llMain.setVisibility(View.VISIBLE);
                            for (ProductDetails productDetails : list) {
                                // The returned id is lowercased before the comparison, so a match
                                // needs the resource id to be lowercase. Only a matching product
                                // wires up the buttons and the price text, and with no match the
                                // layout appears without click handlers.
                                if (productDetails.getProductId().toLowerCase().equals(getString(R.string.inAppProductId))) {
                                    setupPurchase(productDetails);
                                    setupRestore();
                                    setupDescription(productDetails);
                                }
                            }
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    });
                } catch (Exception e) {
                    Globals.log(e);
                }
            });

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Re-enables both buttons through setIsBusyPurchase(false), which also clears the back lock. A
     * tap on purchase then starts the billing flow for this product.
     */
    private void setupPurchase(ProductDetails productDetails) {
        try {
            setIsBusyPurchase(false);
            _btnPurchase.setOnClickListener(view -> gotoPurchaseActivity(productDetails));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * A restore tap marks the restore as busy and opens the store's subscription page for this
     * product and package, using SUBSCRIPTION_REQUEST_CODE. The actual check happens in
     * onActivityResult once the user comes back.
     */
    private void setupRestore() {
        try {
            setIsBusyRestore(false);
            String str = getString(R.string.remove_ads_restore);
            SpannableString spanStr = new SpannableString(str);
            spanStr.setSpan(new UnderlineSpan(), 0, str.length(), 0);
            _btnRestore.setText(spanStr); // set button text with underline span

            PurchaseActivity act = this;
            // set button click listener
            _btnRestore.setOnClickListener(view -> {
                try {
                    setIsBusyRestore(true);

                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + getString(R.string.inAppProductId) + "&package=" + act.getPackageName())), SUBSCRIPTION_REQUEST_CODE);
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Locks the screen before the billing flow starts. onPurchasesUpdated releases the lock on a
     * cancel or an error.
     */
    private void gotoPurchaseActivity(ProductDetails productDetails) {
        try {
            setIsBusyPurchase(true);
            purchaseSubscription(productDetails);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Whatever resultCode the store page returns, a return with SUBSCRIPTION_REQUEST_CODE queries
     * the owned subscriptions and picks the newest PURCHASED one for the product, by the same rule
     * as onPurchasesUpdated. If one is found, its token goes to
     * InAppPurchaseHelper.verifyPurchase. With no match, a failed query or any other request code,
     * only the restore busy state is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == SUBSCRIPTION_REQUEST_CODE) {
                var act = this;
                _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, purchases) -> {
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            Purchase list = null;
                            // find latest purchase that is also active (not canceled)
                            for (Purchase purchase : purchases) {
                                for (String productId : purchase.getProducts()) {
                                    if (productId.equals(getString(R.string.inAppProductId)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && (list == null || purchase.getPurchaseTime() > list.getPurchaseTime())) {
                                        list = purchase;
                                    }
                                }
                            }

                            if (list != null) {
                                deleteFile("inapp");
                                var inAppPurchaseHelper = new InAppPurchaseHelper(this);
                                // The helper is destroyed first thing in the callback, after it
                                // has delivered its result.
                                inAppPurchaseHelper.verifyPurchase(this, list.getPurchaseToken(), pro -> {
                                    try {
                                        inAppPurchaseHelper.destroy();
                                        runOnUiThread(() -> {
                                            try {
                                                _progressBarRestore.setVisibility(View.INVISIBLE);
                                            } catch (Exception e) {
                                                Globals.log(e);
                                            }
                                        });

                                        // The verified value is stored as given, true or false,
                                        // and the steps after it run either way.
                                        Globals.IsPro = pro; // store in Globals, pro or not pro

                                        // update widget again
                                        try {
                                            LiveWidget.performUpdate(act);
                                        } catch (Exception e) {
                                            Globals.log(e);
                                        }

                                        // return result to caller activity
                                        setResult(Activity.RESULT_OK, new Intent());

                                        // show message and close after a few seconds
                                        showText(R.string.remove_ads_thanks);
                                        // A one-shot Timer closes the activity 3000 ms later.
                                        // Cancelling it inside run ends the timer's background
                                        // thread once the task is done.
                                        var timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    timer.cancel();
                                                    act.finish();
                                                } catch (Exception e) {
                                                    Globals.log(e);
                                                }
                                            }
                                        }, 3000);
                                    } catch (Exception e) {
                                        Globals.log(e);
                                        // An error inside the callback leaves the user marked as
                                        // not pro and unlocks the restore controls.
                                        Globals.IsPro = false;
                                        setIsBusyRestore(false);
                                    }
                                });
                            } else {
                                setIsBusyRestore(false);
                            }
                        } else {
                            setIsBusyRestore(false);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                        setIsBusyRestore(false);
                    }
                });
            } else {
                setIsBusyRestore(false);
            }
        } catch (Exception e) {
            Globals.log(e);
            setIsBusyRestore(false);
        }
    }

    /**
     * Posts to the UI thread so that billing callbacks can call it. Busy disables both buttons,
     * dims the purchase text to the theme6 color, shows the purchase spinner and locks Back, and
     * idle reverses each step. It writes the same back lock as setIsBusyRestore, so the later of
     * the two calls decides it.
     */
    private void setIsBusyPurchase(boolean isBusy) {
        try {
            runOnUiThread(() -> {
                try {
                    _disableOnBack = isBusy; // disable back button
                    if (isBusy) {
                        _btnPurchase.setEnabled(false);
                        _btnRestore.setEnabled(false);
                        _btnPurchase.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.theme6));
                        _progressBarPurchase.setVisibility(View.VISIBLE);
                    } else {
                        _btnPurchase.setEnabled(true);
                        _btnRestore.setEnabled(true);
                        _btnPurchase.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.font_color_on_dark));
                        _progressBarPurchase.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Works like setIsBusyPurchase but for the restore link. Its text color switches between
     * theme6 and myColorAccent, and the restore spinner is shown or hidden.
     */
    private void setIsBusyRestore(boolean isBusy) {
        try {
            runOnUiThread(() -> {
                try {
                    _disableOnBack = isBusy; // disable back button
                    if (isBusy) {
                        _btnPurchase.setEnabled(false);
                        _btnRestore.setEnabled(false);
                        _btnRestore.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.theme6));
                        _progressBarRestore.setVisibility(View.VISIBLE);
                    } else {
                        _btnPurchase.setEnabled(true);
                        _btnRestore.setEnabled(true);
                        _btnRestore.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.myColorAccent));
                        _progressBarRestore.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Launches the Play purchase sheet with the token of the first subscription offer, and a
     * product without offer details launches nothing. A non-OK launch code shows the retry
     * snackbar, and the outcome of a launched flow arrives later in onPurchasesUpdated.
     */
    private void purchaseSubscription(ProductDetails productDetails) {
        try {
            if (productDetails.getSubscriptionOfferDetails() != null) {
                var offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                var productDetailsParamsList = new ArrayList<>(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build()));

                var billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                var responseCode = _billingClient.launchBillingFlow(this, billingFlowParams).getResponseCode();

                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    showText(R.string.remove_ads_unknown);
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupDescription(ProductDetails productDetails) {
        try {
            if (productDetails.getSubscriptionOfferDetails() != null) {
                // Takes the formatted price of the first pricing phase of the first offer. For a
                // price of 2,99 €, the button reads "2,99 € / " followed by the every3Month text,
                // and the description reads the price followed by the recurring text.
                var price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                _btnPurchase.setText(String.format("%s / %s", price, getString(R.string.every3Month)));
                _tvDescription.setText(String.format("%s %s", price, getString(R.string.recurring)));
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Only a purchase that is PURCHASED and not yet acknowledged goes further. It is acknowledged
     * with its token, and then that token is verified through InAppPurchaseHelper. A true result
     * sets Globals.IsPro, refreshes the widget, returns RESULT_OK, shows thanks and finishes after
     * 3000 ms. A false result or any exception shows the retry snackbar.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // check server for purchase token, if all ok purchase user and gracefully close this activity and return to caller activity, else show error message with try again button.
                if (!purchase.isAcknowledged()) {
                    var acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    var act = this;
                    _billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        try {
                            var inAppPurchaseHelper = new InAppPurchaseHelper(act);
                            inAppPurchaseHelper.verifyPurchase(act, purchase.getPurchaseToken(), pro -> {
                                try {
                                    inAppPurchaseHelper.destroy();
                                    runOnUiThread(() -> {
                                        try {
                                            _progressBarPurchase.setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {
                                            Globals.log(e);
                                        }
                                    });
                                    if (pro) {
                                        Globals.IsPro = true; // store in Globals, pro
                                        // update widget again
                                        try {
                                            LiveWidget.performUpdate(act);
                                        } catch (Exception e) {
                                            Globals.log(e);
                                        }
                                        // return result to caller activity
                                        setResult(Activity.RESULT_OK, new Intent());
                                        // show message and close after a few seconds
                                        showText(R.string.remove_ads_thanks);
                                        var timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    timer.cancel();
                                                    act.finish();
                                                } catch (Exception e) {
                                                    Globals.log(e);
                                                }
                                            }
                                        }, 3000);
                                    } else {
                                        showText(R.string.remove_ads_unknown);
                                    }
                                } catch (Exception e) {
                                    showText(R.string.remove_ads_unknown);
                                    Globals.log(e);
                                }
                            });
                        } catch (Exception e) {
                            showText(R.string.remove_ads_unknown);
                            Globals.log(e);
                        }
                    });
                }
            }
        } catch (Exception e) {
            showText(R.string.remove_ads_unknown);
            Globals.log(e);
        }
    }

    /**
     * Shows an indefinite snackbar on the root layout and can be called from any thread. Its OK
     * action reruns initBilling, which hides the main layout and reconnects, so every error
     * message also serves as a retry.
     */
    private void showText(int stringId) {
        try {
            runOnUiThread(() -> {
                try {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.llRoot), getString(stringId), Snackbar.LENGTH_INDEFINITE).setAction(getString(android.R.string.ok), v -> {
                        try {
                            initBilling();
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    });

                    snackbar.setActionTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.colorMyPurple));
                    snackbar.show();
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }

    }

    /**
     * Must run before initBilling and the busy helpers, which use these fields.
     */
    private void findAllViews() {
        try {
            _llMain = findViewById(R.id.llMain);
            _progressBarMain = findViewById(R.id.progressBarMain);
            _tvNotAvailable = findViewById(R.id.tvNotAvailable);
            _btnPurchase = findViewById(R.id.btnPurchase);
            _btnRestore = findViewById(R.id.btnRestore);
            _tvDescription = findViewById(R.id.tvDescription);
            _progressBarPurchase = findViewById(R.id.progressBarPurchase);
            _progressBarRestore = findViewById(R.id.progressBarRestore);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
