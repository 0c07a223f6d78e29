/*
 * Records whether the user said they are an adult, and when, and reports that answer to the Sudoku
 * activity. checkAge shows a modal dialog whose kid or adult choice sets both values and then
 * calls actionAgeVerificationStatus with userIsAdult. An adult answer counts for one year after it
 * was given. The two values can be kept in shared preferences or in an instance-state Bundle,
 * under the same keys lastConfirmed and isAdult.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prilelix.bsudoku.R;
import com.prilelix.sudoku.GameConstants;
import com.prilelix.sudoku.Sudoku;

import java.util.Calendar;

public class AgeVerification implements View.OnClickListener {
    private Sudoku app;
    private boolean isAdult = false;
    private Calendar lastConfirmed;
    private Dialog verification;

    public AgeVerification(Sudoku app) {
        this.app = app;
        // Starts ten years back so a fresh instance is outside the one-year window until the user
        // answers.
        lastConfirmed = Calendar.getInstance();
        lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR) - 10);
        if (GameConstants.SHOW_LOG) {
            Log.i("Sudoku", "Age Verification - Initialize lastConfirmed date to " + lastConfirmed.toString());
        }
    }

    public boolean userIsAdult() {
        return (isAdult && confirmationIsValid());
    }

    /**
     * The confirmation is valid for one year.
     */
    public boolean confirmationIsValid() {
        // Compares against this exact moment one year ago, and after is strict: a confirmation
        // made at 10:00 on some day stops counting just after 10:00 on that day a year later.
        Calendar lastYear = Calendar.getInstance();
        lastYear.set(Calendar.YEAR, lastYear.get(Calendar.YEAR) - 1);

        if (GameConstants.SHOW_LOG) {
            Log.i("Sudoku", "Age Verification - confirmationIsValid()");
            Log.i("Sudoku", "Last Year = " + lastYear.toString());
            Log.i("Sudoku", "Last Confirmed = " + lastConfirmed.toString());
            Log.i("Sudoku", "confirmationIsValid = " + String.valueOf(lastConfirmed.after(lastYear)));
        }

        return (lastConfirmed.after(lastYear));
    }

    private void setValues(boolean setIsAdult) {
        isAdult = setIsAdult;
        lastConfirmed = Calendar.getInstance();
    }

    public void checkAge() {
        // The dialog is built once and then reused. Back and outside touches cannot cancel it, so
        // only the four choice views close it.
        if (verification == null) {
            verification = new Dialog(app, R.style.TitleDialog);
            verification.setContentView(R.layout.age_verification_dialog);
            verification.setCanceledOnTouchOutside(false);
            verification.setCancelable(false);
            verification.setTitle(R.string.ageVerificationTitle);

            ((TextView) verification.findViewById(R.id.ageVerificationTextView)).setMovementMethod(LinkMovementMethod.getInstance());
            verification.findViewById(R.id.button_kid).setOnClickListener(this);
            verification.findViewById(R.id.button_adult).setOnClickListener(this);
            verification.findViewById(R.id.layout_kid).setOnClickListener(this);
            verification.findViewById(R.id.layout_adult).setOnClickListener(this);
        }

        // Showing is skipped if the dialog is already visible or the activity is finishing.
        if (!verification.isShowing() && !app.isFinishing()) {
            verification.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each choice's button and its surrounding layout act the same. A click on any other view
        // changes nothing but still closes the dialog and reports the status.
        if (v.getId() == R.id.button_kid || v.getId() == R.id.layout_kid) {
            setValues(false);
        } else if (v.getId() == R.id.button_adult || v.getId() == R.id.layout_adult) {
            setValues(true);
        }
        if (verification.isShowing()) {
            verification.dismiss();
        }

        app.actionAgeVerificationStatus(userIsAdult());

    }

    public void saveToPreferences(SharedPreferences.Editor prefsEditor) {
        prefsEditor.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
        prefsEditor.putBoolean("isAdult", isAdult);
    }

    public void getFromPreferences(SharedPreferences prefs) {
        // A missing key yields epoch time 0 and false, which fail the one-year check.
        lastConfirmed.setTimeInMillis(prefs.getLong("lastConfirmed", 0));
        isAdult = prefs.getBoolean("isAdult", false);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastConfirmed.setTimeInMillis(savedInstanceState.getLong("lastConfirmed", 0));
            isAdult = savedInstanceState.getBoolean("isAdult", false);
        } else {
            // Without saved state the values reset to epoch 0 and not adult, so the user counts as
            // unconfirmed.
            lastConfirmed.setTimeInMillis(0);
            isAdult = false;
        }
    }

    public Bundle saveState() {
        Bundle restoreState = new Bundle();
        restoreState.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
        restoreState.putBoolean("isAdult", isAdult);
        return restoreState;
    }
}
