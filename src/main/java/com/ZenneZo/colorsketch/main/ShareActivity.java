/*
 * Shows a saved image full-screen with pinch zoom and offers home, share and developer-page
 * actions, plus a three-level rating panel that leads to a feedback email or the app's store page.
 * onCreate reads the "path" and "from" extras, loads a banner and an interstitial unless the
 * "isAdsDisabled" preference is true, and wires every click handler. The rating views all route to
 * this class's onClick. The "feedBack" preference, set when a rating tab is tapped, decides
 * whether the rating panel or the more-apps block is shown, both here and in onActivityResult.
 * Most handlers go through singleClick, which drops taps within two seconds of the last accepted
 * one.
 */
package com.ZenneZo.colorsketch.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ZenneZo.colorsketch.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.Ads_init;
import com.inhouse.adslibrary.MoreAppAd;

import java.io.File;
import java.util.List;

public class ShareActivity extends Activity implements View.OnClickListener {

    RelativeLayout rel, allrel;
    private SubsamplingScaleImageView image;
    ImageView home, share, more;
    RelativeLayout share_rel, more_rel, mAdViewLayout;
    TextView headertext;

    /**
     * Default shared preferences, read for "isAdsDisabled" and "feedBack"; the editor below is
     * used only to write "feedBack".
     */
    SharedPreferences remove_ad_pref;
    SharedPreferences.Editor editor;

    /**
     * Both start empty so the checks in onCreate have a value when the intent carries no extras;
     * "path" is the image file shown and shared.
     */
    String from = "";
    String path = "";
    // Ad view for app
    InterstitialAd mInterstitialAd;
    MoreAppAd moreAppAd;

    TextView mAdViewLoadingTextview;
    LinearLayout lay_helpFeedback,lay_instructions;


    /**
     * All three arrays use index 0 for bad, 1 for good and 2 for excellent, and setTextSelected
     * and setLayoutSelected walk them by view id.
     */
    TextView[] TextArr = new TextView[3];
    RelativeLayout[] LayArr = new RelativeLayout[3];
    // Rating icon views (bad, good, excellent)
    View[] ImageArr = new View[3];

    ImageButton back_arrow;
    /**
     * Uptime in milliseconds of the last tap singleClick accepted; starting at 0 lets the first
     * tap through once the device has been up for more than two seconds.
     */
    private long mLastClickTime = 0;
    /**
     * One request code serves both the feedback email and the store page, so onActivityResult
     * treats a return from either as feedback given.
     */
    private static final int OPEN_HELP_ACITIVITY = 2299;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = remove_ad_pref.edit();

        // Google AdMob Ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdViewLayout = (RelativeLayout) findViewById(R.id.adView_layout);
        mAdViewLoadingTextview = (TextView) findViewById(R.id.adView_loading_text);
        // The loading text stays until onAdLoaded hides it.
        mAdViewLoadingTextview.setText(getResources().getString(R.string.txt_loading_ad) + "...");

        // Ads and the interstitial exist only in this branch, so mInterstitialAd stays null when
        // ads are disabled; the share handler checks the same preference before touching it.
        if (remove_ad_pref.getBoolean("isAdsDisabled", false) == false) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Loads a banner ad.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // A failed load hides the whole banner area, including the loading text.
                    mAdViewLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mAdViewLoadingTextview.setVisibility(View.GONE);
                    mAdViewLayout.setVisibility(View.VISIBLE);

                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            mAdView.loadAd(adRequest);

            // With no network the banner area is hidden at once, although the load request has
            // already been issued and a later onAdLoaded would show it again.
            if (!isNetworkAvailable()) {
                mAdViewLayout.setVisibility(View.GONE);
            }

            // Create the interstitial.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            // Loading the interstitial now gives it time to be ready when share is tapped.
            requestNewInterstitial();
        } else {
            mAdViewLayout.setVisibility(View.GONE);
        }

        // Own Ads Display
        moreAppAd = (MoreAppAd) findViewById(R.id.moreAppAd);

        // Uses the already loaded more-apps data when available; otherwise it requests it for this
        // package first.
        if (Ads_init.isMoreAppsLoaded()) {
            moreAppAd.load(getResources().getString(R.string.dev_name));
        } else {
            moreAppAd.requestandload(getPackageName(), getResources().getString(R.string.dev_name));
        }

        // Style the more-apps view
        moreAppAd.otherapps.setBackgroundColor(getResources().getColor(R.color.white));
        moreAppAd.otherapps.setTextColor(getResources().getColor(R.color.black));
        moreAppAd.otherapps.setAllCaps(true);
        moreAppAd.settextcolor(getResources().getColor(R.color.black));

        rel = (RelativeLayout) findViewById(R.id.rel);
        allrel = (RelativeLayout) findViewById(R.id.allrel);
        image = (SubsamplingScaleImageView) findViewById(R.id.image);
        home = (ImageView) findViewById(R.id.home);
        share = (ImageView) findViewById(R.id.share);
        more = (ImageView) findViewById(R.id.more);

        home.setColorFilter(ContextCompat.getColor(this, R.color.color_light));
        share.setColorFilter(ContextCompat.getColor(this, R.color.color_light));
        more.setColorFilter(ContextCompat.getColor(this, R.color.color_light));

        share_rel = (RelativeLayout) findViewById(R.id.share_rel);
        more_rel = (RelativeLayout) findViewById(R.id.more_rel);
        headertext = (TextView) findViewById(R.id.heading);
        TextView txt_more = (TextView) findViewById(R.id.txt_more);
        TextView txt_share = (TextView) findViewById(R.id.txt_share);
        back_arrow = (ImageButton) findViewById(R.id.back_arrow);

        //HelpFeedbackView
        RelativeLayout layGood = (RelativeLayout) findViewById(R.id.lay_good);
        // Each rating icon and its "_Hide" twin share one case in onClick, so tapping either
        // selects the same rating.
        layGood.setOnClickListener(this);
        RelativeLayout layBad = (RelativeLayout) findViewById(R.id.lay_bad);
        layBad.setOnClickListener(this);
        RelativeLayout layExcellent = (RelativeLayout) findViewById(R.id.lay_excellent);
        layExcellent.setOnClickListener(this);

        RelativeLayout layGoodHide = (RelativeLayout) findViewById(R.id.lay_good_Hide);
        layGoodHide.setOnClickListener(this);
        RelativeLayout layBadHide = (RelativeLayout) findViewById(R.id.lay_bad_Hide);
        layBadHide.setOnClickListener(this);
        RelativeLayout layExcellentHide = (RelativeLayout) findViewById(R.id.lay_excellent_Hide);
        layExcellentHide.setOnClickListener(this);

        // Rating icon views
        ImageArr[0] = findViewById(R.id.img_b);
        ImageArr[1] = findViewById(R.id.img_g);
        ImageArr[2] = findViewById(R.id.img_e);

        // Initialize the text field wrapper with text views
        TextArr[0] = (TextView)findViewById(R.id.txt_b);
        TextArr[1] = (TextView)findViewById(R.id.txt_g);
        TextArr[2] = (TextView)findViewById(R.id.txt_e);

        LayArr[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
        LayArr[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
        LayArr[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);

        LayArr[0].setOnClickListener(this);
        LayArr[1].setOnClickListener(this);
        LayArr[2].setOnClickListener(this);

        lay_helpFeedback = (LinearLayout) findViewById(R.id.lay_helpFeedback);
        lay_instructions = (LinearLayout) findViewById(R.id.lay_instructions);

        TextView txt_helpTitle = (TextView) findViewById(R.id.txt_helpTitle);
        txt_helpTitle.setText(getResources().getString(R.string.txt_helpFeed) + " " + getResources().getString(R.string.txt_creation) + "?");

        // Once feedback has been given, the rating panel is replaced by the more-apps block on
        // every later opening.
        if (remove_ad_pref.getBoolean("feedBack", false)) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppRel).setVisibility(View.VISIBLE);
        } else {
            lay_helpFeedback.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppRel).setVisibility(View.GONE);
        }

        // The tabs inside the rating panels are the actions that record feedback in onClick.
        RelativeLayout lay_TabBad = (RelativeLayout) findViewById(R.id.lay_TabBad);
        lay_TabBad.setOnClickListener(this);
        RelativeLayout lay_TabGood = (RelativeLayout) findViewById(R.id.lay_TabGood);
        lay_TabGood.setOnClickListener(this);
        RelativeLayout l_TabExcelent = (RelativeLayout) findViewById(R.id.lay_TabExcelent);
        l_TabExcelent.setOnClickListener(this);

        // Fonts for the more-apps view
        Typeface typebold = Typeface.createFromAsset(getAssets(), "PTC75F.ttf");
        Typeface typenormal = Typeface.createFromAsset(getAssets(), "PTC55F.ttf");

        moreAppAd.otherapps.setTypeface(typebold);
        // The regular font is applied through the more-apps view's own setter.
        moreAppAd.settypeface(typenormal, 0);

        back_arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
                finish();
            }
        });


        // Extras are optional; without them the image stays blank and the saved-image dialog still
        // shows.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            path = b.getString("path");
            from = b.getString("from");
        }

        try {

            // An empty path leaves the viewer empty, and any exception while building the image
            // source is only logged.
            if (!path.equals("")) {
                image.setImage(ImageSource.uri(Uri.fromFile(new File(path))));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, dropping the
                // screens above it, instead of stacking a new copy.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }
        });
        share_rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A quick second tap within two seconds is ignored so two choosers or
                // interstitials cannot open.
                if (singleClick()) {

                    try {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        File file = new File(path);
                        share.setType("image/*");

                        share.putExtra(Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.app_name));
                        String extraText = getResources().getString(R.string.sharetext) + " " +
                                getResources().getString(R.string.app_name) + ". " +
                                getResources().getString(R.string.sharetext1) + "\n\n";

                        share.putExtra(Intent.EXTRA_TEXT,
                                extraText + "https://play.google.com/store/apps/details?id=" + getPackageName());
                        // The content URI authority is the package name plus ".provider";
                        // getUriForFile throws for a file outside the provider's configured paths,
                        // which the catch below only logs.
                        Uri contentUri = FileProvider.getUriForFile(
                                getApplicationContext(),
                                getApplicationContext()
                                        .getPackageName() + ".provider", file);

                        // Grant access to the file URI to every app that can receive the share
                        List<ResolveInfo> resInfoList = getPackageManager()
                                .queryIntentActivities(share,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, contentUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        startActivity(Intent.createChooser(share, getString(R.string.Sharevia)));

                        // The interstitial is shown after the chooser starts: the AdMob one if
                        // loaded, else the in-house one if loaded, else Ads_init is constructed
                        // with the same arguments.
                        if (remove_ad_pref.getBoolean("isAdsDisabled", false) == false) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else if (Ads_init.isLoaded()) {
                                Ads_init.showInterstitialAd(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                            } else {
                                new Ads_init(getApplicationContext(), getPackageName(), getResources().getString(R.string.dev_name));
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        more_rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (singleClick()) {

                    // The developer page is built from the dev_name string.
                    String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        // Except when opened from the gallery, a dialog confirms the save and shows the file path;
        // only the "no" button is visible, relabelled to OK.
        if (!from.equals("gallery")) {
            final Dialog alertDialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            alertDialog.setContentView(R.layout.exitalert_dialog);
            alertDialog.setCancelable(true);

            TextView header_text = (TextView) alertDialog.findViewById(R.id.header_text);
            final TextView msg = (TextView) alertDialog.findViewById(R.id.msg);
            Button yes = (Button) alertDialog.findViewById(R.id.yes);
            Button no = (Button) alertDialog.findViewById(R.id.no);

            Resources res = getResources();

            header_text.setText(res.getString(R.string.save_img_title));
            msg.setText(getResources().getString(R.string.saved) + "\n" + path);
            no.setText(res.getString(R.string.ok));
            yes.setVisibility(View.GONE);
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            // The window animation must be set before show to apply to the opening.
            wmlp.windowAnimations = R.style.DialogAnimation_;
            alertDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored, so returning from the email app or store page by any means
        // hides the rating panel and shows the more-apps block.
        if (requestCode == OPEN_HELP_ACITIVITY) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppRel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Request a new Interstitial Ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Check for Network
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onClick(View v) {
        // The bad and good tabs both record feedback and open the email composer; only the
        // excellent tab opens the store page. commit writes the flag synchronously before the
        // other app is launched.
        switch (v.getId()) {
            case R.id.lay_TabBad:
                if (singleClick()) {

                    editor.putBoolean("feedBack", true);
                    editor.commit();
                    sendEmail();
                }
                break;
            case R.id.lay_TabGood:
                if (singleClick()) {

                    editor.putBoolean("feedBack", true);
                    editor.commit();
                    sendEmail();
                }
                break;
            case R.id.lay_TabExcelent:
                if (singleClick()) {

                    editor.putBoolean("feedBack", true);
                    editor.commit();

                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivityForResult(i,OPEN_HELP_ACITIVITY);
                }

                break;
            // Selecting a rating hides the instructions, swaps the chosen icon to its "_2"
            // drawable and the others back to normal, and shows only its panel. Tapping good gives
            // good_2 on ImageArr[1], green txt_g and lay_UseGood alone visible.
            case R.id.lay_good:
            case R.id.lay_good_Hide:
                if (singleClick()) {

                    lay_instructions.setVisibility(View.GONE);

                    //Change the Background Colors
                    ImageArr[0].setBackgroundResource(R.drawable.bad);
                    ImageArr[1].setBackgroundResource(R.drawable.good_2);
                    ImageArr[2].setBackgroundResource(R.drawable.excellent);

                    //Change the text Color
                    setTextSelected(R.id.txt_g);

                    // Make Layout Visible
                    setLayoutSelected(R.id.lay_UseGood);
                }

                break;
            case R.id.lay_bad:
            case R.id.lay_bad_Hide:
                if (singleClick()) {

                    lay_instructions.setVisibility(View.GONE);

                    //Change the Background Colors
                    ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                    ImageArr[1].setBackgroundResource(R.drawable.good);
                    ImageArr[2].setBackgroundResource(R.drawable.excellent);

                    //Change the text Color
                    setTextSelected(R.id.txt_b);

                    setLayoutSelected(R.id.lay_UseBad);
                }

                break;
            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:
                if (singleClick()) {

                    lay_instructions.setVisibility(View.GONE);

                    //Change the Background Colors
                    ImageArr[0].setBackgroundResource(R.drawable.bad);
                    ImageArr[1].setBackgroundResource(R.drawable.good);
                    ImageArr[2].setBackgroundResource(R.drawable.excellent_2);

                    //Change the text Color
                    setTextSelected(R.id.txt_e);

                    setLayoutSelected(R.id.lay_UseExcellent);
                }

                break;
            default:
                break;
        }
    }

    // Send feed back Email Using intents
    private void sendEmail() {
        // Builds a mailto URI with an empty cc and an encoded subject and body; Uri.encode turns
        // spaces into %20, so the subject app name plus " V1.0 2" survives parsing.
        String uriText =
                "mailto:" + getResources().getString(R.string.email_id) +
                        "?cc=" +
                        "&subject=" + Uri.encode(getResources().getString(R.string.app_name) + " V1.0 2") +
                        "&body=" + Uri.encode(getResources().getString(R.string.email_msg));
        // ACTION_SENDTO with a mailto URI matches only email apps; when none is installed the
        // launch throws and a toast is shown instead, though "feedBack" was already saved by the
        // caller.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        try {
            startActivityForResult(intent, OPEN_HELP_ACITIVITY);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    // Highlights the selected rating label
    public void setTextSelected(int viewid) {
        // Compares view ids, so an id matching none of the three leaves every label in the light
        // colour.
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == viewid)
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green));
            else
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.color_light));
        }
    }

    // Make only one selected layout View Visible
    public void setLayoutSelected(int viewid) {
        // Exactly one panel is visible when the id matches one; an unknown id hides all three.
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == viewid)
                LayArr[i].setVisibility(View.VISIBLE);
            else
                LayArr[i].setVisibility(View.GONE);
        }
    }

    private boolean singleClick() {
        // Example: last accepted tap at 10,000 ms; a tap at 11,500 is 1,500 ms later and rejected
        // without moving the timestamp; a tap at 12,100 is 2,100 ms later and accepted, becoming
        // the new timestamp. elapsedRealtime is unaffected by wall-clock changes.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }
}
