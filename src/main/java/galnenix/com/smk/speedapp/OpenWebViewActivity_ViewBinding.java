/*
 * Binds OpenWebViewActivity's WebView and close button fields by view id and routes close-button
 * clicks to closeButtonDidClicked through a debouncing listener. unbind clears those fields and
 * the listener, and it can succeed only once.
 */
package galnenix.com.smk.speedapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OpenWebViewActivity_ViewBinding implements Unbinder {
  private OpenWebViewActivity target;

  /**
   * Holds the close button separately so unbind can remove its listener after the target's fields
   * are nulled.
   */
  private View view2131296371;

  @UiThread
  public OpenWebViewActivity_ViewBinding(OpenWebViewActivity target) {
    // Searches the window's decor view, so both views must be present somewhere in the activity's
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenWebViewActivity_ViewBinding(final OpenWebViewActivity target, View source) {
    this.target = target;

    View view;
    target.documentWebView = Utils.findRequiredViewAsType(source, R.id.content_webview, "field 'documentWebView'", WebView.class);
    // One lookup serves both the field and the click handler; the quoted text names both in the
    // error raised if the id is missing.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'closeButtonDidClicked'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageView.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonDidClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenWebViewActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.documentWebView = null;
    target.closeButton = null;

    view2131296371.setOnClickListener(null);
    view2131296371 = null;
  }
}
