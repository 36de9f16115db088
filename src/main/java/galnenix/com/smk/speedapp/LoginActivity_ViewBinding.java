/*
 * Wires the login screen's views to fields on a LoginActivity and routes their clicks to its
 * handler methods, using ButterKnife helpers. A constructor looks up each view by id under a root
 * view, stores it in the activity's field and, for clickable views, attaches a debouncing listener
 * that calls the matching activity method. unbind() reverses this: it clears the activity's
 * fields, removes every listener and drops the held views. The constructor must run on the UI
 * thread after the layout is set, and unbind() may be called only once.
 */
package galnenix.com.smk.speedapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Each clickable view is kept here as well as in the activity field, so unbind() can still reach
   * it to remove its listener after the activity fields are nulled.
   */
  private View loginButtonView;
  private View rememberUserTextView;
  private View rememberUserButtonView;
  private View forgotPasswordButtonView;
  private View signUpButtonView;
  private View policyConditionButtonView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the activity's current content hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or one of another type makes ButterKnife throw, and the quoted text names the
    // field in that error message.
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.textfield_username, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.textfield_password, "field 'passwordEditText'", EditText.class);
    // The view is found once as a plain View, then cast for the field, while the same uncast
    // reference receives the click listener.
    view = Utils.findRequiredView(source, R.id.button_login, "field 'loginButton' and method 'loginButtonDidClicked'");
    target.loginButton = Utils.castView(view, R.id.button_login, "field 'loginButton'", ImageView.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginButtonDidClicked();
      }
    });
    // Both the label and the checkbox image call rememberUserButtonDidClicked, so a tap on either
    // one toggles the same setting.
    view = Utils.findRequiredView(source, R.id.text_remember_user, "field 'rememberUserText' and method 'rememberUserButtonDidClicked'");
    target.rememberUserText = Utils.castView(view, R.id.text_remember_user, "field 'rememberUserText'", TextView.class);
    rememberUserTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rememberUserButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_remember_checkbox, "field 'rememberUserButton' and method 'rememberUserButtonDidClicked'");
    target.rememberUserButton = Utils.castView(view, R.id.button_remember_checkbox, "field 'rememberUserButton'", ImageView.class);
    rememberUserButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rememberUserButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_forgotpassword, "field 'forgotPasswordButton' and method 'forgotPasswordDidClicked'");
    target.forgotPasswordButton = Utils.castView(view, R.id.button_forgotpassword, "field 'forgotPasswordButton'", ImageView.class);
    forgotPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPasswordDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_signup, "field 'signUpButton' and method 'signupButtonDidClicked'");
    target.signUpButton = Utils.castView(view, R.id.button_signup, "field 'signUpButton'", ImageView.class);
    signUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signupButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_policy_condition, "field 'policyConditionButton' and method 'policyConditionButtonDidClicked'");
    // Unlike the other clickable views, which are ImageViews, this one must be a Button or the
    // cast fails.
    target.policyConditionButton = Utils.castView(view, R.id.button_policy_condition, "field 'policyConditionButton'", Button.class);
    policyConditionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.policyConditionButtonDidClicked();
      }
    });
    // Bound without a listener, so no extra view reference is kept for unbinding.
    target.appVersionText = Utils.findRequiredViewAsType(source, R.id.text_app_version, "field 'appVersionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target just below makes a second call fail here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameEditText = null;
    target.passwordEditText = null;
    target.loginButton = null;
    target.rememberUserText = null;
    target.rememberUserButton = null;
    target.forgotPasswordButton = null;
    target.signUpButton = null;
    target.policyConditionButton = null;
    target.appVersionText = null;

    // The anonymous listeners capture the activity, so leaving them attached would keep the
    // activity reachable through its views.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    rememberUserTextView.setOnClickListener(null);
    rememberUserTextView = null;
    rememberUserButtonView.setOnClickListener(null);
    rememberUserButtonView = null;
    forgotPasswordButtonView.setOnClickListener(null);
    forgotPasswordButtonView = null;
    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
    policyConditionButtonView.setOnClickListener(null);
    policyConditionButtonView = null;
  }
}
