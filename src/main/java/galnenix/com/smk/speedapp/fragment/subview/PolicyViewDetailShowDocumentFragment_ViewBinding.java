/*
 * Connects the fragment's three document buttons to its fields and click methods, and undoes that
 * on unbind. The constructor finds each button in source by id, stores it in the target's field,
 * keeps its own reference to the view, and attaches a DebouncingOnClickListener that calls the
 * matching click method. unbind clears the target's fields, then removes each listener and drops
 * the stored views.
 */
package galnenix.com.smk.speedapp.fragment.subview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class PolicyViewDetailShowDocumentFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind is detected.
   */
  private PolicyViewDetailShowDocumentFragment target;

  private View view2131296432;

  private View view2131296433;

  private View view2131296434;

  @UiThread
  public PolicyViewDetailShowDocumentFragment_ViewBinding(
      final PolicyViewDetailShowDocumentFragment target, View source) {
    this.target = target;

    View view;
    // If the layout lacks this id, findRequiredView fails with this description, naming the field
    // and method that needed it.
    view = Utils.findRequiredView(source, R.id.e_policy_document_1_button, "field 'mEPolicyDocument1Button' and method 'ePolicyDocument1ButtonDidClicked'");
    target.mEPolicyDocument1Button = Utils.castView(view, R.id.e_policy_document_1_button, "field 'mEPolicyDocument1Button'", Button.class);
    view2131296432 = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap doesn't start two
    // openings or downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ePolicyDocument1ButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.e_policy_document_2_button, "field 'mEPolicyDocument2Button' and method 'ePolicyDocument2ButtonDidClicked'");
    target.mEPolicyDocument2Button = Utils.castView(view, R.id.e_policy_document_2_button, "field 'mEPolicyDocument2Button'", Button.class);
    view2131296433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ePolicyDocument2ButtonDidClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.e_policy_document_3_button, "field 'mEPolicyDocument3Button' and method 'ePolicyDocument3ButtonDidClicked'");
    target.mEPolicyDocument3Button = Utils.castView(view, R.id.e_policy_document_3_button, "field 'mEPolicyDocument3Button'", Button.class);
    view2131296434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ePolicyDocument3ButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PolicyViewDetailShowDocumentFragment target = this.target;
    // target is nulled right after this check, so any later unbind call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views of a layout that is going away.
    target.mEPolicyDocument1Button = null;
    target.mEPolicyDocument2Button = null;
    target.mEPolicyDocument3Button = null;

    // Each listener refers back to target, so clearing it keeps the views from holding the
    // fragment.
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
    view2131296433.setOnClickListener(null);
    view2131296433 = null;
    view2131296434.setOnClickListener(null);
    view2131296434 = null;
  }
}
