/*
 * Shows a titled dialog with a message line and a determinate progress bar that other code
 * advances with setProgress. Values are stored in a field and applied to the bar by a Runnable
 * posted to the layout, so the bar is updated on the view's thread whichever thread calls
 * setProgress. Only the four-argument constructor builds the layout. The other two leave the views
 * null, and the null checks turn show's reset, setMessage and setProgress into no-ops.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilelix.bsudoku.R;
import com.prilelix.sudoku.GraphicsConstants;

public class ProgressSelectDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView textLine;
    private LinearLayout screenLayout;
    private Repaint repaint;
    private int progress;

    public ProgressSelectDialog(Context context, String title, String message, GraphicsConstants gc) {
        super(context);
        repaint = new Repaint();


        // Inflate the XML for this dialog, see res/layout/progress_select_dialog.xml
        setContentView(R.layout.progress_select_dialog);

        screenLayout = findViewById(R.id.progress_select_dialog);
        screenLayout.setBackgroundResource(R.color.empty_background);

        progressBar = findViewById(R.id.progress_horizontal);
        progressBar.setIndeterminate(false);
        // Progress runs from 0 to 10000, so setProgress(2500) fills a quarter of the bar.
        progressBar.setMax(10000);
        progressBar.setProgress(0);
        progress = 0;
        progressBar.clearAnimation();
        progressBar.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);
        // Bar and text both fill the width and share the height with weight 1.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        textLine = findViewById(R.id.progress_text);
        textLine.setIncludeFontPadding(true);
        textLine.setFocusable(false);
        textLine.setClickable(false);
        textLine.setText(message);

        textLine.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        textLine.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);
        textLine.setGravity(Gravity.START);
        textLine.setBackgroundResource(R.color.empty_background);

        this.setTitle(title);
    }

    @Override
    public void show() {
        // Each showing starts again from an empty bar.
        progress = 0;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        super.show();
    }

    public ProgressSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ProgressSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Set the message to be displayed in the second line of the dialog window.
     *
     * @param message A String containing the descriptive message to be displayed.
     */
    public void setMessage(String message) {
        if (textLine != null) {
            textLine.setText(message);
        }
    }

    public void setProgress(int value) {
        // Several calls before the posted task runs collapse to the latest value, since Repaint
        // reads the field only when it executes.
        progress = value;
        if (screenLayout != null && repaint != null) {
            screenLayout.post(repaint);
        }
    }

    class Repaint implements Runnable {
        public void run() {
            // Runs on the thread owning the layout, and invalidate asks the bar to redraw.
            if (progressBar != null) {
                progressBar.setProgress(progress);
                progressBar.invalidate();
            }
        }
    }
}
