/*
 * Exercises the photo editor, whose interface is a WebView page that talks to native code. The
 * page helper plays the page's side: a prompt whose message is an action URL; the activity answers
 * by loading javascript: URLs, which the tests read back as the last loaded URL. Saving takes two
 * steps: the saveImage request makes the app ask for CT.getImage() through an alert, and the test
 * replies with an alert carrying a PNG data URL. Files written under the AssetStorage path
 * patterns for scripts, gallery and stickers are checked on disk, and several views are found by
 * numeric ids.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.photoflair.dialog.PhotoFlairDialog;
import com.dradetia.mjf.photoflair.store.PackItemView;
import com.dradetia.mjf.photoflair.store.StorePackBarView;
import com.dradetia.mjf.photoflair.util.AssetStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFlairTest extends AppTestSupport {

    /**
     * A receiver that does nothing; JsResult and JsPromptResult need one to be built, and these
     * tests never read the confirm or cancel outcome.
     */
    private static final JsResult.ResultReceiver IGNORED = new JsResult.ResultReceiver() {
        @Override
        public void onJsResultComplete(JsResult result) {
        }
    };

    /** The page sends a message to the app, as its prompt() does. */
    private static void page(WebView web, String message) {
        // Calls the chrome client's onJsPrompt as the WebView would when the page calls prompt(),
        // with the action URL as the message and an empty URL and default value, then idles so the
        // app's reply runs.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", message, "", new JsPromptResult(IGNORED));
        idle();
    }

    private static WebView web(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    private static String script(PhotoEditActivity editor, String name) throws Exception {
        // Formats the scripts path pattern with the file name and reads the whole generated script
        // as UTF-8 text.
        return new String(Files.readAllBytes(new File(String.format(AssetStorage.getScriptsPathPattern(editor), name)).toPath()), "UTF-8");
    }

    /** Picks a picture from the gallery app for the editor. */
    private static void pickPicture(PhotoEditActivity editor) throws Exception {
        ((ViewGroup) editor.findViewById(1000001)).getChildAt(1).performClick();
        // Clicking the second child of the view with id 1000001 is expected to start an
        // ACTION_PICK intent, which answerPick then answers with a picture.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        answerPick(editor, pick);
        settle();
    }

    /** The editor saves the edited picture, which the page hands over. */
    private static void save(PhotoEditActivity editor) throws Exception {
        WebView page = web(editor);
        page(page, "http://editor.example/action/saveImage");
        // The app reacts to saveImage by asking the page for its image through alert().
        assertEquals("javascript:alert(CT.getImage())", shadowOf(page).getLastLoadedUrl());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x40 opaque bitmap in one colour, PNG-encoded at quality 100, becomes the data URL
        // the page hands over; flag 0 is Base64.DEFAULT, whose output wraps lines.
        Bitmap edited = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        edited.eraseColor(0xFF3366CC);
        edited.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), 0),
                new JsResult(IGNORED));
        settle();
    }

    private static File gallery(PhotoEditActivity editor) {
        // Formatting the gallery pattern with an empty name yields the gallery folder itself.
        return new File(String.format(AssetStorage.getGalleryPathPattern(editor), ""));
    }

    private static PhotoEditActivity openEditor(MainActivity main) {
        PhotoEditActivity editor = openMenuItem(main, "Photo Booth", PhotoEditActivity.class);
        settle();
        return editor;
    }

    @Test
    public void theGalleryPageShowsAndAPickedPictureOpensInTheEditor() throws Exception {
        MainActivity main = startHome().get();
        PhotoEditActivity editor = openEditor(main);
        screenshot(editor, "photoflair_gallery");
        // The page is loaded with loadDataWithBaseURL, so its base URL tells which page is shown.
        assertTrue(shadowOf(web(editor)).getLastLoadDataWithBaseURL().baseUrl.contains("photoflair/gallery.html"));
        // With no saved photos the generated gallery script passes an empty array.
        assertEquals("getGalleryJSON([]);", script(editor, "gallery.json"));

        pickPicture(editor);
        screenshot(editor, "photoflair_editor");
        String page = shadowOf(web(editor)).getLastLoadDataWithBaseURL().data;
        // The picked picture is embedded in the editor page inline as a JPEG data URL.
        assertTrue(page.contains("<img id=\"photo\" src=\"data:image/jpeg;base64,/9j/"));
    }

    @Test
    public void stickersAndAFrameGoOnThePictureWhichIsSavedSharedAndDeleted() throws Exception {
        MainActivity main = startHome().get();
        PhotoEditActivity editor = openEditor(main);
        pickPicture(editor);
        WebView page = web(editor);
        // The cat query names the pack folder and file; the app answers by passing that image to
        // CT.dropSticker as a PNG data URL, and the same for frames with CT.dropFrame.
        page(page, "http://editor.example/action/getSticker?cat=party/star.png");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:CT.dropSticker('data:image/png;base64,iVBOR"));
        page(page, "http://editor.example/action/getFrame?cat=classic/classic.png");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:CT.dropFrame('data:image/png;base64,iVBOR"));
        // The page reports state 1 first; the menu item with id 12345 then makes the app call
        // CT.resetCanvas().
        page(page, "http://editor.example/action/pageState/1");
        shadowOf(editor).clickMenuItem(12345);
        assertEquals("javascript:CT.resetCanvas()", shadowOf(page).getLastLoadedUrl());

        save(editor);
        screenshot(editor, "photoflair_result");
        // Exactly one file is written, and it is named .jpg although the page handed over a PNG.
        File[] saved = gallery(editor).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        // In the view with id 1234567, child 0 starts a share chooser whose inner intent is
        // ACTION_SEND, and child 2 asks for confirmation before deleting.
        ViewGroup actions = (ViewGroup) editor.findViewById(1234567);
        actions.getChildAt(0).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        actions.getChildAt(2).performClick();
        // saved[0] is still the File read before, so exists() checks the disk after the confirmed
        // delete.
        ShadowDialog.getLatestDialog().findViewById(13).performClick(); // Yes
        settle();
        assertFalse(saved[0].exists());
    }

    @Test
    public void aPhotoIsSavedOnceAndNotShownAsSavedWhenItCannotBeWritten() throws Exception {
        MainActivity main = startHome().get();
        tapMenuItem(main, "Photo Booth");
        // The controller is kept so the same editor can be recreated; after recreate, booth.get()
        // returns the new instance, so every later call goes through it.
        ActivityController<PhotoEditActivity> booth = start(PhotoEditActivity.class, shadowOf(main).getNextStartedActivity());
        settle();
        pickPicture(booth.get());
        save(booth.get());
        // a turned screen writes no second photo
        booth.recreate();
        settle();
        // Still one photo: the recreated editor wrote no copy of the saved picture.
        assertEquals(1, gallery(booth.get()).listFiles().length);

        // Empties and deletes the gallery folder, then creates a plain file at its path, so the
        // next save has no folder to write into.
        File folder = gallery(booth.get());
        for (File photo : folder.listFiles()) {
            photo.delete();
        }
        folder.delete();
        folder.createNewFile();
        pickPicture(booth.get());
        save(booth.get());
        screenshot(booth.get(), "photoflair_not_saved");
        // The view with id 1234567, shown after a successful save, is absent when the write fails.
        assertNull(booth.get().findViewById(1234567));
    }

    /** The store's pack cell that shows the named pack. */
    private static PackItemView pack(Activity activity, String name) {
        // Matches each cell of the scroll layout by its object's name; when none matches it throws
        // an AssertionError naming the pack, so a missing pack fails the test plainly.
        ViewGroup packs = ((StorePackBarView) activity.findViewById(555555)).getScrollLayout();
        for (int i = 0; i < packs.getChildCount(); i++) {
            if (name.equals(((PackItemView) packs.getChildAt(i)).getObject().getName())) {
                return (PackItemView) packs.getChildAt(i);
            }
        }
        throw new AssertionError("no pack " + name);
    }

    @Test
    public void theStoreDownloadsAPackThatIsNotInstalledAndShowsItInstalled() throws Exception {
        MainActivity main = startHome().get();
        PhotoEditActivity editor = openEditor(main);
        editor.findViewById(1000003).performClick();
        settle();
        screenshot(editor, "photoflair_store");
        // The store bar holds four packs.
        assertEquals(4, ((StorePackBarView) editor.findViewById(555555)).getNumPackbarChildren());
        // Index 2 of getCompoundDrawables is the right-hand drawable, which the test reads as the
        // installed mark: Party has it, Lake does not yet.
        assertTrue(pack(editor, "Party").getCompoundDrawables()[2] != null);
        assertTrue(pack(editor, "Lake").getCompoundDrawables()[2] == null);

        pack(editor, "Lake").performClick();
        TextView action = (TextView) editor.findViewById(222222);
        assertEquals("FREE", action.getText().toString());
        action.performClick();
        // A PhotoFlairDialog shows while the pack downloads and is no longer showing once settle
        // has let the download finish.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoFlairDialog);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stickers pattern formatted with "lake" gives the pack's folder, which must now hold
        // wave.png.
        assertTrue(new File(String.format(AssetStorage.getStickersPathPattern(editor), "lake"), "wave.png").exists());
        assertTrue(pack(editor, "Lake").getCompoundDrawables()[2] != null);
        pack(editor, "Lake").performClick();
        // Once the pack is installed its action view is disabled.
        assertFalse(editor.findViewById(222222).isEnabled());
    }

    @Test
    public void aDownloadedStockPhotoIsPickedFromTheStockPageForEditing() throws Exception {
        // Home is started once so the setting can be written, and again so the editor opens from a
        // home created with the new flags.
        startHome();
        setSetting("FeatureFlags", "1966491"); // the seed's flags + PFStockPhotosEnabled 524288
        PhotoEditActivity editor = openEditor(startHome().get());
        editor.findViewById(1000003).performClick();
        settle();
        pack(editor, "Festival").performClick();
        editor.findViewById(222222).performClick();
        settle();
        // Back leaves the store and returns to the editor's start page.
        editor.onBackPressed();
        settle();

        ViewGroup bar = (ViewGroup) editor.findViewById(1000001);
        // The bar with id 1000001 now has a single child, which opens the stock page.
        assertEquals(1, bar.getChildCount());
        bar.getChildAt(0).performClick();
        settle();
        screenshot(editor, "photoflair_stock");
        WebView stock = web(editor);
        assertTrue(shadowOf(stock).getLastLoadDataWithBaseURL().baseUrl.contains("photoflair/stock.html"));
        // The generated assets script lists the downloaded stock image's path.
        assertTrue(script(editor, "assets.json").contains("images/stockPhotos/festival/stage.png"));

        // The folder query names the pack and image; the app then loads the editor page with
        // bt=1&ps=1 in its base URL and the image inline.
        page(stock, "http://app.example/action/pickStockImage?folder=festival/stage.png");
        settle();
        WebView page = web(editor);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.contains("photoflair.html?bt=1&ps=1"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img id=\"photo\" src=\"data:image/jpeg;base64,/9j/"));
    }
}
