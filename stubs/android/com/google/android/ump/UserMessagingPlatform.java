/* Stand-in for the User Messaging Platform, which no registry here serves: consent is REQUIRED until its form has been answered once. */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The answer is kept in the app's preferences. Once an update is requested, the status is the
 * stored one: OBTAINED once the form was answered, REQUIRED before. The update reports its success
 * later on the main thread, and only then is the form available. The form is a plain dialog whose
 * Consent button records OBTAINED and reports the dismissal.
 */
public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences prefs = prefs(context);
        return new ConsentInformation() {
            private boolean requested, updated;

            public int getConsentStatus() {
                if (!requested) return ConsentStatus.UNKNOWN;
                return prefs.getBoolean("obtained", false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            }

            public boolean isConsentFormAvailable() {
                return updated;
            }

            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                requested = true;
                new Handler(Looper.getMainLooper()).post(() -> {
                    updated = true;
                    onSuccess.onConsentInfoUpdateSuccess();
                });
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        onSuccess.onConsentFormLoadSuccess((activity, listener) -> new AlertDialog.Builder(activity)
                .setTitle("Ad consent")
                .setMessage("Ads may use data about this device.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    prefs(activity).edit().putBoolean("obtained", true).commit();
                    listener.onConsentFormDismissed(null);
                })
                .show());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
