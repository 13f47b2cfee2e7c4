/*
 * Gson payload pairing a data string with its signature under the keys "a" and "b".
 */
package com.renretia.apps.footballgeneral.contracts;

import com.google.gson.annotations.SerializedName;

public class InAppModel {
	@SerializedName("a") public String Data;
	@SerializedName("b") public String Signature;
	
	public InAppModel(String data, String signature){
		Data = data;
		Signature = signature;
	}
}
