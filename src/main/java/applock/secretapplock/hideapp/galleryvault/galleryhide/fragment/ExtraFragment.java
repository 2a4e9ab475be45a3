/*
 * Builds the settings screen of extra options. onCreateView inflates the layout, initLayouts binds
 * seven rows to this fragment's onClick, and setupAdView loads a banner only when a network is
 * available. onClick dispatches on the view id: three rows build an Intent and fall through to one
 * shared startActivity call, while the other four open a dialog, an ad or a share sheet and return
 * early. The password row lets the user pick pattern or PIN and starts the chosen screen for a
 * result. The feedback dialog builds a text send intent that prefers a matching mail client.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import applock.secretapplock.hideapp.galleryvault.galleryhide.FirstActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.fragment.NewWallpaperFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.helper.NetworkUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.SaveGesturePatternLock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

@SuppressLint("ValidFragment")
public class ExtraFragment extends Fragment implements View.OnClickListener {

    /**
     * Row views filled in by initLayouts during onCreateView, so they are null before the view
     * exists; each one sends its clicks to onClick.
     */
    RelativeLayout changePassLayout;
    RelativeLayout changeBackLayout;
    RelativeLayout hiddenEyesLayout;
    RelativeLayout appStoreLayout;
    RelativeLayout videoAdsLayout;
    RelativeLayout helpFeedbackLayout;
    RelativeLayout shareLayout;

    /**
     * Kept as a field so the button listeners can dismiss it; showFeedbackDialog reassigns it on
     * every call.
     */
    AlertDialog feedbackDialog;


    /**
     * Sends a plain-text share intent through a chooser. The subject is the app name and the body
     * ends with a store listing address built from the running package name. Any exception, such
     * as a failure starting the chooser, is dropped without telling the user.
     */
    private void shareApp() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            String shareSubText = getResources().getString(R.string.app_name);

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubText + "");

            String shareBodyText = "\nLet me recommend you this App Lock application\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {

        }
    }


    /**
     * Shows a progress dialog, fetches the rewarded video ad instance for the activity, attaches
     * the listener and then starts the load. The progress dialog is closed on load, failure, close
     * or completion. Each close is guarded by isShowing, so a second close in the sequence does
     * nothing. The reward callback is empty, so watching grants nothing here.
     */
    private void showRewardedVideo() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("ads loading...");
        progressDialog.show();

        final RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity());

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows the ad only if it really reports as loaded; otherwise the progress dialog
                // is still dismissed below and nothing appears.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // The errorCode is ignored; every load failure gives the same toast.
                Toast.makeText(getActivity(), "no video ads available!!", Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // The load starts only after the listener is set, so the loaded or failed callback always
        // reaches it. The ad unit id comes from the video_ads string resource.
        rewardedAd.loadAd(getActivity().getResources().getString(R.string.video_ads),
                new AdRequest.Builder().build());

    }

    /*
        Display Change Password Dialog
     */
    private void showChangePasswordDialog() {
        // Inflated with no parent because the AlertDialog supplies the container once the view is
        // set on the builder.
        View parentView = getLayoutInflater().inflate(R.layout.dialogue_changepass, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(parentView);
        builder.setCancelable(true);

        LinearLayout llPattern = (LinearLayout) parentView.findViewById(R.id.lout_pattern);
        LinearLayout llPin = (LinearLayout) parentView.findViewById(R.id.lout_pin);
        // The dialog is created before the listeners are attached so both click handlers can
        // capture it and dismiss it after launching their screen.
        final AlertDialog dialog = builder.create();
        llPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 marks the pattern screen's result, and 1 marks the PIN flow
                // below. Both results return to this fragment because its own
                // startActivityForResult is used.
                startActivityForResult(new Intent(getActivity().getBaseContext(), SaveGesturePatternLock.class), 2);
                dialog.dismiss();
            }
        });

        llPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), FirstActivity.class);
                // The only extra passed is the boolean from_main set to true, for the started
                // activity to read.
                intent.putExtra("from_main", true);
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    // load ads
    private void setupAdView(View view) {
        // When offline the banner is hidden and no request is made. When online, visibility
        // follows the load result: shown on success and gone on failure, so a failed load leaves
        // no empty space.
        final AdView adView = (AdView) view.findViewById(R.id.adView);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            adView.setVisibility(View.GONE);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        adView.loadAd(adRequest);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_extra, container, false);
        // Rows are bound before the ad setup, and both use the freshly inflated view rather than
        // getView, which is not yet set at this point.
        initLayouts(view);
        setupAdView(view);
        return view;
    }


    /**
     * Builds a dialog with a comment box, Send and Cancel. Send puts the typed text into a mail
     * intent addressed to the email resource and launches it. The dialog is created again at the
     * end, after the view, title, message and buttons are set, so the instance that is shown has
     * all of them. The listeners read the field when clicked, so they dismiss that shown instance.
     */
    public void showFeedbackDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        feedbackDialog = alertDialogBuilder.create();
        View dialogView = getLayoutInflater().inflate(R.layout.feedback_layout, null);

        alertDialogBuilder.setView(dialogView);
        final EditText feedbackEditText = (EditText) dialogView.findViewById(R.id.etComments);

        alertDialogBuilder
                .setTitle("AppLock Help & Feedback");
        alertDialogBuilder.setMessage("please describe you problem");
        alertDialogBuilder.setPositiveButton("Send",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_sub));
                        // Appending an empty string leaves the text unchanged; an empty comment
                        // gives an empty body rather than stopping the send.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackEditText.getText().toString() + "");
                        ResolveInfo matchedResolveInfo = null;

                        // prefer a Gmail client when one is installed
                        List<ResolveInfo> emailApps = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
                        // Checks every activity that can handle the send intent. A package ending
                        // in .gm or an activity name containing "gmail" counts as a match. Because
                        // the loop does not break, the last match in the list wins.
                        for (ResolveInfo info : emailApps) {
                            if ((info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))) {
                                matchedResolveInfo = info;
                            }
                        }

                        // With no match, the intent stays implicit and the system chooses how to
                        // resolve it.
                        if (matchedResolveInfo != null) {
                            // Setting both package and class makes the intent explicit, so it goes
                            // straight to the matched client.
                            emailIntent.setClassName(matchedResolveInfo.activityInfo.packageName, matchedResolveInfo.activityInfo.name);
                        }

                        startActivity(emailIntent);
                        feedbackDialog.dismiss();
                    }
                });


        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        feedbackDialog.dismiss();

                    }
                });
        feedbackDialog = alertDialogBuilder.create();
        feedbackDialog.show();


    }


    /**
     * Each id must exist in fragment_extra as a RelativeLayout. A missing id gives null and fails
     * at setOnClickListener, and a different view type fails at the cast.
     */
    public void initLayouts(View view) {
        changePassLayout = (RelativeLayout) view.findViewById(R.id.lout_change_pass);
        changeBackLayout = (RelativeLayout) view.findViewById(R.id.lout_change_back);
        hiddenEyesLayout = (RelativeLayout) view.findViewById(R.id.lout_hidden_eyes);
        appStoreLayout = (RelativeLayout) view.findViewById(R.id.lout_app_store);
        videoAdsLayout = (RelativeLayout) view.findViewById(R.id.lout_video_ads);
        helpFeedbackLayout = (RelativeLayout) view.findViewById(R.id.lout_help_feedback);
        shareLayout = (RelativeLayout) view.findViewById(R.id.lout_share);

        changePassLayout.setOnClickListener(this);
        changeBackLayout.setOnClickListener(this);
        hiddenEyesLayout.setOnClickListener(this);
        appStoreLayout.setOnClickListener(this);
        videoAdsLayout.setOnClickListener(this);
        helpFeedbackLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for every case that returns early. Only the three cases that break assign it,
        // so startActivity never receives null.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.lout_change_pass:

                showChangePasswordDialog();
                return;

            case R.id.lout_change_back:
                // Intent(Context, Class) names the target component directly, so the class given
                // here is started as an activity, as are the two classes below.
                intent = new Intent(getActivity(), NewWallpaperFragment.class);
                break;

            case R.id.lout_hidden_eyes:
                intent = new Intent(getActivity(), HackAttemptFragment.class);
                break;
            case R.id.lout_app_store:
                intent = new Intent(getActivity(), MoreAppsActivity.class);
                break;
            case R.id.lout_video_ads:
                showRewardedVideo();
                return;

            case R.id.lout_help_feedback:
                showFeedbackDialog();
                return;

            case R.id.lout_share:
                shareApp();
                return;


            // Any other id is ignored, since only the seven rows bound in initLayouts use this
            // listener.
            default:
                return;
        }

        startActivity(intent);
    }
}
