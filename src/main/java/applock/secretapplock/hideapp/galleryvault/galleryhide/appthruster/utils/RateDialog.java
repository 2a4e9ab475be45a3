/*
 * Shows a non-cancelable rating prompt. checkRateReminder shows it when "rate_time" is 0 and
 * otherwise only when the stored calendar day falls before today's. The rate button opens the
 * app's Play Store page and stores the current time as "rate_time". Cancel only closes the dialog
 * and stores nothing, so later checks keep showing it.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import applock.secretapplock.hideapp.galleryvault.galleryhide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RateDialog {
    Gson gson = new Gson();

    Context context;

    public RateDialog(Context context) {

        this.context = context;
    }

    private Runnable idleTask = new NoOpRunnable();


    public void checkRateReminder() {
        Random r = new Random();
        int randomNumber = r.nextInt(2) + 1;

        Log.e("random number", randomNumber + "");
        // A stored value of 0 is treated as never rated, so the dialog is shown at once.
        if (PrefsUtils.getPrefLong(context, "rate_time") == 0) {
            showRateDialog();
        } else {
            // Show again once the stored day lies before today
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(PrefsUtils.getPrefLong(context, "rate_time"));

            String date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH is zero-based while the pattern's MM is not, so one is added; for
            // example, 31 January becomes "2024-1-31".
            String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
            String year = String.valueOf(cal.get(Calendar.YEAR));

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            String dateToday = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String monthToday = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String yearToday = String.valueOf(calendar.get(Calendar.YEAR));

            try {
                SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
                // The strings have no zero padding. SimpleDateFormat's default lenient parsing
                // still reads single-digit months and days. Both values are cut to whole days, so
                // a time stored earlier the same day parses to an equal Date, before() returns
                // false, and the dialog stays hidden until the next day.
                String givenDateString = year + "-" + month + "-" + date;
                String todayDateString = yearToday + "-" + monthToday + "-" + dateToday;
                Date previousDate = dates.parse(givenDateString);
                Date todayDate = dates.parse(todayDateString);
                if (previousDate.before(todayDate)) {
                    showRateDialog();
                }

            } catch (Exception mE) {
            }

        }
    }

    public void showRateDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lout_rate, null);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.title1);
        // The title is built from the app_name string resource.
        tvTitle.setText("Love " + context.getResources().getString(R.string.app_name) + "?");

        // Because the dialog is non-cancelable, back presses and outside taps do nothing, so only
        // the two buttons close it.
        alertdialog.setCancelable(false)
                .setPositiveButton("Rate 5 star", new RateClickListener())

                .setNegativeButton("Cancel", new CancelClickListener());
        AlertDialog alert1 = alertdialog.create();

        alert1.show();

        // getButton returns the buttons only after show() has created them, so this coloring must
        // follow show().
        alert1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                context.getResources().getColor(R.color.gray));
        alert1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                context.getResources().getColor(
                        R.color.dialogue_text));
    }


    class NoOpRunnable implements Runnable {

        @Override
        public void run() {

        }

    }

    class RateClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            // The Play Store web URL for this app's own package. ACTION_VIEW lets the store app or
            // a browser open it.
            String uri = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse(uri));
            context.startActivity(rateIntent);
            // The time is saved only after startActivity returns, so if no activity can handle the
            // intent, startActivity throws and nothing is stored.
            PrefsUtils.setPrefLong(context, "rate_time", System.currentTimeMillis());
            dialog.cancel();

        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
