/*
 * Builds the lock screen's centre page in code: a vertical column with one row per missed-call
 * entry, then a hidden ad strip. The text colour is read once from the TEXT_COLOR preference
 * before any row is made, because text() applies it. A tap on a row hands the caller's number to
 * MainActivity.goToPin, with an action that says what follows the PIN. The ad strip stays hidden
 * until loadAds fills it from the DialogAd made at the end of onCreateView.
 */
package com.tellazo.keypad.lock.screen;

import ads.home.system.DialogAd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellazo.keypad.lock.screen.helper.CallMissed;
import com.tellazo.keypad.lock.screen.helper.MyPreferences;

/**
 * The centre page of the lock screen: the new missed calls, each leading to the PIN page with the
 * call log (tap) or an SMS (long press) to follow, and the dialog ad once it has come.
 */
public class FCenter extends Fragment {

    private DialogAd dialogAd;
    private int textColor;
    private LinearLayout adView;
    private ImageView adIcon;
    private TextView adTitle, adText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        // 0, the value for an absent key, leaves the platform's default colour in text().
        textColor = new MyPreferences(ctx.getApplicationContext()).loadPreferenceInteger("TEXT_COLOR");
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (final CallMissed.CallMissedUser call : new CallMissed(ctx).listMissedCallUsers()) {
            // An empty name means no contact matched, so the number is shown instead: two missed
            // calls from 555 read "555 (2)".
            String who = call.getName().length() > 0 ? call.getName() : call.getNumber();
            TextView row = text(ctx, who + " (" + call.getCount() + ")");
            // The cast expects the fragment to sit in MainActivity; call is final so each listener
            // keeps its own row's entry.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) v.getContext()).goToPin(MainActivity.ACTION_NUMBER, call.getNumber());
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((MainActivity) v.getContext()).goToPin(MainActivity.ACTION_SMS, call.getNumber());
                    // Returning true consumes the long press, so the plain click does not fire as
                    // well.
                    return true;
                }
            });
            layout.addView(row);
        }

        adView = new LinearLayout(ctx);
        // Stays hidden until loadAds finds an ad whose app is not installed.
        adView.setVisibility(View.GONE);
        adIcon = new ImageView(ctx);
        adTitle = text(ctx, "");
        adText = text(ctx, "");
        adView.addView(adIcon);
        adView.addView(adTitle);
        adView.addView(adText);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the market details page for the ad's package; dialogAd is assigned later
                // in this method, so it is read only when the strip is tapped.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + dialogAd.getAdUrl())));
            }
        });
        layout.addView(adView);

        // Made after adView and its children exist, because loadAds writes to them.
        dialogAd = new DialogAd(ctx);
        return layout;
    }

    private TextView text(Context ctx, String s) {
        TextView view = new TextView(ctx);
        view.setText(s);
        // 0 is treated as "unset", so the default colour stays.
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        return view;
    }

    /**
     * Called by DialogAd once its data has come: shows the ad unless its app is installed.
     */
    public void loadAds() {
        // If the advertised app is already installed, the strip stays hidden.
        if (dialogAd.packageexist(dialogAd.getAdUrl(), adView.getContext())) {
            return;
        }
        adIcon.setImageDrawable(dialogAd.getIconDrawable());
        adTitle.setText(dialogAd.getAdTitle());
        adText.setText(dialogAd.getAdSummary());
        adView.setVisibility(View.VISIBLE);
    }
}
