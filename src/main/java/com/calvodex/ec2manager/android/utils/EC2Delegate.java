package com.calvodex.ec2manager.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application subclass. onCreate stores this in the static delegate, so getConfig returns null
 * until onCreate has run.
 */
public class EC2Delegate extends Application {

	public static EC2Delegate delegate = null;
	ObservableApplicationClass mObservableClass;
    public PreferencesUtil pUtil = PreferencesUtil.INSTANCE;
    public LoginUtil loginUtil = LoginUtil.INSTANCE;
	
	@Override
	public void onCreate() {
		super.onCreate();
		delegate = this;
		// The observer is created before the keys are loaded, so it exists for any code that reads
		// keys afterwards.
		mObservableClass = new ObservableApplicationClass();
        // This 'Access Key' and 'Secret Key' is retrieved from shared preference when the application is loaded afresh.
        // If the value isn't retrieved in the first launch, the empty strings passed as second argument will be set to the keys.
        loginUtil.setAccessKey(readEncryptedValue("access_key", ""));
        loginUtil.setSecretKey(readEncryptedValue("secret_key", ""));

	}

    public String readEncryptedValue(String key, String defaultValue) {
        SharedPreferences sharedPreferences = getPreferencesToEncrypt();
        return pUtil.readPreferences(sharedPreferences, key, defaultValue, 0);
    }

    private SharedPreferences getPreferencesToEncrypt() {
        return getSharedPreferences("ec2_prefs", Context.MODE_PRIVATE);
    }

    public void writeSharedPreferences(String key,Object value){
        SharedPreferences sharedPreferences = getPreferencesToEncrypt();
        // The value is cast to String, so passing any other type throws ClassCastException.
        pUtil.writeEncryptedValue(sharedPreferences, key, (String) value);
    }

	/**
	 * Returns "" when the package info cannot be found.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
					0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public ObservableApplicationClass getObserver() {
		return mObservableClass;
	}

	public static EC2Delegate getConfig() {
		return delegate;
	}

}
