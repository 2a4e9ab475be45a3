/*
 * Lets the user pick a security question from a string array and type an answer, stored as
 * "security_question" and "security_answer" through PrefsUtils. The Done button runs
 * checkRatePrompt, which may show a rating dialog first. Each way out of that dialog, and the path
 * with no dialog, ends in saveSecurityAnswer, which validates the answer, stores it and closes the
 * screen. The preference "rate_time" holds when the user last took the rating option and decides
 * whether the dialog appears. onCreate loads a banner ad before wiring the views.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.ContextHolder;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

@SuppressWarnings("deprecation")
public class ChangeEmailActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText answerField;
    TextView doneButton;
    ContextHolder appHelper;
    Spinner questionSpinner;

    /**
     * Needs an AdView with id adView in fragment_changeemail, and sends a request with no extra
     * targeting.
     */
    private void loadAdView() {
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
    /**
     * Done button handler; it routes through the rating check instead of saving directly.
     */
    class RateCheckListener implements View.OnClickListener {
        RateCheckListener() {
        }

        public void onClick(View v) {
            ChangeEmailActivity.this.checkRatePrompt();
        }
    }

    class ChangeEmailNavListener implements View.OnClickListener {
        ChangeEmailNavListener() {
        }

        public void onClick(View arg0) {
            finish();
        }
    }

    /**
     * Selection changes are not stored here; saveSecurityAnswer reads the spinner's current item
     * when the answer is saved.
     */
    class QuestionSelectedListener implements AdapterView.OnItemSelectedListener {
        QuestionSelectedListener() {
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Cancel button of the rating dialog: saves without touching rate_time, so the dialog comes
     * back on the next Done tap.
     */
    class SecurityAnswerSaveListener implements DialogInterface.OnClickListener {
        SecurityAnswerSaveListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            ChangeEmailActivity.this.saveSecurityAnswer();
            dialog.dismiss();
        }
    }

    // Empty answers are rejected, so the user has to tap Done again.
    public void saveSecurityAnswer() {
        if (ChangeEmailActivity.this.answerField.getText().toString().equals("")) {
            Toast.makeText(ChangeEmailActivity.this, "Please Enter Answer !", Toast.LENGTH_LONG).show();
        } else {
            // The question is stored as its display text, which initViews later matches against
            // the adapter entries.
            PrefsUtils.setPrefString(ChangeEmailActivity.this.getApplicationContext(), "security_question", ChangeEmailActivity.this.questionSpinner.getSelectedItem().toString());
            PrefsUtils.setPrefString(ChangeEmailActivity.this.getApplicationContext(), "security_answer", ChangeEmailActivity.this.answerField.getText().toString());
            Toast.makeText(ChangeEmailActivity.this, "Successfully updated security question.", Toast.LENGTH_LONG).show();
            // Clearing the field and hiding the keyboard happen before finish so the soft input
            // does not linger over the previous screen.
            ChangeEmailActivity.this.answerField.setText("");
            ((InputMethodManager) ChangeEmailActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ChangeEmailActivity.this.answerField.getWindowToken(), 0);
            ChangeEmailActivity.this.finish();
        }
    }

    /**
     * Rate button: opens the store listing and stamps rate_time with the current time, so the
     * prompt stays away for the rest of that calendar day, then saves. With an empty answer the
     * save only shows a toast, but the stamp stays, so the next Done tap that day saves without
     * the dialog.
     */
    class RateOkListener implements DialogInterface.OnClickListener {
        RateOkListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ChangeEmailActivity.this.getPackageName()));
            ChangeEmailActivity.this.startActivity(intent);
            PrefsUtils.setPrefLong(ChangeEmailActivity.this.getApplicationContext(), "rate_time", System.currentTimeMillis());
            ChangeEmailActivity.this.saveSecurityAnswer();
            dialog.cancel();
        }
    }

    public void initViews() {
        appHelper = new ContextHolder(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Change Security Questions");
        toolbar.setNavigationOnClickListener(new ChangeEmailNavListener());
        questionSpinner = (Spinner) findViewById(R.id.spinner_question);
        answerField = (EditText) findViewById(R.id.etAnswer);
        doneButton = (TextView) findViewById(R.id.tvDone);
        ArrayAdapter<CharSequence> questionAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_question));
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(questionAdapter);
        // Preselects the previously stored question by finding its text in the adapter.
        questionSpinner.setSelection(((ArrayAdapter) questionSpinner.getAdapter()).getPosition(PrefsUtils.getPrefString(getApplicationContext(), "security_question")));
        questionSpinner.setOnItemSelectedListener(new QuestionSelectedListener());
        doneButton.setOnClickListener(new RateCheckListener());
    }

    /**
     * Shows the rating dialog if it was never accepted, or if the last acceptance fell on an
     * earlier calendar day. Parse errors skip the prompt. With no prompt, Done saves at once.
     */
    public void checkRatePrompt() {
        Random r = new Random();
        Log.e("random number", "" + (r.nextInt(2) + 1));
        // A stored value of 0 shows the dialog without any date comparison.
        if (PrefsUtils.getPrefLong(getApplicationContext(),"rate_time") == 0) {
            showRateDialog();
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(PrefsUtils.getPrefLong(getApplicationContext(),"rate_time"));
        // MONTH is zero-based. Both dates use the same
        // zero-based month, so the comparison still holds.
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // Each date is reduced to day, month and year strings, so the time of day plays no part in
        // the comparison.
        String d1 = String.valueOf(day);
        String m1 = String.valueOf(month);
        String y1 = String.valueOf(year);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(System.currentTimeMillis());
        day = cal1.get(Calendar.DAY_OF_MONTH);
        month = cal1.get(Calendar.MONTH);
        year = cal1.get(Calendar.YEAR);
        String d2 = String.valueOf(day);
        String m2 = String.valueOf(month);
        String y2 = String.valueOf(year);
        // Example: a rate_time on day 5 of month index 2 of 2020 becomes "2020-2-5", and a current
        // day 6 of the same month becomes "2020-2-6". The first parses earlier, so the dialog
        // shows. On the same day the dates are equal, not before, so the answer is saved at once.
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(y1 + "-" + m1 + "-" + d1);
            // Prompt again once the last rating day is in the past
            if (date1.before(new SimpleDateFormat("yyyy-MM-dd").parse(y2 + "-" + m2 + "-" + d2))) {
                showRateDialog();
                return;
            }
        } catch (Exception e) {
        }
        // Reached when the last rating was today or later, or when parsing threw.
        saveSecurityAnswer();
    }

    public void showRateDialog() {
        // The custom layout lout_rate supplies the dialog body; only its title text is filled in
        // here.
        View view = LayoutInflater.from(this).inflate(R.layout.lout_rate, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(view);
        ((TextView) view.findViewById(R.id.title1)).setText("Love " + getResources().getString(R.string.app_name) + "?");
        // Both buttons run the security-answer save.
        // setCancelable(false) forces a choice between the two buttons.
        alert.setCancelable(false).setPositiveButton("Rate 5 star", new RateOkListener()).setNegativeButton("Cancel", new SecurityAnswerSaveListener());
        AlertDialog dialog = alert.create();
        dialog.show();
        // getButton is called after show() so the buttons exist when their text colors are set.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_changeemail);
        loadAdView();
        initViews();
    }

}
