/*
 * Robolectric tests that drive MainActivity's web view into the image viewer, the file upload
 * paths and fullscreen video, then check what each path produces. setUp stubs the backend, clears
 * FileChooser's static instance and launches MainActivity, and tearDown clears that instance again
 * so no chooser state carries into the next test. The viewer tests open TouchImageViewActivity and
 * wait for its pages to load. They then feed it synthetic MotionEvents built by the helpers near
 * the end, and read positions from the image matrix. The upload tests answer permission requests
 * and activity results by hand: the PickedImages provider resolves a content Uri to a temp file,
 * and ShadowFileChooserParams turns a result intent into the picked Uri.
 */
package com.dalrofen.playment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import com.dalrofen.playment.shadows.ShadowPlayServicesUtil;
import com.dalrofen.playment.stub.BackendServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayServicesUtil.class, MediaTest.ShadowFileChooserParams.class})
public class MediaTest {
    // Base of every image URL in the viewer tests; BackendServer.lastRequest with a path under it
    // shows whether the viewer fetched that image.
    private static final String IMG = "https://api.backend.example/img/";
    // The order matters: the permission request is compared element by element, and granted()
    // builds one result per entry.
    private static final String[] FILE_PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    // Kept so a test can run configurationChange on the same activity.
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    // Set by viewerImage so a test can read the viewer's pageText afterwards.
    private TouchImageViewActivity viewer;

    @Before
    public void setUp() {
        // The backend stub is in place before launch, so any request the activity makes while
        // starting reaches it.
        TestSupport.backend();
        // FileChooser is a process-wide singleton; each test starts with a new one.
        ReflectionHelpers.setStaticField(FileChooser.class, "instance", null);
        controller = TestSupport.launch();
        main = controller.get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(FileChooser.class, "instance", null);
    }

    // ---- image viewer ----

    @Test
    public void viewImageSchemeOpensViewerThatLoadsImagesAndCountsPages() {
        // Two image URLs joined by '|'; the viewer shows one page for each, hence the "1 / 2"
        // counter below.
        String urls = IMG + "first.png|" + IMG + "second.png";
        // The custom scheme doesn't load a page: the client turns it into a started activity.
        main.webView.getWebViewClient().shouldOverrideUrlLoading(main.webView, "dalrofen://viewImage?" + urls);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), started.getComponent().getClassName());

        // The viewer is built from the very intent MainActivity started, so it sees the same
        // extras.
        TouchImageViewActivity viewer = Robolectric.buildActivity(TouchImageViewActivity.class, started).setup().get();
        // progressDialog is a static field on the viewer, shown as soon as the viewer is set up.
        assertSame(TouchImageViewActivity.progressDialog, ShadowDialog.getLatestDialog());
        ViewPager pager = pager(viewer);
        TouchImageView first = page(pager, 0);
        // The dialog is checked only after the first drawable arrives, because loading that image
        // is what dismisses it.
        TestSupport.idleUntil("first image", () -> first.getDrawable() != null);
        assertFalse(TouchImageViewActivity.progressDialog.isShowing());
        assertNotNull(BackendServer.lastRequest("/img/first.png"));
        assertEquals("1 / 2", viewer.pageText.getText().toString());
        assertEquals(240, first.getDrawable().getIntrinsicWidth());

        // Passing false skips the smooth scroll, so the page counter updates before the next line
        // reads it.
        pager.setCurrentItem(1, false);
        assertEquals("2 / 2", viewer.pageText.getText().toString());
        TestSupport.idleUntil("second image", () -> page(pager, 1).getDrawable() != null);
    }

    @Test
    public void doubleTapZoomsAroundTapAndPagerPagesOnlyAtImageEdge() {
        // The file name carries the 300x200 size that the height check below relies on.
        TouchImageView image = viewerImage(IMG + "a_300x200.png|" + IMG + "b.png");
        ViewPager pager = pager(viewer);
        // viewWidth and viewHeight are the measured view size; every expected position below is
        // derived from them.
        int w = image.viewWidth;
        int h = image.viewHeight;
        // fitted to the view's width, centred, at zoom 1
        assertEquals(w, image.getImageWidth(), 0.5f);
        // Fitted to the width, so the height scales by 200/300. For example, w = 480 gives 320.
        assertEquals(w * 200f / 300f, image.getImageHeight(), 0.5f);
        // Index 5 of a Matrix's values is the y translation: half of the spare height sits above
        // the image.
        assertEquals((h - image.getImageHeight()) / 2f, values(image)[5], 0.5f);

        // The tap goes to the pager, which passes it on to the page underneath; it lands at a
        // quarter of the width.
        doubleTap(pager, w / 4f, h / 2f);
        settle(image);
        // Double tap zooms straight to 3, the same value the pinch test springs back to.
        assertEquals(3f, image.currentZoom, 0.001f);
        // the tapped point (a quarter of the image width) came to the centre
        assertEquals(w / 2f - 3 * w / 4f, values(image)[2], 2f);

        // a swipe to the left (away from the pager's edge gutters) moves the zoomed image, not the
        // pager, and stops at the image's edge
        drag(pager, w - 30, h / 2f, 30, h / 2f);
        // One drag moves left by w - 60 px. With w = 480 the x translation goes from -120 to -540,
        // still short of the limit w - 3w = -960.
        assertEquals(w / 2f - 3 * w / 4f - (w - 60), values(image)[2], 2f);
        // Two more drags would overshoot, so the translation is clamped at w - imageWidth (-960
        // when w = 480).
        drag(pager, w - 30, h / 2f, 30, h / 2f);
        drag(pager, w - 30, h / 2f, 30, h / 2f);
        assertEquals(w - image.getImageWidth(), values(image)[2], 0.5f);
        // The image used up all three drags, so the pager stayed on the first page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1 / 2", viewer.pageText.getText().toString());
        // at the edge the next swipe pages
        drag(pager, w - 30, h / 2f, 30, h / 2f);
        // Once the image can't scroll any further, the same drag moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 2", viewer.pageText.getText().toString());

        // a second double tap goes back to the fitted image
        doubleTap(image, w / 2f, h / 2f);
        // The zoom back is animated; settle steps the clock until it ends.
        settle(image);
        assertEquals(1f, image.currentZoom, 0.001f);
        // At zoom 1 the fitted width equals the view width, so the x translation returns to 0.
        assertEquals(0f, values(image)[2], 0.5f);
    }

    @Test
    public void pinchPastMaxZoomSpringsBackToMaxAndFlingStaysInsideImage() {
        TouchImageView image = viewerImage(IMG + "b_300x200.png");
        int w = image.viewWidth;
        float cy = image.viewHeight / 2f;
        // Every event in the pinch shares this down time; their event times step forward from it.
        long t = SystemClock.uptimeMillis();
        float c = w / 2f;
        // The first finger goes down 20 px left of centre.
        touch(image, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c - 20, cy, 0));
        // A second pointer goes down 20 px right of centre; its index, 1, is packed into the
        // action bits with ACTION_POINTER_INDEX_SHIFT.
        touch(image, two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 20, c + 20, cy));
        // Each step spreads both fingers 40 px further out, so the span grows from 40 to 840 px.
        // That is far beyond the zoom cap.
        for (int i = 1; i <= 10; i++) {
            float d = 20 + i * 40;
            touch(image, two(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, c - d, c + d, cy));
        }
        assertEquals(3.75f, image.currentZoom, 0.001f); // during a pinch up to 1.25 x maxZoom
        // The second finger lifts first, then the last finger; only after that does the zoom
        // spring back.
        touch(image, two(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 420, c + 420, cy));
        touch(image, MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, c - 420, cy, 0));
        settle(image);
        assertEquals(3f, image.currentZoom, 0.001f);

        // a fast swipe to the right flings the image until its left edge reaches the view's edge
        long f = SystemClock.uptimeMillis();
        touch(image, MotionEvent.obtain(f, f, MotionEvent.ACTION_DOWN, 20, cy, 0));
        for (int i = 1; i <= 4; i++) {
            // The finger moves 20 px every 10 ms to the right, about 2000 px/s, so lifting it
            // starts a fling instead of a plain drag.
            touch(image, MotionEvent.obtain(f, f + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 20, cy, 0));
        }
        touch(image, MotionEvent.obtain(f, f + 50, MotionEvent.ACTION_UP, 100, cy, 0));
        // A non-null fling after ACTION_UP shows that the release started one.
        assertNotNull(image.fling);
        settle(image);
        assertEquals(0f, values(image)[2], 1f); // the fling moves in whole pixels
        // Direction -1 asks whether the image can scroll toward its left edge; at translation 0 it
        // can't.
        assertFalse(image.canScrollHorizontally(-1));
    }

    // ---- file upload ----

    @Test
    public void fileInputAsksPermissionThenHandsPickedUriToPage() {
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        // A one-element array lets the lambda store the result, since a lambda can only capture
        // effectively final locals.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;
        // Returning true tells the web view that the app owns the callback and will answer it.
        assertTrue(chrome.onShowFileChooser(main.webView, page, null));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        assertArrayEquals(FILE_PERMS, asked.requestedPermissions);
        assertEquals(111, shadowOf(main).getNextStartedActivityForResult().requestCode); // the permission screen
        // Nothing else opens until the permission answer comes back.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The shadow must actually hold the grant, because the code checks permissions again
        // before it opens the chooser.
        shadowOf(main.getApplication()).grantPermissions(FILE_PERMS);
        main.onRequestPermissionsResult(111, FILE_PERMS, granted(PackageManager.PERMISSION_GRANTED));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // Request code 2 marks the file chooser, which wraps an ACTION_GET_CONTENT intent.
        assertEquals(2, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The result reaches onActivityResult, and ShadowFileChooserParams.parseResult turns it
        // into the one-element array the page receives.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got[0]);
    }

    @Test
    public void fileInputDeniedShowsToastAndGrantedOpensChooserAtOnce() {
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        // The callback does nothing; this test only watches which activities start and which
        // toasts appear.
        chrome.onShowFileChooser(main.webView, value -> { }, null);
        assertEquals(111, shadowOf(main).getNextStartedActivityForResult().requestCode); // the permission screen
        // On a denied result the app shows a toast and opens no chooser.
        main.onRequestPermissionsResult(111, FILE_PERMS, granted(PackageManager.PERMISSION_DENIED));
        assertEquals(main.getString(R.string.toast_filechoose_disable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(main.getApplication()).grantPermissions(FILE_PERMS);
        // With the permissions already held, the chooser opens straight away under code 2 and no
        // permission screen comes first.
        chrome.onShowFileChooser(main.webView, value -> { }, null);
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void kitkatFileChooserUploadsPickedImageAsBase64AndCallsPage() throws Exception {
        String uploadUrl = "https://api.backend.example/API4.5/file_upload.php";
        // SDK_INT is a static that the whole run shares, so it is saved here and put back in the
        // finally block.
        int sdk = Build.VERSION.SDK_INT;
        // Level 19 sends fileChooser down the path that uploads the file itself; the upload URL
        // follows the '?'.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            main.webView.getWebViewClient().shouldOverrideUrlLoading(main.webView, "dalrofen://fileChooser?" + uploadUrl);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10002, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Arbitrary bytes, including values above 127, whose Base64 form the upload must match
        // exactly.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, (byte) 0xfe};
        Uri picked = pickedImage(bytes);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // getInstance returns the singleton the command just used, because setUp cleared it and
        // the command created it, so its progressDialog is the one shown.
        FileChooser chooserHelper = FileChooser.getInstance(main, main.webView);
        // The dialog is up while the upload runs, and the answer dismisses it.
        assertTrue(chooserHelper.progressDialog.isShowing());
        TestSupport.idleUntil("upload answer", () -> !chooserHelper.progressDialog.isShowing());

        // The type "png" is taken from the picked file; pickedImage registers png with MimeTypeMap
        // so the lookup succeeds.
        assertEquals("png", BackendServer.lastRequest("file_upload.php").get("type"));
        // The file's bytes are sent as unwrapped Base64 in the data field.
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), BackendServer.lastRequest("file_upload.php").get("data"));
        String js = shadowOf(main.webView).getLastEvaluatedJavascript();
        // The server's JSON answer is handed to the page as one quoted string; its slashes stay
        // escaped, as in upload\/1.png.
        assertTrue(js, js.startsWith("dalrofen_fileChooser_callback(\"{"));
        assertTrue(js, js.contains("upload\\/1.png"));
    }

    @Test
    public void kitkatUploadFailureShowsToastAndCancelledPickSendsNothing() throws Exception {
        FileChooser chooser = FileChooser.getInstance(main, main.webView);
        // Recorded now so the end of the test can show that no new script ran.
        String js = shadowOf(main.webView).getLastEvaluatedJavascript();
        // A cancelled pick creates no progress dialog and sends nothing.
        main.onActivityResult(10002, Activity.RESULT_CANCELED, null);
        assertNull(chooser.progressDialog);

        // Port 1 on that host gives a failing connection, so the upload takes its error path.
        chooser.openFileChooser("https://api.backend.example:1/closed");
        main.onActivityResult(10002, Activity.RESULT_OK, new Intent().setData(pickedImage(new byte[] {1, 2})));
        assertTrue(chooser.progressDialog.isShowing());
        TestSupport.idleUntil("upload error", () -> !chooser.progressDialog.isShowing());
        // On failure the app shows the network_error toast, and the page callback is never
        // evaluated.
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(js, shadowOf(main.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void kitkatUploadOfPickedFileUriTakesItsExtensionFromTheName() throws Exception {
        // A plain file Uri doesn't go through any provider, so the only source of the extension is
        // the ".png" suffix of the name.
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), new byte[] {7, 8});
        FileChooser chooser = FileChooser.getInstance(main, main.webView);
        chooser.openFileChooser("https://api.backend.example/API4.5/file_upload.php");
        main.onActivityResult(10002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.idleUntil("upload answer", () -> !chooser.progressDialog.isShowing());
        assertEquals("png", BackendServer.lastRequest("file_upload.php").get("type"));
        assertEquals(Base64.encodeToString(new byte[] {7, 8}, Base64.NO_WRAP), BackendServer.lastRequest("file_upload.php").get("data"));
    }

    // ---- fullscreen video ----

    @Test
    public void fullscreenVideoCoversWindowAndHidingRestoresScreen() {
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        // The decor view is a FrameLayout; the fullscreen layer is added to it as one more child.
        FrameLayout decor = (FrameLayout) main.getWindow().getDecorView();
        int children = decor.getChildCount();
        View video = new View(main);
        // One flag per show call, set when the app invokes that call's hide callback.
        boolean[] hidden = new boolean[2];
        chrome.onShowCustomView(video, () -> hidden[0] = true);

        // Exactly one layer goes on top of whatever the window already held.
        assertEquals(children + 1, decor.getChildCount());
        View layer = decor.getChildAt(children);
        assertTrue(layer instanceof FullscreenVideoContainer);
        assertSame(layer, video.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().height);
        // The layer consumes touches, so they don't fall through to the page underneath.
        assertTrue(layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // Fullscreen lets the sensor choose the orientation, and hiding restores portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());

        // a second video while one is full screen is sent back at once
        chrome.onShowCustomView(new View(main), () -> hidden[1] = true);
        // The second video's callback fires at once, and no second layer is added.
        assertTrue(hidden[1]);
        assertEquals(children + 1, decor.getChildCount());

        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        // Hiding detaches the layer, calls the first video's callback and restores portrait.
        assertNull(layer.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void turningTheDeviceDuringFullscreenVideoKeepsActivityAndVideo() {
        View video = new View(main);
        shadowOf(main.webView).getWebChromeClient().onShowCustomView(video, () -> { });
        // A landscape qualifier followed by configurationChange stands in for turning the device.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The controller still holds the same instance, so the activity was not recreated.
        assertSame(main, controller.get());
        assertTrue(video.getParent() instanceof FullscreenVideoContainer);
        // Across launch and rotation the backend saw exactly one app_log.php request.
        assertEquals(1, BackendServer.count("app_log.php"));
    }

    // ---- helpers ----

    private static ViewPager pager(TouchImageViewActivity viewer) {
        // The content view's first child is the viewer's root layout, and the pager is the first
        // child of that root.
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewPager) root.getChildAt(0);
    }

    /** The pager adds page 0, then page 1. */
    private static TouchImageView page(ViewPager pager, int position) {
        // Advancing 20 ms first lets the pager finish its pending layout before its children are
        // read.
        TestSupport.advance(20);
        return pager.getChildAt(position).findViewById(R.id.ori_image);
    }

    /** The viewer's first page, its image loaded and laid out. */
    private TouchImageView viewerImage(String url) {
        // The imgurl extra holds the same '|'-joined list that the viewImage command passes on.
        Intent intent = new Intent(main, TouchImageViewActivity.class).putExtra("imgurl", url);
        viewer = Robolectric.buildActivity(TouchImageViewActivity.class, intent).setup().get();
        TouchImageView image = page(pager(viewer), 0);
        // All three conditions are needed before a test reads positions: a drawable, a measured
        // view and a computed image width.
        TestSupport.idleUntil("image", () -> {
            TestSupport.advance(20);
            return image.getDrawable() != null && image.viewWidth > 0 && image.getImageWidth() > 0;
        });
        return image;
    }

    private static void settle(TouchImageView image) {
        TestSupport.idleUntil("animation", () -> {
            TestSupport.advance(16);
            // One 16 ms frame per loop until touch state is NONE; a missing fling or scroller
            // counts as finished.
            return image.state == ImageTouchState.NONE && (image.fling == null || image.fling.scroller == null || image.fling.scroller.isFinished());
        });
    }

    private static float[] values(TouchImageView image) {
        // A Matrix has nine values: index 2 is the x translation and index 5 the y translation.
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        return v;
    }

    private static void touch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Each event is dispatched once, then returned to the pool.
        event.recycle();
    }

    private static void doubleTap(View view, float x, float y) {
        // Two 50 ms taps whose downs are 150 ms apart, close enough together for the gesture
        // detector to count them as one double tap.
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        touch(view, MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(view, MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A slow drag (no fling) in small steps. */
    private static void drag(View view, float x0, float y, float x1, float y1) {
        // Twenty moves 100 ms apart, then the release at 3000 ms, keep the speed low so the
        // release never counts as a fling.
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 20; i++) {
            touch(view, MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y, 0));
        }
        touch(view, MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    // Builds a two-pointer event with ids 0 and 1, both at height y, for the pinch steps.
    private static MotionEvent two(long down, long time, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y;
        coords[1].x = x1;
        coords[1].y = y;
        // Two pointers, no meta or button state, precision 1, and zero device, edge flags, source
        // and flags.
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static int[] granted(int result) {
        // One result per entry of FILE_PERMS, all the same value.
        return new int[] {result, result, result};
    }

    /** A picked image as the gallery hands it back: a content Uri whose _data column is the file. */
    private Uri pickedImage(byte[] bytes) throws Exception {
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), bytes);
        // Static, because the provider instance that reads the path is created by Robolectric, not
        // by this test.
        PickedImages.path = file.getAbsolutePath();
        // Registers the provider under the authority media.test, so content Uris on that authority
        // resolve to it.
        Robolectric.setupContentProvider(PickedImages.class, "media.test");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // Any Uri on this authority gets the same row, so the path part is arbitrary.
        return Uri.parse("content://media.test/images/7");
    }

    /** Robolectric has no WebView provider: parseResult as the platform's gives it (the picked Uri). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // A cancel or an empty result gives null; otherwise the one-element array the page
            // expects.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[] {data.getData()};
        }
    }

    public static class PickedImages extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single value goes into the first projected column, so a query that asks for one
            // column gets back the file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Always image/png, whatever Uri is asked about.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
