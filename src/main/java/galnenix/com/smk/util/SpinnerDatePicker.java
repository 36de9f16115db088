package galnenix.com.smk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

/**
 * Date picker dialog with spinners that writes the chosen date into an EditText as dd/MM/yyyy.
 */
public class SpinnerDatePicker {

    /**
     * Opens at year, month0 (0-based, as Calendar.MONTH) and day. mode is accepted for the
     * caller's signature; the picker always shows spinners. Cancelling leaves target unchanged.
     */
    public void showDatePicker(Activity activity, int year, int month0, int day, int mode, final EditText target) {
        DatePickerDialog dialog = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Gregorian year and ASCII digits, so the dd/MM/yyyy parse gives this date back.
                target.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
            }
        }, year, month0, day);
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.show();
    }
}
