/*
 * Connects UserForgotPasswordActivity to its layout. The two-argument constructor finds the email
 * and mobile EditTexts and the send ImageView under the given root view, assigns them to the
 * activity's fields, and routes clicks on the send view to sendDataButtonDidClicked through a
 * debouncing listener. The one-argument form uses the window's decor view as that root. unbind
 * undoes all of this and may run only once.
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

public class UserForgotPasswordActivity_ViewBinding implements Unbinder {

    private UserForgotPasswordActivity target;

    /**
     * Kept so that unbind can remove the click listener from the same view.
     */
    private View view2131296644;

    @UiThread
    public UserForgotPasswordActivity_ViewBinding(UserForgotPasswordActivity target) {

        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserForgotPasswordActivity_ViewBinding(final UserForgotPasswordActivity target, View source) {

        this.target = target;

        View view;
        target.mEmailText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'mEmailText'", EditText.class);
        target.mMobileText = Utils.findRequiredViewAsType(source, R.id.mobile_text, "field 'mMobileText'", EditText.class);
        // The required lookups throw, naming the field, if the layout lacks the id or the view has
        // the wrong type.
        view = Utils.findRequiredView(source, R.id.send_data_button, "field 'mSendDataButton' and method 'sendDataButtonDidClicked'");
        target.mSendDataButton = Utils.castView(view, R.id.send_data_button, "field 'mSendDataButton'", ImageView.class);
        view2131296644 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendDataButtonDidClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {

        UserForgotPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind throws above instead of clearing the fields
        // again.
        this.target = null;

        target.mEmailText = null;
        target.mMobileText = null;
        target.mSendDataButton = null;

        view2131296644.setOnClickListener(null);
        view2131296644 = null;
    }
}
