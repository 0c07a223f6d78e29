/* Stand-in for the User Messaging Platform, which no registry here serves: consent is REQUIRED until its form has been answered once. */
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
