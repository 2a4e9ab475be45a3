/*
 * Collects a security question and answer, then stores the PIN handed in by the launching intent
 * and opens HomeMainActivity. The question comes from a string-array resource shown in a spinner.
 * Tapping Done rejects an empty answer and, on Lollipop and later, may require usage-stats access
 * first. When HomeMainActivity returns RESULT_OK under request code 1, or the user presses back,
 * this screen reports RESULT_OK to its caller and closes.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.ContextHolder;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ConfirmEmailActivity extends AppCompatActivity {

    ContextHolder contextHolder;
    Toolbar toolbar;
    TextView doneTextView;
    EditText answerEditText;
    Spinner questionSpinner;


    /**
     * Reads the usage-stats app-op mode for this app's own uid and package. Only MODE_ALLOWED
     * counts, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
     */
    public static boolean hasUsageStatsAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE );
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());

        return (mode == AppOpsManager.MODE_ALLOWED);
    }


    private void setupAdView() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a custom dialog whose image opens the system usage-access settings screen. Nothing
     * here rechecks access on return, so the user must tap Done again after granting it.
     */
    public void showUsageAccessDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tvcancel);
        ((ImageView) dialogView.findViewById(R.id.ivTurnOn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                // The dialog is dismissed right after settings start, so it is gone when the user
                // comes back.
                dialog.dismiss();

            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to the HomeMainActivity launch in the Done handler. A RESULT_OK
        // from it is passed on to this activity's caller; any other result leaves this screen
        // open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back reports RESULT_OK whether or not Done finished. The toolbar up button instead finishes
     * without a result, so the caller gets the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmemail);
        this.contextHolder = new ContextHolder(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Security Questions");
        setupAdView();
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener());
        this.doneTextView = (TextView) findViewById(R.id.tvDone);
        this.questionSpinner = (Spinner) findViewById(R.id.spinner_question);
        this.answerEditText = (EditText) findViewById(R.id.etAnswer);
        // Spinner items come straight from the array_question string array, and the text of the
        // selected item is what gets stored as the question.
        ArrayAdapter<String> questionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_question));
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.questionSpinner.setAdapter(questionAdapter);
        this.questionSpinner.setOnItemSelectedListener(new QuestionSelectedListener());
        this.doneTextView.setOnClickListener(new DoneClickListener());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124:
                if (grantResults.length != 1 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Selection changes are ignored here; the Done handler reads the spinner's current selected
     * item at the moment it saves.
     */
    class QuestionSelectedListener implements AdapterView.OnItemSelectedListener {
        QuestionSelectedListener() {
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    class NavigationClickListener implements View.OnClickListener {

        public void onClick(View v) {
            ConfirmEmailActivity.this.finish();
        }
    }

    class DoneClickListener implements View.OnClickListener {
        DoneClickListener() {
        }

        public void onClick(View view) {
            // Only an exactly empty string is rejected, so an answer of a single space passes and
            // is stored as is.
            if (ConfirmEmailActivity.this.answerEditText.getText().toString().equals("")) {
                Toast.makeText(ConfirmEmailActivity.this.getApplicationContext(), "Please enter security question answer..", Toast.LENGTH_SHORT).show();
                return;
            }
            // Usage-stats access is only checked on Lollipop and later. Older devices skip this
            // block and go to the final step, which stores only the PIN and login type, not the
            // question or answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                String deviceModel = manufacturer + " " + model;
                // Question and answer are saved before any access check, so they stay stored even
                // when the dialog is shown and the PIN is not.
                PrefsUtils.setPrefString(ConfirmEmailActivity.this.getApplicationContext(), "security_answer", ConfirmEmailActivity.this.answerEditText.getText().toString());
                PrefsUtils.setPrefString(ConfirmEmailActivity.this.getApplicationContext(), "security_question", ConfirmEmailActivity.this.questionSpinner.getSelectedItem().toString());
                // Matches case-insensitively on the combined maker and model string. A device name
                // containing the first marker but not the second skips the usage-access check
                // entirely. Names containing both markers, and names containing neither, must have
                // access before the PIN is saved.
                if (deviceModel.toLowerCase().contains("LG".toLowerCase())) {
                    if (deviceModel.toLowerCase().contains("Nexus".toLowerCase())) {
                        if (!ConfirmEmailActivity.hasUsageStatsAccess(ConfirmEmailActivity.this.getApplicationContext())) {
                            ConfirmEmailActivity.this.showUsageAccessDialog();
                            return;
                        }
                        // The PIN comes from the launching intent's "Pin" extra, so the caller
                        // must supply extras. login_type 0 is written with it, and then the home
                        // screen starts under request code 1.
                        PrefsUtils.setPrefString(ConfirmEmailActivity.this, "pin", ConfirmEmailActivity.this.getIntent().getExtras().getString("Pin"));
                        PrefsUtils.setPrefInt(ConfirmEmailActivity.this, "login_type", 0);
                        ConfirmEmailActivity.this.startActivityForResult(new Intent(ConfirmEmailActivity.this, HomeMainActivity.class), 1);
                        return;
                    }
                    PrefsUtils.setPrefString(ConfirmEmailActivity.this, "pin", ConfirmEmailActivity.this.getIntent().getExtras().getString("Pin"));
                    PrefsUtils.setPrefInt(ConfirmEmailActivity.this, "login_type", 0);
                    ConfirmEmailActivity.this.startActivityForResult(new Intent(ConfirmEmailActivity.this, HomeMainActivity.class), 1);
                    return;
                } else if (!ConfirmEmailActivity.hasUsageStatsAccess(ConfirmEmailActivity.this.getApplicationContext())) {
                    ConfirmEmailActivity.this.showUsageAccessDialog();
                    return;
                } else {
                    PrefsUtils.setPrefString(ConfirmEmailActivity.this, "pin", ConfirmEmailActivity.this.getIntent().getExtras().getString("Pin"));
                    PrefsUtils.setPrefInt(ConfirmEmailActivity.this, "login_type", 0);
                    ConfirmEmailActivity.this.startActivityForResult(new Intent(ConfirmEmailActivity.this, HomeMainActivity.class), 1);
                    return;
                }
            }
            // This is the same save-and-launch step as the branches above, reached only on devices
            // older than Lollipop.
            PrefsUtils.setPrefString(ConfirmEmailActivity.this, "pin", ConfirmEmailActivity.this.getIntent().getExtras().getString("Pin"));
            PrefsUtils.setPrefInt(ConfirmEmailActivity.this, "login_type", 0);
            ConfirmEmailActivity.this.startActivityForResult(new Intent(ConfirmEmailActivity.this, HomeMainActivity.class), 1);
        }
    }
}
