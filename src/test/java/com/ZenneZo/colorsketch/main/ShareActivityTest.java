/*
 * Drives ShareActivity under Robolectric. Each test starts it with an intent that may carry an
 * image path and where the image came from, taps its controls, and checks the intents it starts,
 * its dialogs and toasts, the default shared preferences and which views show. The ad stubs only
 * write log lines, so the logs tagged "Ads_init" and "MoreAppAd" are how a test tells whether an
 * interstitial or an app list was requested. Shared preferences carry over between activities
 * started within one test, so later starts see what earlier ones stored.
 */
package com.ZenneZo.colorsketch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ZenneZo.colorsketch.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The Robolectric application, used as the context for launch intents, shared preferences and
     * the connectivity service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes an all-black 120 by 80 PNG named sketch.png into the shadowed external storage folder
     * and returns it. The first test waits for the width 120 to be decoded, and the share test
     * needs the file under external storage so the provider can map it to the external root.
     */
    private File savedImage() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "sketch.png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Puts "path" and "from" together only when path is non-null, so a null path starts the screen
     * with neither extra. setup() runs the activity through create, start and resume, so its
     * dialog and ad requests are already made when this returns.
     */
    private ShareActivity start(String path, String from) {
        Intent intent = new Intent(app, ShareActivity.class);
        if (path != null) {
            intent.putExtra("path", path).putExtra("from", from);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    // Moves the clock on by the tap guard's 2 s window, then taps.
    private void tapLater(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.findViewById(id).performClick();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTheSavedImageAndTheSavedDialog() throws Exception {
        File file = savedImage();
        ShareActivity activity = start(file.getPath(), "editor");

        // getLatestDialog gives the most recently shown dialog, here the one this start just
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Image saved", ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals("Your image is saved at:\n" + file.getPath(),
                ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // With the yes button hidden, no is the only way out, and tapping it dismisses the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.yes).getVisibility());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());

        SubsamplingScaleImageView image = activity.findViewById(R.id.image);
        // The image view decodes its source off the main thread, so this polls: up to 200 rounds
        // of sleeping 20 ms and draining the main looper, about 4 seconds, until the source width
        // is known; 120 then matches the width savedImage wrote.
        for (int i = 0; i < 200 && image.getSWidth() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(120, image.getSWidth());
    }

    @Test
    public void galleryImagesSkipTheDialogAndNoExtrasLoadNoImage() throws Exception {
        start(savedImage().getPath(), "gallery");
        // Coming from "gallery" opens no dialog at all, so the latest dialog is still null after
        // this start.
        assertNull(ShadowDialog.getLatestDialog());

        ShareActivity activity = start(null, null);
        assertFalse(((SubsamplingScaleImageView) activity.findViewById(R.id.image)).hasImage());
        // No image is set without a path, yet a dialog shows; since the gallery start opened none,
        // this dialog belongs to the start without extras.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareSendsTheImageThroughTheProviderAndRequestsAnInterstitialUnlessAdsAreDisabled() throws Exception {
        File file = savedImage();
        ShareActivity activity = start(file.getPath(), "editor");
        tapLater(activity, R.id.share_rel);

        // The activity wraps its send intent in a chooser, so the send intent is read back from
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Color Sketch", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I made this picture with Color Sketch. Make yours too:\n\n"
                        + "https://play.google.com/store/apps/details?id=com.ZenneZo.colorsketch",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the app's package plus ".provider", and the path starts with the root
        // name external, which covers the folder savedImage writes to.
        assertEquals("content://com.ZenneZo.colorsketch.provider/external/sketch.png", stream.toString());
        // One interstitial request has been logged by the time the chooser starts.
        assertEquals(1, ShadowLog.getLogsForTag("Ads_init").size());

        // With ads disabled the banner is gone and sharing still works, with no interstitial requested.
        // (FileProvider keeps its roots for the whole run, so this stays in the test that shared first.)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isAdsDisabled", true).commit();
        activity = start(file.getPath(), "editor");
        assertEquals(View.GONE, visibility(activity, R.id.adView_layout));
        tapLater(activity, R.id.share_rel);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The count staying at 1 after this second share shows that no further interstitial was
        // requested once the flag was set.
        assertEquals(1, ShadowLog.getLogsForTag("Ads_init").size());
    }

    @Test
    public void shareOfAFileOutsideTheProviderPathsStartsNothing() {
        // This path lies outside every folder the provider maps, so no content URI can be made for
        // it, and the share tap must start no chooser.
        ShareActivity activity = start("/outside/sketch.png", "editor");
        tapLater(activity, R.id.share_rel);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreAppsViewsTheDeveloperPage() {
        ShareActivity activity = start(null, null);
        tapLater(activity, R.id.more_rel);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ZenneZo", intent.getDataString());
    }

    @Test
    public void homeReturnsToMainActivityAndFinishes() {
        ShareActivity activity = start(null, null);
        // Clicked without waiting 2 seconds, so the home button is accepted right after start.
        activity.findViewById(R.id.home).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with both flags checks that both are set while allowing any other flags.
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backArrowClosesTheScreen() {
        ShareActivity activity = start(null, null);
        activity.findViewById(R.id.back_arrow).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachFaceAndItsTwinSelectOnlyThatRating() {
        ShareActivity activity = start(null, null);
        int[][] cases = {
                // tapped, its label, its panel, then the faces' drawables: bad, good, excellent
                {R.id.lay_bad, R.id.txt_b, R.id.lay_UseBad, R.drawable.bad_2, R.drawable.good, R.drawable.excellent},
                {R.id.lay_good_Hide, R.id.txt_g, R.id.lay_UseGood, R.drawable.bad, R.drawable.good_2, R.drawable.excellent},
                {R.id.lay_excellent, R.id.txt_e, R.id.lay_UseExcellent, R.drawable.bad, R.drawable.good, R.drawable.excellent_2},
        };
        int[] faces = {R.id.img_b, R.id.img_g, R.id.img_e};
        int[] labels = {R.id.txt_b, R.id.txt_g, R.id.txt_e};
        int[] panels = {R.id.lay_UseBad, R.id.lay_UseGood, R.id.lay_UseExcellent};
        for (int[] c : cases) {
            // Each case waits out the guard before tapping, since one accepted tap blocks the next
            // for 2 seconds.
            tapLater(activity, c[0]);
            assertEquals(View.GONE, visibility(activity, R.id.lay_instructions));
            for (int i = 0; i < 3; i++) {
                // getCreatedFromResId tells which drawable resource the face's background came
                // from: the tapped rating's face shows its _2 drawable and the other two show
                // their plain ones.
                assertEquals(c[3 + i], shadowOf(activity.findViewById(faces[i]).getBackground()).getCreatedFromResId());
                // Only the tapped rating's label is green and the others light; likewise only its
                // panel is visible.
                int color = labels[i] == c[1] ? R.color.green : R.color.color_light;
                assertEquals(activity.getColor(color), ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
                assertEquals(panels[i] == c[2] ? View.VISIBLE : View.GONE, visibility(activity, panels[i]));
            }
        }
    }

    @Test
    public void feedbackMailIsStoredSentAndItsResultShowsMoreApps() {
        ShareActivity activity = start(null, null);
        // First select the bad face, then tap that rating's tab, which sends the mail.
        tapLater(activity, R.id.lay_bad);
        tapLater(activity, R.id.lay_TabBad);

        // The "feedBack" flag is already stored as true once the mail intent starts.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feedBack", false));
        // The mail is started for a result, which lets the test hand a result back below.
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI carries an empty cc, a subject and a prompt as the body, each
        // percent-encoded, so spaces become %20 and the colon becomes %3A.
        assertEquals("mailto:feedback@example.com?cc=&subject=Color%20Sketch%20V1.0%202"
                + "&body=Tell%20us%20what%20we%20can%20do%20better%3A", mail.getDataString());

        // Even a cancelled result hides the help panel and shows more apps, so the outcome of the
        // mail does not matter.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, visibility(activity, R.id.lay_helpFeedback));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppRel));
        // A fresh start shows more apps as well, so what the feedback left behind outlives the
        // activity.
        assertEquals(View.VISIBLE, visibility(start(null, null), R.id.moreAppRel));
    }

    @Test
    public void feedbackWithoutAMailAppSaysSo() {
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent nothing resolves, and no mail app is registered here, so the activity
        // answers with a toast.
        shadowOf(app).checkActivities(true);
        ShareActivity activity = start(null, null);
        tapLater(activity, R.id.lay_TabGood);
        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void excellentFeedbackOpensTheStorePageForAResult() {
        ShareActivity activity = start(null, null);
        tapLater(activity, R.id.lay_TabExcelent);
        // Like the mail path, the store path stores "feedBack" as true before it starts.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feedBack", false));
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ZenneZo.colorsketch", store.getDataString());
    }

    @Test
    public void bannerAreaStaysOnlineAndGoesOfflineAndMoreAppsAreRequested() {
        ShareActivity online = start(null, null);
        // Robolectric begins with an active network, so the banner area shows; the stub banner
        // never loads, so the loading text stays.
        assertEquals(View.VISIBLE, visibility(online, R.id.adView_layout));
        assertEquals("Loading ad...", ((TextView) online.findViewById(R.id.adView_loading_text)).getText().toString());
        assertFalse(ShadowLog.getLogsForTag("MoreAppAd").isEmpty());

        // Clearing the active network makes the next start see no connection and hide the banner
        // area.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, visibility(start(null, null), R.id.adView_layout));
    }

    @Test
    public void oneAcceptedTapBlocksEveryGuardedControlFor2Seconds() {
        ShareActivity activity = start(null, null);
        tapLater(activity, R.id.more_rel);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1500 ms after the accepted tap, a different control is still dropped, so the guard keeps
        // one window shared by all guarded controls rather than one per control.
        activity.findViewById(R.id.lay_TabExcelent).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Another 500 ms brings the total to 2000 ms, and the guard accepts taps again.
        activity.findViewById(R.id.more_rel).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
