/*
 * Drives MainActivity under Robolectric with touches, button clicks, popup rows, dialogs, key
 * events and lifecycle steps, then checks the rendered canvas bitmap, toasts, started intents,
 * written files and the log lines from the ad and analytics stubs. Most tests begin with launch(),
 * which fills the shared fields controller, activity and canvas. Every helper that touches the
 * view reads these fields, so none may run before launch(). Pixel checks pair stroke(), which
 * draws along one row, with thickness(), which counts dark pixels down COLUMN_X. The @After hook
 * puts ad fill back off, because MobileAds keeps it in a static flag.
 */
package com.telberio.fingers.draw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final int LINE_Y = 100;
    /**
     * Column 110 lies inside the 20 to 200 span that stroke() covers, so a vertical count there
     * crosses each horizontal stroke once.
     */
    private static final int COLUMN_X = 110;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CanvasView canvas;

    private void launch() {
        // setup() runs create, start, postCreate, resume and visible in that order.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() sends no focus change, so focus is given here as a device would after showing
        // the window.
        controller.windowFocusChanged(true);
        activity = controller.get();
        canvas = activity.findViewById(R.id.my_canvas);
        // Runs the tasks posted to the main looper, among them the stub ad loads' answers, so they
        // are settled before the test acts.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void noFill() {
        MobileAds.setFill(false);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state; the event goes through
        // the canvas's own touch dispatch and is then returned to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A horizontal drag along y from x 20 to 200. */
    private void stroke(int y) {
        touch(MotionEvent.ACTION_DOWN, 20, y);
        // Sends moves at x 40, 60, up to 200, nine points 20 px apart, and then lifts at 200
        // again.
        for (int x = 40; x <= 200; x += 20) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 200, y);
    }

    /** How many pixels of the rendered canvas's column x are drawn on (green under 128). */
    private int thickness(int x) {
        Bitmap rendered = canvas.getBitmap();
        int drawn = 0;
        for (int y = 0; y < rendered.getHeight(); y++) {
            // Black, and the near-pure red from the colour test, both have green close to 0, while
            // white has 255, so the 128 cut counts pen pixels and skips erased ones.
            drawn += Color.green(rendered.getPixel(x, y)) < 128 ? 1 : 0;
        }
        return drawn;
    }

    private int pixel(int x, int y) {
        return canvas.getBitmap().getPixel(x, y);
    }

    private void assertStroke(int color, int width) {
        stroke(LINE_Y);
        assertEquals(color, pixel(COLUMN_X, LINE_Y));
        // The delta lets the count be off by up to 2: for a 5 px pen, 3 to 7 pass. The count spans
        // the whole column, so dark pixels left in column 110 outside this row's band would add to
        // it; repeating a stroke on the same row only overlaps.
        assertEquals(width, thickness(COLUMN_X), 2);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the test looks at the result.
        shadowOf(getMainLooper()).idle();
    }

    private PopupWindow popupItem(int button, int position) {
        click(button);
        // The latest popup is the one the click just opened, since the shadow application records
        // each popup as it shows.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        // Clicks the row as the list would, with the id its adapter gives that position; the view
        // argument is null because nothing here reads it.
        items.performItemClick(null, position, items.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
        return popup;
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void startOpensTheLauncherActivityAndReportsIt() {
        // The package manager's launch intent, the one a launcher sends, must name MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telberio.fingers.draw");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Only create and start run here, so the checks below see the state before postCreate and
        // resume: the overlay still visible and the loading fragment present.
        controller = Robolectric.buildActivity(MainActivity.class, launch).create().start();
        activity = controller.get();
        assertNotNull(activity.findViewById(R.id.my_canvas));
        for (int id : new int[]{R.id.btn_right1, R.id.btn_right2, R.id.btn_right3,
                R.id.btn_right4, R.id.btn_right5, R.id.btn_right6, R.id.btn_right7}) {
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        View overlay = activity.findViewById(R.id.background_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_loading"));

        controller.postCreate(null).resume().visible().windowFocusChanged(true);
        // Once the rest of the lifecycle and window focus have run, the loading fragment must be
        // gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_loading"));
        // Advancing the looper clock by 2 s runs the delayed task that hides the overlay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, overlay.getVisibility());
        controller.pause().stop();
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("Analytics");
        assertEquals("hit UA-00000000-0 screen MainActivity {&t=screenview}",
                analytics.get(0).msg);
        assertEquals("activity start: MainActivity", analytics.get(1).msg);
        assertEquals("activity stop: MainActivity", analytics.get(2).msg);
        // Exactly three entries, in order: one screen hit, then one start report and one stop
        // report.
        assertEquals(3, analytics.size());
    }

    @Test
    public void aDragLeavesAStrokeAndATapLeavesADot() {
        launch();
        assertStroke(Color.BLACK, 5);
        // A tap with no move must still mark the canvas; the check at y 253 looks 3 px below the
        // touch point.
        touch(MotionEvent.ACTION_DOWN, 60, 250);
        touch(MotionEvent.ACTION_UP, 60, 250);
        assertEquals(Color.BLACK, pixel(60, 253));
        // Drawing must enable btn_right3, the button the undo test uses.
        assertTrue(activity.findViewById(R.id.btn_right3).isEnabled());
    }

    @Test
    public void twoUndosRemoveTwoStrokes() {
        launch();
        stroke(LINE_Y);
        stroke(200);
        // Undo removes the most recent stroke first: row 200 turns white while row LINE_Y stays
        // black.
        click(R.id.btn_right3);
        assertEquals(Color.WHITE, pixel(COLUMN_X, 200));
        assertEquals(Color.BLACK, pixel(COLUMN_X, LINE_Y));
        click(R.id.btn_right3);
        assertEquals(0, thickness(COLUMN_X));
        // With no stroke left, the undo button must be disabled.
        assertFalse(activity.findViewById(R.id.btn_right3).isEnabled());
    }

    @Test
    public void clearWhitensTheCanvasAndReturnsToThePen() {
        launch();
        stroke(200);
        // Picks row 1 of btn_right5's popup, the eraser as the eraser test uses it, so that the
        // check below shows clear going back to the black 5 px pen.
        popupItem(R.id.btn_right5, 1);
        click(R.id.btn_right7);
        assertEquals(0, thickness(COLUMN_X));
        assertStroke(Color.BLACK, 5);
    }

    @Test
    public void okInTheColourPickerSetsThePenColour() {
        launch();
        popupItem(R.id.btn_right5, 3);
        click(R.id.btn_right6);
        Dialog picker = dialog();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The top-right corner of the saturation and brightness square gives full saturation and
        // full brightness of the current hue; the checks below expect that to come out red.
        MotionEvent corner = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                square.getWidth() - 1, 0, 0);
        square.dispatchTouchEvent(corner);
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        View colour = activity.findViewById(R.id.btn_right6);
        int red = ((ColorDrawable) colour.getBackground()).getColor();
        // Allows green and blue up to 7 instead of demanding an exact pure red.
        assertTrue(Color.red(red) == 255 && Color.green(red) < 8 && Color.blue(red) < 8);
        // The pen must now draw in the picked colour, still at 5 px.
        assertStroke(red, 5);

        click(R.id.btn_right6);
        picker = dialog();
        picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue)
                .dispatchTouchEvent(corner);
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Cancel after moving the hue must leave both the button's background and the pen at the
        // earlier red.
        shadowOf(getMainLooper()).idle();
        assertEquals(red, ((ColorDrawable) colour.getBackground()).getColor());
        assertStroke(red, 5);
    }

    @Test
    public void aWidthItemSetsTheNextStrokesWidth() {
        launch();
        // Row 3 of btn_right4's popup gives the 30 px stroke that the check below expects.
        popupItem(R.id.btn_right4, 3);
        assertStroke(Color.BLACK, 30);

        PopupWindow eraserPopup = popupItem(R.id.btn_right5, 3);
        click(R.id.btn_right4);
        // After that btn_right5 choice, btn_right4 opens no new popup: the latest is still the one
        // from btn_right5, and the next stroke still draws black.
        assertEquals(eraserPopup,
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        stroke(200);
        assertEquals(Color.BLACK, pixel(COLUMN_X, 200));
    }

    @Test
    public void anEraserItemDrawsWhiteAtItsWidth() {
        launch();
        popupItem(R.id.btn_right4, 5);
        stroke(LINE_Y);
        popupItem(R.id.btn_right5, 1);
        stroke(LINE_Y);
        assertEquals(Color.WHITE, pixel(COLUMN_X, LINE_Y));
        // Row 5's pen stroke is 80 px thick. The row 1 eraser, drawn along the same row, whitens a
        // 30 px band through its middle and leaves about 50 dark pixels in the column.
        assertEquals(80 - 30, thickness(COLUMN_X), 2);
    }

    @Test
    public void saveAsksForStorageThenSavesANamedPng() {
        launch();
        click(R.id.btn_right1);
        // The save click must ask for storage permission with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric gives no answer to the request by itself, so the test calls the result
        // callback directly, first with a denial.
        activity.onRequestPermissionsResult(1, new String[]{WRITE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.no_permissions_error), ShadowToast.getTextOfLatestToast());

        // Grants the permission in Robolectric as well as reporting it granted, so both agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(1, new String[]{WRITE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog save = dialog();
        Button ok = ((android.support.v7.app.AlertDialog) save).getButton(Dialog.BUTTON_POSITIVE);
        ok.performClick();
        // OK with an empty name only shows a toast, and the dialog stays open.
        assertEquals(string(R.string.enter_file_name), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());

        EditText name = save.findViewById(R.id.et_file_name);
        name.setText("sketch ");
        ok.performClick();
        // The name "sketch " with its trailing space must be saved as sketch.png under handDraw on
        // external storage, at the canvas's size.
        File saved = new File(Environment.getExternalStorageDirectory(), "handDraw/sketch.png");
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(canvas.getWidth(), png.getWidth());
        assertEquals(canvas.getHeight(), png.getHeight());
        assertEquals(string(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isShowing());

        click(R.id.btn_right1);
        // Opening save again pre-fills the last name, trimmed.
        assertEquals("sketch", ((EditText) dialog().findViewById(R.id.et_file_name))
                .getText().toString());
    }

    @Test
    public void shareSendsTheCanvasThroughTheFileProvider() {
        launch();
        click(R.id.btn_right2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.telberio.fingers.draw.fileprovider", stream.getAuthority());
        File png = new File(activity.getCacheDir(), "images/handDrawImage.png");
        assertEquals(canvas.getWidth(), BitmapFactory.decodeFile(png.getPath()).getWidth());
    }

    @Test
    public void backOpensTheExitDialog() {
        launch();
        // Both halves of the key press are sent, because Activity turns a back key into
        // onBackPressed only on the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        Dialog exit = ((ExitAdDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_exit")).getDialog();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.byeImageView).getVisibility());
        // Back inside the exit dialog must not close it.
        exit.onBackPressed();
        assertTrue(exit.isShowing());

        exit.findViewById(R.id.btnStayApp).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(exit.isShowing());
        // Staying closes the dialog without finishing the activity.
        assertFalse(activity.isFinishing());

        // A direct onBackPressed must open the dialog again, as a fresh fragment under the same
        // tag.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ExitAdDialogFragment again = (ExitAdDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_exit");
        again.getDialog().findViewById(R.id.btnExitApp).performClick();
        assertTrue(activity.isFinishing());
    }

    private int logged(String message) {
        // Counts only exact matches. ShadowLog keeps entries across launches within a test until
        // clear() is called, so tests clear it between phases.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theFullScreenAdIsAskedForFourTimesAtMostAndShownOnce() {
        launch();
        // With fill off every load fails, and the activity stops after four requests in all.
        assertEquals(4, logged("InterstitialAd: ad request"));

        ShadowLog.clear();
        MobileAds.setFill(true);
        launch();
        // With fill on, the first load succeeds, so there is one request and exactly one show.
        assertEquals(1, logged("InterstitialAd: ad request"));
        assertEquals(1, logged("InterstitialAd: shows ca-app-pub-0000000000000000/0000000000"));

        ShadowLog.clear();
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        controller.pause();
        // The posted load answers run only after pause, and no show may follow a pause, even
        // though fill is still on.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, logged("InterstitialAd: shows ca-app-pub-0000000000000000/0000000000"));
    }

    @Test
    public void theBannerLoadsAndFollowsTheActivity() {
        launch();
        assertEquals(1, logged("AdView: ad request"));
        // Clears first, so the resume from launch's setup isn't counted; the chain below then
        // gives two pauses, one resume and one destroy.
        ShadowLog.clear();
        controller.pause().resume().pause().stop().destroy();
        assertEquals(2, logged("AdView: paused"));
        assertEquals(1, logged("AdView: resumed"));
        assertEquals(1, logged("AdView: destroyed"));
    }
}
