/*
 * Gson result with issue and expiry strings read from keys "a" and "b".
 */
package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

public class InAppOutModel {
	@SerializedName("a") public String Issued;
	@SerializedName("b") public String Expires;
}
