package com.welnetec.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. The splash clears the first-launch flag when it hands over to
 * the main screen.
 */
public class PrefManager {
    private static final String PREF_NAME = "welnetec";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }
}
