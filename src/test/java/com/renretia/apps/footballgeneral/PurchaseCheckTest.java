/*
 * Two tests of the purchase check, built on AppTest, which provides sample() and the test server.
 * The first starts Main and waits for an ad, then sends a token for verification; the server
 * refuses it, so nothing is cached and the ads stay. The second caches a record signed with a
 * freshly made RSA key and checks that neither entry point sets Globals.IsPro.
 */
package com.renretia.apps.footballgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.renretia.apps.footballgeneral.contracts.InAppModel;
import com.renretia.apps.superliga.free.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.atomic.AtomicReference;

import host.AppHost;
import host.AppTest;

/** The purchase check: the validation server refuses, and only a record signed for inapp_public passes. */
public class PurchaseCheckTest extends AppTest {

    @Test
    public void aRefusedValidationKeepsTheAds() throws Exception {
        sample();
        Main main = AppHost.startMain();
        // The test polls for up to 10000 ms until the ad container has a child, so the final check
        // that ads remain compares against an ad that was really shown.
        AppHost.runUntil(() -> ((ViewGroup) main.findViewById(R.id.ad)).getChildCount() > 0, 10000);

        // The reference stays null until the callback runs, so the runUntil below waits for a
        // result.
        AtomicReference<Boolean> verified = new AtomicReference<>();
        new InAppPurchaseHelper(main).verifyPurchase(main, "a-purchase-token", verified::set);
        assertTrue(AppHost.runUntil(() -> verified.get() != null, 10000));

        assertFalse(verified.get());
        // The first request to the purchase endpoint must carry the token under the JSON key "a".
        assertTrue(server.purchaseBodies().get(0).contains("\"a\":\"a-purchase-token\""));
        // After the refusal, nothing may be written to the "inapp" cache file.
        assertEquals("", FileUtilities.readFromCacheFile(main, "inapp"));
        // Validation run again with no record must keep both the free state and the ad view.
        new InAppPurchaseHelper(main).validateAndRemoveAds(main);
        assertFalse(Globals.IsPro);
        assertTrue(((ViewGroup) main.findViewById(R.id.ad)).getChildCount() > 0);
    }

    @Test
    public void aRecordSignedByAnotherKeyIsRejected() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh 2048-bit key, so the signature below comes from a key other than the app's.
        KeyPair otherKey = generator.generateKeyPair();
        // Field "a" holds the current time in milliseconds and "b" the time 86400000 ms (one day)
        // later, so the record's times are plausible and only the signature can cause its
        // rejection.
        String data = "{\"a\":\"" + System.currentTimeMillis() + "\",\"b\":\"" + (System.currentTimeMillis() + 86400000L) + "\"}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(otherKey.getPrivate());
        signature.update(data.getBytes());
        // The record is InAppModel JSON holding the data and its signature, encoded as Base64
        // without line breaks.
        String record = new Gson().toJson(new InAppModel(data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
        FileUtilities.writeToCacheFile(activity, "inapp", record);

        new InAppPurchaseHelper(activity).validateAndRemoveAds(activity);
        assertFalse(Globals.IsPro);
        // The second entry point also reads the cached record and must leave IsPro false as well.
        InAppPurchaseHelper.setIsProBeforePush(activity);
        assertFalse(Globals.IsPro);
    }
}
