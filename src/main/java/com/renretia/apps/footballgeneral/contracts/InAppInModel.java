/*
 * Gson payload with one-letter JSON keys "a" to "d" for token, app version, package name and
 * subscription id. The constructor's parameter order differs from the key order, so match
 * arguments to parameters carefully.
 */
package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

public class InAppInModel {
	@SerializedName("a") public String Token;
	@SerializedName("b") public String AppVersion;
	@SerializedName("c") public String PackageName;
	@SerializedName("d") public String SubscriptionId;
	
	public InAppInModel(String appVersion, String token, String subscriptionId, String packageName){
		AppVersion = appVersion;
		Token = token;
		SubscriptionId = subscriptionId;
		PackageName = packageName;
	}
}
