/*
 * Drawing screen that wires a CanvasView to toolbar buttons for save, share, undo, pen width,
 * eraser, color and clear, and runs banner and interstitial ads. The eraser is pen drawing in
 * white at eraserWidth: penMode goes false while penColor and strokeWidth keep the pen's settings,
 * and picking a color, tapping the width button or clearing restores them. Saving asks for storage
 * permission first, and onRequestPermissionsResult reopens the save dialog once permission is
 * granted. Loading the interstitial shows a loading dialog, which the ad callbacks and onPause
 * hide by posting message 2 to handler.
 */
package com.telberio.fingers.draw;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        CanvasView.StrokeCountListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Toolbar buttons found by the ids btn_right7 through btn_right1 and wired in onCreate.
     */
    private Button btnClear = null;
    private Button btnEraser = null;
    private Button btnStrokeWidth = null;
    private Button btnColor = null;
    private Button btnUndo = null;
    private Button btnShare = null;
    private Button btnSave = null;
    private CanvasView canvasView = null;
    private String fileName = "";
    /**
     * Color last sent to the canvas; it is white while erasing, unlike penColor.
     */
    private int currentColor = 0;
    int lastClickedId = 0;
    private InterstitialAd interstitialAd = null;
    private AdView adView = null;
    private View backgroundView = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;
    /**
     * Non-null from showLoadingDialog until hideLoadingDialog, which uses it to know whether there
     * is a dialog to dismiss.
     */
    private LoadingDialogFragment loadingDialog = null;
    private boolean dialogShown = false;
    /**
     * Counts interstitial retries after load failures and is reset on a successful load.
     */
    private int adRetryCount = 0;
    /**
     * Canvas size recorded in onWindowFocusChanged; saving renders the image at this size.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Pen width chosen in the width menu. It is kept while the eraser is active, so pen mode can
     * restore it.
     */
    private float strokeWidth = 5f;
    private float eraserWidth = 5f;
    private int penColor = Color.BLACK;
    /**
     * False while the eraser is active.
     */
    private boolean penMode = true;
    /**
     * Set in onPause and onDestroy and cleared when loading starts; a loaded interstitial is shown
     * only while this is false.
     */
    private boolean paused;

    /**
     * Does nothing while a dialog is already shown.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogFragment().newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            loadingDialog.show(transaction, "dialog_loading");
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            // The splash background view goes too, which can hide it before its two-second timer
            // does.
            backgroundView.setVisibility(View.GONE);

            loadingDialog.dismiss();
            // Cleared so the next showLoadingDialog creates a new fragment.
            loadingDialog = null;
        }
    }

    private void loadBannerAd() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        // The dialog stays up until an ad callback or onPause posts message 2.
        showLoadingDialog();
        paused = false;

        String adId = getString(R.string.ad_unit_id_full_banner);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adId);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                adRetryCount = 0;
                // Only the first loaded ad is shown. If the activity is paused at that moment, the
                // flag is still set, so no later load shows an ad, and onPause has already hidden
                // the dialog.
                if (adShownOnce == false) {
                    if (paused == false) {
                        interstitialAd.show();
                        Message message = Message.obtain();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    adShownOnce = true;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);

                // The count is checked before it is incremented, so counts 0, 1 and 2 retry, for
                // at most four loads in all. The message above has already hidden the dialog, and
                // retries do not show it again.
                if (adRetryCount < 3) {
                    requestInterstitialAd();
                    ++adRetryCount;
                }
            }
        });

        requestInterstitialAd();
    }

    /**
     * Needs interstitialAd to have been created by loadInterstitialAd first.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Writes cache/images/handDrawImage.png, overwritten on each share, and returns a content URI
     * for it. Returns null when the folder can't be created or writing fails. PNG is lossless, so
     * quality 0 has no effect.
     */
    public Uri saveBitmapToCache(Bitmap b) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is compressed to memory before the folder is checked, so the bytes are ready
        // for a single write.
        b.compress(Bitmap.CompressFormat.PNG, 0, bytes);
        File file;
        Uri contentUrl = null;
        File f = new File(getCacheDir(), "images");
        // Stays true when the folder already exists.
        boolean doSave = true;

        if (!f.exists()) {
            // mkdir creates only the last folder; its parent is the app cache folder.
            doSave = f.mkdir();
        }

        if (doSave) {
            file = new File(f, "handDrawImage.png");
            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(file);
                fo.write(bytes.toByteArray());
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
                // The finally block still closes the stream before null is returned.
                return null;
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception : " + e.getMessage());
                    }
                }
            }

            // The authority must match a FileProvider declared for the app, with paths that cover
            // cache/images, or getUriForFile throws IllegalArgumentException.
            contentUrl = FileProvider.getUriForFile(
                    this,
                    "com.telberio.fingers.draw.fileprovider",
                    file);
        }

        return contentUrl;
    }

    @Override
    public void onStrokeCountChanged(int count) {
        // Undo is enabled only while the canvas holds at least one stroke.
        btnUndo.setEnabled(count > 0);
    }

    /**
     * Renders the canvas at the size recorded on focus change into handDraw on external storage,
     * overwriting any file with the same name. Returns true only when the folder exists or was
     * created and the write threw no exception.
     */
    public boolean saveImageFile(String fileName) {
        boolean success = false;
        FileOutputStream fo = null;
        String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();
        File fileDir = new File(extStorageDirectory, "handDraw");
        boolean doSave = true;

        if (!fileDir.exists()) {
            doSave = fileDir.mkdir();
        }

        if (doSave) {
            // The bitmap is rendered before the file is opened, with white painted under the
            // strokes.
            Bitmap bitmap = canvasView.renderBitmap(canvasWidth, canvasHeight);

            try {
                File file = new File(fileDir, fileName);
                fo = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
                // Refresh gallery
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{file.getAbsolutePath()}, null, null);
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.getMessage());
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception : " + e.getMessage());
                    }
                }
            }
        }

        return success;
    }

    public void setPenColor(int color) {
        // penColor is left unchanged, so the eraser can paint white here while the pen's color is
        // kept.
        currentColor = color;
        btnColor.setBackgroundColor(currentColor);
        canvasView.setColor(currentColor);
    }

    public void showExitDialog() {
        ExitAdDialogFragment dialog = new ExitAdDialogFragment().newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        dialog.show(transaction, "dialog_exit");
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts an
     * asynchronous request with code 1 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        boolean granted = true;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }

        return granted;
    }

    public void showSaveDialog() {
        // Without permission nothing is shown now; the dialog opens later from the permission
        // result.
        boolean storageOK = checkStoragePermission();

        if (storageOK) {
            final View dialogView = getLayoutInflater()
                    .inflate(R.layout.view_save_file, null);
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            alertBuilder.setTitle(getResources().getString(R.string.save_file));
            // The listener here is null; the real handler is set after show, so the dialog closes
            // only on a successful save.
            alertBuilder.setPositiveButton(android.R.string.ok, null);
            alertBuilder.setNegativeButton(android.R.string.cancel, null);
            alertBuilder.setView(dialogView);

            final EditText fileNameInput = (EditText) dialogView
                    .findViewById(R.id.et_file_name);

            // Prefilled with the last name saved successfully, and empty at first.
            fileNameInput.setText(fileName);

            final AlertDialog dialog = alertBuilder.create();
            dialog.show();
            // getButton returns the button only after show. This listener replaces the default
            // dismiss, so an empty name or a failed save leaves the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String newFileName = fileNameInput.getText().toString().trim();
                            if (!newFileName.isEmpty()) {
                                // The name is trimmed and given an extension, so "  sketch " is
                                // saved as sketch.png.
                                boolean result = saveImageFile(newFileName + ".png");
                                if (result) {
                                    fileName = newFileName;
                                    showToast(R.string.save_success);
                                    dialog.dismiss();
                                } else {
                                    showToast(R.string.save_fail);
                                }
                            } else {
                                showToast(R.string.enter_file_name);
                            }
                        }
                    });

            fileNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
        }
    }

    public void showColorPicker() {
        // The picker opens at penColor, not currentColor, so it starts from the pen's color even
        // while erasing.
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(
                this,
                penColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(
                            AmbilWarnaDialog dialog,
                            int color) {
                        penColor = color;
                        setPenColor(color);
                        // Choosing a color leaves eraser mode and restores the pen width.
                        if (penMode == false) {
                            canvasView.setPaintStrokeWidth(strokeWidth);
                            penMode = true;
                        }
                    }
                });
        colorPicker.show();
    }

    public void shareImage() {
        // Uses the view's current size, unlike saving, and needs no storage permission because the
        // file goes to the app cache.
        Bitmap bitmap = canvasView.getBitmap();
        Uri shareBitmapUri = saveBitmapToCache(bitmap);
        // A null URI, returned when the cache write fails, shares nothing and shows no message.
        if (shareBitmapUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Lets the chosen app read the content URI without any other permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareBitmapUri);
            shareIntent.setDataAndType(shareBitmapUri, getContentResolver().getType(shareBitmapUri));
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(
                    shareIntent,
                    getResources().getString(R.string.share_list)));
        }
    }

    public void undo() {
        canvasView.undo();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit dialog instead of finishing the activity.
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        lastClickedId = view.getId();

        // The width and eraser buttons have their own listeners in onCreate and are not routed
        // here.
        switch (view.getId()) {
            case R.id.btn_right1:
                showSaveDialog();
                break;
            case R.id.btn_right2:
                shareImage();
                break;
            case R.id.btn_right3:
                undo();
                break;
            case R.id.btn_right6:
                showColorPicker();
                break;
            case R.id.btn_right7:
                // Clearing also switches from the eraser back to the pen's color and width.
                canvasView.clear();
                if (penMode == false) {
                    setPenColor(penColor);
                    canvasView.setPaintStrokeWidth(strokeWidth);
                    penMode = true;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        canvasView = (CanvasView) findViewById(R.id.my_canvas);
        canvasView.setListener(this);
        btnClear = (Button) findViewById(R.id.btn_right7);
        btnColor = (Button) findViewById(R.id.btn_right6);
        btnEraser = (Button) findViewById(R.id.btn_right5);
        btnStrokeWidth = (Button) findViewById(R.id.btn_right4);
        btnUndo = (Button) findViewById(R.id.btn_right3);
        btnShare = (Button) findViewById(R.id.btn_right2);
        btnSave = (Button) findViewById(R.id.btn_right1);

        btnClear.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        btnStrokeWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In eraser mode the first tap only restores the pen; the width menu opens on the
                // next tap.
                if (penMode == false) {
                    setPenColor(penColor);
                    canvasView.setPaintStrokeWidth(strokeWidth);
                    penMode = true;
                } else {
                    PopupMenu popup = new PopupMenu(MainActivity.this, btnStrokeWidth);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.stroke_popup_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items map to fixed widths, for example three gives 10; any
                            // other id falls back to 5.
                            switch (item.getItemId()) {
                                case R.id.one:
                                    strokeWidth = 2;
                                    break;
                                case R.id.two:
                                    strokeWidth = 5;
                                    break;
                                case R.id.three:
                                    strokeWidth = 10;
                                    break;
                                case R.id.four:
                                    strokeWidth = 30;
                                    break;
                                case R.id.five:
                                    strokeWidth = 50;
                                    break;
                                case R.id.six:
                                    strokeWidth = 80;
                                    break;
                                default:
                                    strokeWidth = 5;
                                    break;
                            }

                            // The new width applies to strokes finished from now on; stored
                            // strokes keep their own widths.
                            canvasView.setPaintStrokeWidth(strokeWidth);

                            return true;
                        }
                    });

                    popup.show();
                }
            }
        });

        btnEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(MainActivity.this, btnEraser);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.eraser_popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Erasing paints white at eraserWidth. strokeWidth and penColor stay
                        // untouched so the pen can be restored.
                        penMode = false;

                        switch (item.getItemId()) {
                            case R.id.eraser_width_5:
                                eraserWidth = 5;
                                break;
                            case R.id.eraser_width_30:
                                eraserWidth = 30;
                                break;
                            case R.id.eraser_width_50:
                                eraserWidth = 50;
                                break;
                            case R.id.eraser_width_80:
                                eraserWidth = 80;
                                break;
                            default:
                                eraserWidth = 5;
                                break;
                        }

                        canvasView.setPaintStrokeWidth(eraserWidth);
                        setPenColor(Color.WHITE);

                        return true;
                    }
                });

                popup.show();
            }
        });

        // Sends the initial black to the canvas and to the color button.
        setPenColor(penColor);

        // The ads SDK is initialized before the banner and interstitial loads below.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));
        adView = (AdView) findViewById(R.id.adView);
        backgroundView = findViewById(R.id.background_view);
        backgroundView.setVisibility(View.VISIBLE);

        // Created on the main thread, this Handler hides the background view after 2000 ms, unless
        // hideLoadingDialog has already done so.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backgroundView.setVisibility(View.GONE);
            }
        }, 2000);

        loadBannerAd();
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps an interstitial that loads later from being shown.
        paused = true;
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // The message is posted rather than handled at once, so the loading dialog is dismissed on
        // a later pass of the main loop.
        Message message = Message.obtain();
        message.what = 2;
        handler.sendMessage(message);
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 comes from checkStoragePermission.
            case 1: {
                // An empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSaveDialog();
                } else {
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.no_permissions_error),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshed on every focus change; saveImageFile renders at these numbers.
        canvasWidth = canvasView.getWidth();
        canvasHeight = canvasView.getHeight();
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper; message 1 shows the loading dialog and message 2 hides it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                showLoadingDialog();
            } else if (msg.what == 2) {
                hideLoadingDialog();
            }
        }
    };

    /**
     * Set on the first loaded interstitial, whether or not it was shown, and keeps later loads
     * from showing another.
     */
    private boolean adShownOnce = false;
}
