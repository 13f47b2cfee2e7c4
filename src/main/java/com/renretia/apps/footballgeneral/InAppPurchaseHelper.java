/*
 * Decides whether the user has an active subscription ("pro") by combining Google Play Billing
 * queries with a signed record fetched from a server and cached in the "inapp" file.
 * checkAtAppResume connects the billing client and confirms the configured subscription product
 * exists. It then finds the newest purchased subscription and either trusts it, if the cached
 * record is under six hours old, or sends its token to the server on a background thread. The
 * server reply is cached and its RSA signature is checked against a certificate in raw resources
 * before its Issued or Expires times are read. Results are published through Globals.IsPro and
 * listener callbacks.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.InAppInModel;
import com.renretia.apps.footballgeneral.contracts.InAppModel;
import com.renretia.apps.footballgeneral.contracts.InAppOutModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InAppPurchaseHelper implements PurchasesUpdatedListener {
    /**
     * Cache file name shared by check6hours, verifyPurchase, validate and validateAndRemoveAds, so
     * all of them read or replace the same signed record.
     */
    static final String INAPP_FILE = "inapp";
    public static boolean _firstTimeAnimation = true;
    /**
     * Overwritten by each verifyPurchase call, so only the most recent caller receives a result;
     * cleared by destroy so late callbacks are dropped.
     */
    private VerifyPurchaseListener _verifyPurchaseListener;
    private BillingClient _billingClient;
    private CheckAtAppResumeListener _checkAtAppResumeListener;

    public InAppPurchaseHelper(Context context) {
        try {
            // This helper registers itself as the purchases listener. If building fails,
            // _billingClient stays null and later billing calls throw into their own catch blocks.
            _billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Listeners are cleared before the connection ends so any async callback still in flight
     * reaches no caller; after this the helper cannot be reused because the client is null.
     */
    public void destroy() {
        try {
            _checkAtAppResumeListener = null;
            _verifyPurchaseListener = null;
            _billingClient.endConnection();
            _billingClient = null;
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * The handled outcomes below end with one isProReady call, and the callback carries no value,
     * so the listener must read Globals.IsPro. IsPro is left unchanged when billing is
     * unavailable.
     */
    void checkAtAppResume(Context context, CheckAtAppResumeListener listener) {
        try {
            _checkAtAppResumeListener = listener;
            // try restore purchases
            checkBillingAvailability(context, available -> {
                    try {
                        // Availability needs both the product lookup to succeed and SUBSCRIPTIONS
                        // support, but purchases are still queried whenever the product was found.
                        Globals.InAppBillingAvailable = available && _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;
                        if (available) {
                            _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (r, l) -> {
                                try {
                                    if (r.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Purchase lastPurchase = null;
                                        // Keeps the newest PURCHASED purchase containing the
                                        // configured product id; for example tokens bought at
                                        // times 1000 and 2000 leave the one at 2000. The break
                                        // stops scanning that purchase's other products after a
                                        // match.
                                        for (Purchase purchase: l) {
                                            List<String> products = purchase.getProducts();
                                            for (String product: products) {
                                                if (product.equals(context.getString(R.string.inAppProductId)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    if (lastPurchase == null || purchase.getPurchaseTime() > lastPurchase.getPurchaseTime())
                                                        lastPurchase = purchase;
                                                    break;
                                                }
                                            }
                                        }
                                        boolean recheck = false;
                                        if (lastPurchase != null) {
                                            // check6hours runs only when a purchase exists, and it
                                            // deletes the cache as a side effect when it asks for
                                            // a re-check.
                                            recheck = check6hours(context);
                                        }
                                        if (lastPurchase != null && recheck) {
                                            // The server verdict replaces IsPro, and the return
                                            // skips the non-pro fallback below.
                                            verifyPurchase(context, lastPurchase.getPurchaseToken(), verified -> {
                                                Globals.IsPro = verified;
                                                if (_checkAtAppResumeListener != null) _checkAtAppResumeListener.isProReady();
                                            });
                                            return;
                                        } else {
                                            if (lastPurchase != null) {
                                                // The cached record is recent and valid, so the Play
                                                // purchase alone grants pro without a network call.
                                                Globals.IsPro = true;
                                                if (_checkAtAppResumeListener != null) _checkAtAppResumeListener.isProReady();
                                                return;
                                            }
                                        }
                                    }
                                    // Reached when the query fails or finds no purchased
                                    // subscription; deleting the cache makes later validate calls
                                    // return false.
                                    Globals.IsPro = false;
                                    context.deleteFile(INAPP_FILE);
                                    if (_checkAtAppResumeListener != null) _checkAtAppResumeListener.isProReady();
                                } catch (Exception ex) {
                                    Globals.log(ex);
                                    Globals.IsPro = false;
                                    if (_checkAtAppResumeListener != null) _checkAtAppResumeListener.isProReady();
                                }
                            });
                            return;
                        }
                        if (_checkAtAppResumeListener != null) _checkAtAppResumeListener.isProReady();
                    } catch (Exception ex) {
                        Globals.log(ex);
                        Globals.IsPro = false;
                        if (_checkAtAppResumeListener != null) _checkAtAppResumeListener.isProReady();
                    }
            });
        } catch (Exception ex) {
            Globals.log(ex);
            Globals.IsPro = false;
            if (_checkAtAppResumeListener != null) _checkAtAppResumeListener.isProReady();
        }
    }

    /**
     * Returns true when the server must be asked again, deleting the cache in that case. A missing
     * or badly signed record counts as stale. An exception, such as a non-numeric Issued, returns
     * false and keeps the file.
     */
    private boolean check6hours(Context context) {
        try {
            // a missing or invalid file also requires a new check
            boolean checkFile = true;
            String data = FileUtilities.readFromCacheFile(context, INAPP_FILE );
            if (!data.isEmpty()) {
                InAppModel inAppModel = new Gson().fromJson(data, new TypeToken<InAppModel>() {}.getType());
                if (inAppModel != null && verifyDigitalSignature(context, inAppModel)) {
                    InAppOutModel inAppOutModel = new Gson().fromJson(inAppModel.Data, new TypeToken<InAppOutModel>() {}.getType());
                    if (inAppOutModel != null) {
                        // Six hours is 21,600,000 ms, which fits in an int. With Issued = now − 7h
                        // the test is true, so a re-check happens; with Issued = now − 1h it is
                        // false.
                        checkFile = System.currentTimeMillis() - (1000 * 60 * 60 * 6) > Long.parseLong(inAppOutModel.Issued); // 6 hours refresh purchase
                    }
                }
            }
            if (checkFile) {
                context.deleteFile(INAPP_FILE);
            }
            return checkFile;
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return false;
    }

    /**
     * The network call runs on a new thread, so the listener is invoked on that thread and not on
     * the UI thread; checkAtAppResume's isProReady inherits this.
     */
    void verifyPurchase(Context context, String purchaseToken, VerifyPurchaseListener listener) {
        try {
            _verifyPurchaseListener = listener;
            new Thread() {
                @Override
                public void run() {
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String appVersion = String.valueOf(info.versionCode);
                        // The request carries the app's version code, the purchase token, the
                        // configured product id and the package name.
                        InAppInModel l = new InAppInModel(appVersion, purchaseToken, context.getString(R.string.inAppProductId), info.packageName );
                        String json = new Gson().toJson(l);
                        URL url = new URL("https://api.example/InApp.ashx");
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("Content-type", "application/json");
                        connection.setDoOutput(true);
                        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                        out.writeBytes(json);
                        out.flush();
                        out.close();
                        // Any status other than 200 reports false and leaves the existing cache
                        // untouched.
                        int responseCode = connection.getResponseCode();
                        if (responseCode == 200) {
                            StringBuilder responseOutput = new StringBuilder();
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line = "";
                            while ((line = br.readLine()) != null ) {
                                responseOutput.append(line);
                            }
                            br.close();
                            // The reply is cached before validate reads it back, so the verdict
                            // comes from the signed Expires time rather than from the 200 status
                            // alone.
                            FileUtilities.writeToCacheFile(context, INAPP_FILE, responseOutput.toString());
                            boolean passed = InAppPurchaseHelper.validate(context);
                            if (_verifyPurchaseListener != null) _verifyPurchaseListener.verified(passed);
                        } else {
                            if (_verifyPurchaseListener != null) _verifyPurchaseListener.verified(false);
                        }
                        connection.disconnect();
                    } catch (Exception ex) {
                        Globals.log(ex);
                        if (_verifyPurchaseListener != null) _verifyPurchaseListener.verified(false);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Globals.log(ex);
            if (_verifyPurchaseListener != null) _verifyPurchaseListener.verified(false);
        }
    }

    /**
     * Sets IsPro and hides the ad container, the remove-ads panel and the try-for-free label only
     * when the cached record is correctly signed and Expires is at or after now. It never sets
     * IsPro to false. A null model fails inside verifyDigitalSignature, which returns false.
     */
    public void validateAndRemoveAds(Activity activity) {
        try {
            String data = FileUtilities.readFromCacheFile(activity, INAPP_FILE);
            InAppModel inAppModel = new Gson().fromJson(data, new TypeToken<InAppModel>() {}.getType());
            if (verifyDigitalSignature(activity, inAppModel)) {
                InAppOutModel inAppOutModel = new Gson().fromJson(inAppModel.Data, new TypeToken<InAppOutModel>() {}.getType());
                if (Long.parseLong(inAppOutModel.Expires) >= System.currentTimeMillis()) {
                    Globals.IsPro = true;
                    // Native popups and the loaded interstitial are dropped so no ad appears after
                    // the upgrade.
                    NativePopup.destroyAll(false);
                    Globals.InterstitialAdMob = null;
                    if (activity != null) {
                        RelativeLayout rladmob = (RelativeLayout)activity.findViewById(R.id.ad);
                        if (rladmob != null) {
                            if (rladmob.getChildCount() > 0)
                                rladmob.removeAllViews();
                            rladmob.setVisibility(View.GONE);
                        }
                        View xf = activity.findViewById(R.id.rlRemoveAds);
                        if (xf != null) {
                            xf.setVisibility(View.GONE);
                        }
                        xf = activity.findViewById(R.id.tvTryForFree);
                        if (xf != null) {
                            xf.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Decides pro state offline from the cached record only, with no billing or network call.
     */
    public static void setIsProBeforePush(Context context) {
        try {
            Globals.IsPro = validate(context);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * True only when the cached record has a valid signature and Expires is strictly later than
     * now; an empty file, bad JSON or any exception gives false.
     */
    private static boolean validate(Context context) {
        try {
            String data = FileUtilities.readFromCacheFile(context, INAPP_FILE);
            if (!data.isEmpty()) {
                InAppModel inAppModel = new Gson().fromJson(data, new TypeToken<InAppModel>() {}.getType());
                if (inAppModel != null && verifyDigitalSignature(context, inAppModel)) {
                    InAppOutModel inAppOutModel = new Gson().fromJson(inAppModel.Data, new TypeToken<InAppOutModel>() {}.getType());
                    if (inAppOutModel != null) {
                        return Long.parseLong(inAppOutModel.Expires) > System.currentTimeMillis(); // expires
                    }
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return false;
    }

    /**
     * Checks a SHA1withRSA signature over Data's bytes in the platform default charset against the
     * Base64-decoded Signature. A null key or a null model makes a call throw, and the catch
     * returns false.
     */
    private static boolean verifyDigitalSignature(Context context, InAppModel inAppModel) {
        try {
            PublicKey publicKey = getPublicKey(context);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(inAppModel.Data.getBytes());
            return signature.verify(Base64.decode(inAppModel.Signature, Base64.NO_WRAP));
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return false;
    }

    /**
     * Reads an X.509 certificate from the raw resource inapp_public and returns its key, or null
     * on any failure.
     */
    private static PublicKey getPublicKey(Context context) {
        try {
            byte[] pemFile = FileUtilities.readFileFromRawDirectory(context, R.raw.inapp_public);
            InputStream certificateStream = new ByteArrayInputStream(pemFile);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            java.security.cert.Certificate certificate = certificateFactory.generateCertificate(certificateStream);
            return certificate.getPublicKey();
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return null;
    }

    /**
     * Purchase updates sent to this helper are ignored; pro state is set only by the query and
     * verification paths.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    /**
     * Once setup reports OK, the answer is deferred to loadProduct; on other codes the listener
     * gets false.
     */
    private void checkBillingAvailability(Context context, final CheckBillingAvailabilityListener checkBillingAvailabilityListener) {
        try {
            _billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    try {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // The BillingClient is ready.
                            loadProduct(context, checkBillingAvailabilityListener);
                        } else {
                            checkBillingAvailabilityListener.available(false);
                        }
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void loadProduct(Context context, CheckBillingAvailabilityListener listener) {
        try {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>(Collections.singletonList(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(context.getString(R.string.inAppProductId))
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()));

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            _billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams, (billingResult, productDetailsList) -> {
                        try {
                            for (ProductDetails productDetails : productDetailsList) {
                                // The product id is lowercased but the resource string is not, so
                                // a match requires the configured id to be lowercase.
                                String pid = productDetails.getProductId().toLowerCase();
                                if (pid.equals(context.getString(R.string.inAppProductId))) {
                                    listener.available(true);
                                    return;
                                }
                            }
                            // An empty list or no matching id reports the product as unavailable.
                            listener.available(false);
                        } catch (Exception ex) {
                            Globals.log(ex);
                            listener.available(false);
                        }
                    }
            );
        } catch (Exception ex) {
            Globals.log(ex);
            listener.available(false);
        }
    }

    public interface VerifyPurchaseListener {
        void verified(boolean passed);
    }
    public interface CheckAtAppResumeListener {
        void isProReady();
    }
    public interface CheckBillingAvailabilityListener {
        void available(boolean isAvailable);
    }
}
