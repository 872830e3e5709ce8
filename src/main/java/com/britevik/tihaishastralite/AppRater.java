/*
 * Counts app launches in a private preferences file and, once the count reaches a threshold, shows
 * a dialog asking the user to rate the app, with store links, an opt-out and a reminder.
 * showRateDialogIfDue is meant to run once per launch; it also stores the context in a static
 * field that tryStartActivity uses when a store button is pressed. Each rate link is tried first
 * as a market URI and then as a web URL, with a toast if neither opens.
 */
package com.britevik.tihaishastralite;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AppRater {
    /**
     * Set only by showRateDialogIfDue, and tryStartActivity reads it, so that method must have run
     * before the store buttons are pressed.
     */
    private static Context context;

    /**
     * Returns false instead of throwing when no installed app handles the intent, so callers can
     * fall back to another URI.
     */
    private static boolean tryStartActivity(Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void showRateDialogIfDue(Context mContext) {
        context = mContext;

        final String PREF_NAME = "apprater";
        final String KEY_DONTSHOWAGAIN = "dontshowagain";
        final String KEY_LAUNCH_COUNT = "launch_count";

        final int MIN_LAUNCH_COUNT = 24;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Once the user has picked "No, thanks", launches are no longer counted and the dialog
        // never appears.
        if (prefs.getBoolean(KEY_DONTSHOWAGAIN, false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // A missing key counts from 0, so the first launch stores 1.
        long launch_count = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launch_count);

        // With the threshold of 24, the 24th counted launch shows the dialog and the stored count
        // goes back to 1, so the next dialog comes 23 launches later.
        if (launch_count >= MIN_LAUNCH_COUNT) {
            // show returns at once, so the reset and commit below happen before any button is
            // pressed; the "No, thanks" handler later writes through this same editor.
            showRateDialog(context, editor);
            editor.putLong(KEY_LAUNCH_COUNT, 1);
        }

        editor.commit();
    }

    public static void showRateDialog(Context context, final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate TihaiShastra");
        dialog.setContentView(R.layout.dialog_rate);

        TextView tv1 = (TextView) dialog.findViewById(R.id.tvRateMsg);
        tv1.setText("We hope you are liking TihaiShastra.\nPlease take a moment to rate it and that means a lot to us.\nThank you for your support!");

        Button b1 = (Button) dialog.findViewById(R.id.btnRate);
        b1.setText("Rate TihaiShastra");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store app directly; the https form below is the
                // fallback for devices without it.
                String t = "market://details?id=com.example.tihaishastra";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(t));
                if (!tryStartActivity(intent)) {
                    t = "https://play.google.com/store/apps/details?id=com.example.tihaishastra";
                    intent.setData(Uri.parse(t));
                    if (!tryStartActivity(intent)) {
                        Toast.makeText(context, "Could not open Goggle Play!, please install the Play! app.", Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });

        Button b2 = (Button) dialog.findViewById(R.id.btnOtherApps);
        b2.setText("Other apps from ExampleStudio");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = "https://play.google.com/store/search?q=examplestudio&c=apps";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(t));
                if (!tryStartActivity(intent)) {
                    Toast.makeText(context, "Could not open Goggle Play!, please install the Play! app.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        Button b3 = (Button) dialog.findViewById(R.id.btnNoThanks);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button stores the opt-out; when the dialog was shown with a null
                // editor, the choice is not persisted.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button b4 = (Button) dialog.findViewById(R.id.btnRemind);
        b4.setText("Remind me later");
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter was already reset when the dialog opened, so "Remind me later" only
                // has to dismiss it.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
