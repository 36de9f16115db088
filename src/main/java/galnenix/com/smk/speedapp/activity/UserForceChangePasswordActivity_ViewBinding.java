/*
 * Connects UserForceChangePasswordActivity to its layout. The two-argument constructor finds both
 * password EditTexts and the submit ImageView under the given root view, stores them in the
 * activity's fields, and routes clicks on the submit view to submitButtonDidClicked through a
 * debouncing listener. The one-argument form uses the activity window's decor view as that root.
 * unbind reverses all of this and may run only once.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class UserForceChangePasswordActivity_ViewBinding implements Unbinder {

    private UserForceChangePasswordActivity target;

    /**
     * Kept so that unbind can remove the click listener from the same view.
     */
    private View view2131296666;

    @UiThread
    public UserForceChangePasswordActivity_ViewBinding(UserForceChangePasswordActivity target) {

        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserForceChangePasswordActivity_ViewBinding(final UserForceChangePasswordActivity target, View source) {

        this.target = target;

        View view;
        target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
        target.mConfirmPasswordText = Utils.findRequiredViewAsType(source, R.id.confirm_password_text, "field 'mConfirmPasswordText'", EditText.class);
        // The required lookups throw, naming the field, if the layout lacks the id or the view has
        // the wrong type.
        view = Utils.findRequiredView(source, R.id.submit_button, "field 'mSubmitButton' and method 'submitButtonDidClicked'");
        target.mSubmitButton = Utils.castView(view, R.id.submit_button, "field 'mSubmitButton'", ImageView.class);
        view2131296666 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitButtonDidClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {

        UserForceChangePasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind throws above instead of clearing the fields
        // again.
        this.target = null;

        target.mPasswordText = null;
        target.mConfirmPasswordText = null;
        target.mSubmitButton = null;

        view2131296666.setOnClickListener(null);
        view2131296666 = null;
    }
}
