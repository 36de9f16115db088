/*
 * Links ClaimSpeedMapDetailActivity's mMapFrameLayout field to the map_container view through
 * ButterKnife and clears the link again in unbind.
 */
package galnenix.com.smk.speedapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import galnenix.com.smk.speedapp.R;

public class ClaimSpeedMapDetailActivity_ViewBinding implements Unbinder {
  private ClaimSpeedMapDetailActivity target;

  @UiThread
  public ClaimSpeedMapDetailActivity_ViewBinding(ClaimSpeedMapDetailActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClaimSpeedMapDetailActivity_ViewBinding(ClaimSpeedMapDetailActivity target, View source) {
    this.target = target;

    // Throws if map_container is absent or is not a FrameLayout.
    target.mMapFrameLayout = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mMapFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
    public void unbind() {
    ClaimSpeedMapDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapFrameLayout = null;
  }
}
