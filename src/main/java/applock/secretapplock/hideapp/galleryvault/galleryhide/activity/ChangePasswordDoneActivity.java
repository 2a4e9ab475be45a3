/*
 * Final confirmation step when changing the lock. The new lock type and pin arrive as the "type"
 * and "pin" intent extras. Tapping Done writes them through PrefsUtils and finishes with
 * RESULT_OK. Toolbar navigation and the back key finish with RESULT_CANCELED and leave the stored
 * lock as it was. initViews also runs the rate reminder and loads two banner ads.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.RateDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ChangePasswordDoneActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView doneView;

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Applock");
        toolbar.setNavigationOnClickListener(new DoneNavListener());

        // The rate reminder check runs every time this screen is created.
        RateDialog rateDialog = new RateDialog(this);
        rateDialog.checkRateReminder();
        doneView = (TextView) findViewById(R.id.ivDone);
        doneView.setOnClickListener(new DoneButtonListener());
        loadAds();
    }
    private void loadAds() {

        AdView adView1 = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        adView1.loadAd(adRequest1);

        // The second banner needs an AdView with id adView1 in activity_changepassword.
        AdView adView2 = (AdView) findViewById(R.id.adView1);
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        adView2.loadAd(adRequest2);
    }
    /**
     * Toolbar navigation: go back
     */
    class DoneNavListener implements View.OnClickListener {
        DoneNavListener() {
        }


        public void onClick(View arg0) {
            // Leaving without Done saves nothing, so callers see no success.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the caller gets the same cancel result as with the
        // toolbar.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Save the chosen lock type and pin
     */
    class DoneButtonListener implements View.OnClickListener {
        DoneButtonListener() {
        }


        public void onClick(View v) {
            // The intent must carry a "type" extra. "0" stores a pin lock, and "1" also copies
            // file_name_temp into file_name. Any other value stores nothing yet still returns
            // RESULT_OK.
            if (ChangePasswordDoneActivity.this.getIntent().getStringExtra("type").equals("0")) {
                PrefsUtils.setPrefInt(ChangePasswordDoneActivity.this.getApplicationContext(), "login_type", 0);
                PrefsUtils.setPrefString(ChangePasswordDoneActivity.this.getApplicationContext(), "pin", ChangePasswordDoneActivity.this.getIntent().getStringExtra("pin"));
            }else if (ChangePasswordDoneActivity.this.getIntent().getStringExtra("type").equals("1")) {
                // The staged file name is copied into the live key before login_type switches to
                // 1, so both change together.
                PrefsUtils.setPrefString(ChangePasswordDoneActivity.this.getApplicationContext(), "file_name", PrefsUtils.getPrefString(ChangePasswordDoneActivity.this.getApplicationContext(), "file_name_temp"));
                PrefsUtils.setPrefInt(ChangePasswordDoneActivity.this.getApplicationContext(),"login_type", 1);
                PrefsUtils.setPrefString(ChangePasswordDoneActivity.this.getApplicationContext(), "pin", ChangePasswordDoneActivity.this.getIntent().getStringExtra("pin"));
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        initViews();
    }
}
