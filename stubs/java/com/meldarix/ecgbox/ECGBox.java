/*
 * Stand-in for the ECG box SDK (com.meldarix.ecgbox), a vendor device SDK that no package
 * registry serves. Only the members the app calls. There is no ECG device here: start takes what
 * it is given and goes back at once to the return class, handing on what it was given as extras
 * named as start's parameters (all but the password).
 */
package com.meldarix.ecgbox;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ECGBox {

	private final Context context;
	private Class<?> returnClass;

	public ECGBox(Context context) {
		this.context = context;
	}

	/** The activity the SDK's screens go back to. */
	public void setReturnClass(Class<?> returnClass) {
		this.returnClass = returnClass;
	}

	public Class<?> getReturnClass() {
		return returnClass;
	}

	/** Starts the ECG measurement for this user and body data (height cm, birthday, weight kg). */
	public void start(String username, String password, String url, int height, String age,
			int weight, String dbPath, boolean gender) {
		Log.d("ECGBox", "start (stand-in, no device): user=" + username + " url=" + url
				+ " height=" + height + " age=" + age + " weight=" + weight + " db=" + dbPath
				+ " male=" + gender + " return=" + returnClass);
		if (returnClass == null) {
			return;
		}
		Intent back = new Intent(context, returnClass);
		back.putExtra("username", username);
		back.putExtra("url", url);
		back.putExtra("height", height);
		back.putExtra("age", age);
		back.putExtra("weight", weight);
		back.putExtra("dbPath", dbPath);
		back.putExtra("gender", gender);
		context.startActivity(back);
	}
}
