/*
 * A ViewPager whose touch interception swallows IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class and reports no interception instead.
 */
package galnenix.com.smk.speedapp.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DebugViewPager extends ViewPager {

	public DebugViewPager(Context context) {
		super(context);
	}

	public DebugViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the event with the child views rather than the pager.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}	
}
