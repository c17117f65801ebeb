/*
 * Shows a non-cancelable exit dialog built from an inflated layout holding a native express ad and
 * two buttons: one finishes the host activity, the other only closes the dialog. onCreateDialog
 * wires the buttons and starts the ad load, revealing a fallback image if loading fails. onStart
 * then disables the alert's standard buttons and outside-touch cancelling, and onDestroyView
 * releases the ad view.
 */
package com.telberio.fingers.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Exit dialog showing a native ad, with buttons to leave the app or stay.
 */
public class ExitAdDialogFragment extends DialogFragment {

    private static final String LOG_TAG = ExitAdDialogFragment.class.getSimpleName();
    /**
     * Set in onCreateDialog and read in onDestroyView; it stays null until a dialog has been
     * created.
     */
    private NativeExpressAdView adView = null;

    public ExitAdDialogFragment newInstance() {
        return new ExitAdDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the layout becomes the whole content of the AlertDialog
        // through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_native_ad_dialog, null);

        Button btnExitApp = (Button) view.findViewById(R.id.btnExitApp);
        btnExitApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing the activity, not just dismissing, is what makes this the
                // leave-the-app choice.
                ExitAdDialogFragment.this.getActivity().finish();
            }
        });

        Button btnStayApp = (Button) view.findViewById(R.id.btnStayApp);
        btnStayApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ExitAdDialogFragment.this.dismiss();
            }
        });

        // Declared final so the anonymous ad listener below can reach it.
        final ImageView byeImageView = (ImageView) view.findViewById(R.id.byeImageView);
        adView = (NativeExpressAdView) view.findViewById(R.id.nativeAdView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                //Loaded
                Log.i(LOG_TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //Failed
                Log.i(LOG_TAG, "onAdFailedToLoad");
                // The image is the fallback content when no ad arrives.
                byeImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                Log.i(LOG_TAG, "onAdFailedToLoad");
            }
        });
        // The fragment-level flag stops the back key from dismissing the dialog; the builder flag
        // below applies to the dialog it creates.
        setCancelable(false);

        builder.setView(view);
        builder.setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns the AlertDialog built in onCreateDialog, so the cast holds.
        final AlertDialog alertDialog = (AlertDialog) getDialog();

        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setEnabled(false);

        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setEnabled(false);

        Button neutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutral.setEnabled(false);

        // Together with the cancelable flags, this leaves the two layout buttons as the only ways
        // out.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // The ad view belongs to this dialog's view, which onCreateDialog makes anew each time.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

}
