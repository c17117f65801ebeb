/*
 * Blocking loading dialog. onCreateDialog builds a themed AlertDialog from the loading layout that
 * neither the back key nor an outside touch can dismiss. onStart darkens the screen behind it and
 * clears the window background. The host has to dismiss it in code.
 */
package com.telberio.fingers.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class LoadingDialogFragment extends DialogFragment {

    private static final String LOG_TAG =
            LoadingDialogFragment.class.getSimpleName();

    /**
     * This is an instance method, so callers write new LoadingDialogFragment().newInstance(),
     * which returns another new fragment.
     */
    public LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(),
                R.style.LoadingDialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_loading_dialog, null);

        // Both the fragment and the dialog are marked not cancelable, so a back press leaves the
        // dialog up.
        setCancelable(false);
        builder.setView(view);
        builder.setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // A dim of 0.93 leaves the content behind nearly black.
        wlp.dimAmount = 0.93f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        // The transparent background lets only the inflated layout show over the dim.
        window.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        AlertDialog d = (AlertDialog) getDialog();
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        Button negativeButton  = d.getButton(Dialog.BUTTON_NEGATIVE);
        negativeButton.setEnabled(false);
        Button neutralButton  = d.getButton(Dialog.BUTTON_NEUTRAL);
        neutralButton.setEnabled(false);

        d.setCanceledOnTouchOutside(false);
    }
}
