/*
 * Carries licence details through the action queue. Three constructors fill licensee, serial and
 * the trial and lifetime flags, and they differ in name, priority, validity and signature.
 * Whenever the resulting licence is not valid, the constructor sets the LC_VALIDATE preference to
 * true.
 */
package app.action;

import app.connection.AppPreferences;

public final class LicenseAction extends Action2 {
	public final String mLicensee;
	public final String mSerial;
	public final boolean mTrial;
	public final boolean mLifetime;
	public final boolean mValid;
	public final boolean mExpired;
	public String mSignature;

	/**
	 * Four-argument form, named LIC at priority 3: it is always invalid and expired, so it always
	 * sets the preference.
	 */
	public LicenseAction(String licensee, String serial, boolean trial, boolean lifetime) {
		super("LIC", 3);
		mLicensee = licensee;
		mSerial = serial;
		mTrial = trial;
		mLifetime = lifetime;
		mValid = false;
		mExpired = true;
		AppPreferences.getInstance().setBoolean("LC_VALIDATE", true);
	}

	/**
	 * Form with a caller-given name and priority. It is never expired, and it sets the preference
	 * only when valid is false.
	 */
	public LicenseAction(final String name, final int priority, final String licensee, final String serial, final boolean trial, final boolean lifetime, final boolean valid) {
		super(name, priority);
		mLicensee = licensee;
		mSerial = serial;
		mTrial = trial;
		mLifetime = lifetime;
		mValid = valid;
		mExpired = false;
		if (!valid)
			AppPreferences.getInstance().setBoolean("LC_VALIDATE", true);
	}

	public final String getSignature() {
		return mSignature;
	}

	public final String getSerial() {
		return mSerial;
	}

	public final String getLicensee() {
		return mLicensee;
	}

	public final boolean isExpired() {
		return mExpired;
	}

	public final boolean isValid() {
		return mValid;
	}

	public final boolean isTrial() {
		return mTrial;
	}

	public final boolean isLifetime() {
		return mLifetime;
	}

	/**
	 * Named OC at priority 5, this is the only constructor that stores a signature, so
	 * getSignature returns null for the other two.
	 */
	public LicenseAction(String licensee, String serial, boolean trial, boolean lifetime, boolean valid, String sig) {
		super("OC", 5);
		mLicensee = licensee;
		mSerial = serial;
		mTrial = trial;
		mLifetime = lifetime;
		mValid = valid;
		mExpired = false;
		mSignature = sig;
		if (!valid)
			AppPreferences.getInstance().setBoolean("LC_VALIDATE", true);
	}

}
