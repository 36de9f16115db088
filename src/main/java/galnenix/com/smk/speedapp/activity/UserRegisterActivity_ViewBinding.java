/*
 * Connects UserRegisterActivity to its layout. The constructor looks up each view by id and stores
 * it in the activity's fields. It wraps the two buttons in debounced click listeners that call
 * birthdayButtonDidClicked and signupButtonDidClicked, and unbind undoes this work.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class UserRegisterActivity_ViewBinding implements Unbinder {
  private UserRegisterActivity target;

  private View birthdayButtonView;
  private View signupButtonView;

  @UiThread
  public UserRegisterActivity_ViewBinding(UserRegisterActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the activity's
    // whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserRegisterActivity_ViewBinding(final UserRegisterActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup: if the id is missing or the view has the wrong type, this throws at once
    // rather than leaving the field null.
    target.mFirstNameText = Utils.findRequiredViewAsType(source, R.id.first_name_text, "field 'mFirstNameText'", EditText.class);
    target.mLastNameText = Utils.findRequiredViewAsType(source, R.id.last_name_text, "field 'mLastNameText'", EditText.class);
    target.mEmailText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'mEmailText'", EditText.class);
    target.mMobileText = Utils.findRequiredViewAsType(source, R.id.mobile_text, "field 'mMobileText'", EditText.class);
    target.mCitizenIdText = Utils.findRequiredViewAsType(source, R.id.citizen_id_text, "field 'mCitizenIdText'", EditText.class);
    target.mBirthdayText = Utils.findRequiredViewAsType(source, R.id.birthday_id_text, "field 'mBirthdayText'", EditText.class);
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
    target.mConfirmPasswordText = Utils.findRequiredViewAsType(source, R.id.confirm_password_text, "field 'mConfirmPasswordText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.birthday_id_button, "field 'mBirthdayButton' and method 'birthdayButtonDidClicked'");
    target.mBirthdayButton = Utils.castView(view, R.id.birthday_id_button, "field 'mBirthdayButton'", Button.class);
    birthdayButtonView = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so rapid taps do not start the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.birthdayButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.signup_button, "field 'mSignupButton' and method 'signupButtonDidClicked'");
    target.mSignupButton = Utils.castView(view, R.id.signup_button, "field 'mSignupButton'", ImageView.class);
    signupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.signupButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a second unbind call throws IllegalStateException instead of
    // running twice.
    UserRegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstNameText = null;
    target.mLastNameText = null;
    target.mEmailText = null;
    target.mMobileText = null;
    target.mCitizenIdText = null;
    target.mBirthdayText = null;
    target.mPasswordText = null;
    target.mConfirmPasswordText = null;
    target.mBirthdayButton = null;
    target.mSignupButton = null;

    // Removing the listeners stops later clicks from calling into the activity after its fields
    // are nulled.
    birthdayButtonView.setOnClickListener(null);
    birthdayButtonView = null;
    signupButtonView.setOnClickListener(null);
    signupButtonView = null;
  }
}
