package applock.secretapplock.hideapp.galleryvault.galleryhide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChangePasswordDoneActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ConfirmEmailActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.NewActivity1;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.gesture.GestureLockActivity;

/**
 * Launcher. With a PIN stored it opens the lock screen of the chosen login type; on a first start,
 * or with "from_main" (changing or resetting the PIN), it shows the PIN form.
 */
public class FirstActivity extends AppCompatActivity {

    /**
     * Read in savePin; null until setContentView runs, which happens only when the form is shown.
     */
    EditText pinEdit;
    EditText confirmPinEdit;
    boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromMain = getIntent().getBooleanExtra("from_main", false);
        // An empty stored PIN means none was saved yet, so the form is shown instead of a lock
        // screen.
        if (!fromMain && !PrefsUtils.getPrefString(this, "pin").equals("")) {
            // login_type 0 is the PIN screen; the pattern and gesture types use the gesture screen.
            Intent intent = new Intent(this, PrefsUtils.getPrefInt(this, "login_type") == 0
                    ? NewActivity1.class : GestureLockActivity.class);
            // With from_app set, the lock screen goes on to home after unlocking instead of
            // letting a locked app through.
            intent.putExtra("from_app", true);
            startActivity(intent);
            // Finished so that Back from the lock screen does not come back to this form.
            finish();
            // Without this return, the form below would be inflated on a finishing activity.
            return;
        }
        setContentView(R.layout.activity_first);
        pinEdit = (EditText) findViewById(R.id.etPin);
        confirmPinEdit = (EditText) findViewById(R.id.etConfirmPin);
        TextView doneView = (TextView) findViewById(R.id.tvDone);
        doneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                savePin();
            }
        });
    }

    /**
     * The PIN goes on to the security question on a first start, or to the change screen with
     * "from_main"; both are started for a result.
     */
    void savePin() {
        String pin = pinEdit.getText().toString();
        String confirmPin = confirmPinEdit.getText().toString();
        // Emptiness is checked first, so a blank field gives "Please enter PIN" rather than the
        // length message.
        if (pin.length() == 0 || confirmPin.length() == 0) {
            Toast.makeText(this, "Please enter PIN", Toast.LENGTH_SHORT).show();
        } else if (pin.length() < 4) {
            Toast.makeText(this, "PIN must have 4 digits", Toast.LENGTH_SHORT).show();
        } else if (!pin.equals(confirmPin)) {
            Toast.makeText(this, "PIN does not match", Toast.LENGTH_SHORT).show();
        } else if (fromMain) {
            Intent intent = new Intent(this, ChangePasswordDoneActivity.class);
            intent.putExtra("type", "0");
            intent.putExtra("pin", pin);
            // onActivityResult does not check the request code, so any child result counts.
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, ConfirmEmailActivity.class);
            // This screen reads the key "Pin", while the change screen above is sent "pin".
            intent.putExtra("Pin", pin);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child leaves the form open for another try. Success closes it and passes
        // RESULT_OK to its own caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
