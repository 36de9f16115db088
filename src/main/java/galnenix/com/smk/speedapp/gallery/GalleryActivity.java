/*
 * Shows the photos of one car check photo group or claim photo header as swipeable pages with
 * zoom. onCreate reads the page code, ids and start position from the application-wide
 * SharedDataObject. It loads photo rows through the matching DAO and turns them into two
 * index-aligned lists of file paths and notes. CustomPagerAdapter inflates one page per entry from
 * those lists, and the SqlManager obtained in onCreate is closed in onPause.
 */
package galnenix.com.smk.speedapp.gallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.dao.CarCheckPhotoGroupDao;
import galnenix.com.smk.speedapp.dao.ClaimDao;
import galnenix.com.smk.speedapp.model.claim.ClaimPhotoDetailModel;
import galnenix.com.smk.speedapp.model.staff.WsCarCheckPhotoModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends Activity {
	CustomPagerAdapter mCustomPagerAdapter;
	DebugViewPager mViewPager;
	SharedDataObject sharedDataObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		// The application object itself is cast to SharedDataObject; it carries the page code, ids
		// and start position read below.
		sharedDataObject = (SharedDataObject) getApplicationContext();
		// Obtained with a context before the DAO lookups below; onPause closes it.
		SqlManager.getInstance(getApplicationContext());

		//### Get photo files from database for the selected item.
		ArrayList<String> mResources = new ArrayList<String>();
		ArrayList<String> mDescriptions = new ArrayList<String>();
		// Any other page code leaves both lists empty, giving a pager with no pages.
		if (Config.PAGE_CODE_AS_CAR_CHECK_VIEW.equals(sharedDataObject.selectedPageCode)){
			WsCarCheckPhotoModel[] carCheckPhotos = CarCheckPhotoGroupDao.getCarCheckPhotoByPhotoGroupId(sharedDataObject.selectedCarCheckPhotoGroupId);
			for (int i=0; i < carCheckPhotos.length; i++){
				WsCarCheckPhotoModel carCheckPhoto = carCheckPhotos[i];
				// Rows without a file name are skipped in both lists at once, so path and note
				// stay at the same index, and a page position counts only kept rows.
				if (carCheckPhoto != null && carCheckPhoto.photoFileName != null && !"".equals(carCheckPhoto.photoFileName) ){
					// The stored name is prefixed with the app file directory to form the path
					// that instantiateItem parses as a URI.
					mResources.add(Config.APP_FILE_DIRECTORY + carCheckPhoto.photoFileName);
					mDescriptions.add(Utilities.nullToStr(carCheckPhoto.photoNote));
				}
			}
		} else if (Config.PAGE_CODE_AS_CLAIM_VIEW.equals(sharedDataObject.selectedPageCode)){
			ClaimPhotoDetailModel[] claimPhotoDetails = ClaimDao.getClaimPhotoDetailsByPhotoHeaderId(sharedDataObject.selectedClaimPhotoHeaderId);
			for (ClaimPhotoDetailModel claimPhotoDetailModel : claimPhotoDetails) {
				if (claimPhotoDetailModel != null && claimPhotoDetailModel.photoFilename != null && !"".equals(claimPhotoDetailModel.photoFilename) ){
					mResources.add(Config.APP_FILE_DIRECTORY + claimPhotoDetailModel.photoFilename);
					mDescriptions.add(Utilities.nullToStr(claimPhotoDetailModel.photoNote));
				}
			}
		}

		mCustomPagerAdapter = new CustomPagerAdapter(this, mResources, mDescriptions);
		mViewPager = (DebugViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mCustomPagerAdapter);
		// Smooth scroll to the stored position; ViewPager clamps a position past the last page to
		// the last one.
		mViewPager.setCurrentItem(sharedDataObject.selectedPhotoItemPosition, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SqlManager.getInstance().close();
	}

	/**
	 * Adapter over the parallel path and description lists; getCount uses path alone, so desc must
	 * be at least as long.
	 */
	class CustomPagerAdapter extends PagerAdapter {
		Context mContext;
		LayoutInflater mLayoutInflater;
		ArrayList<String> path;
		ArrayList<String> desc;
		PhotoViewAttacher mAttacher;
		
		public CustomPagerAdapter(Context context, ArrayList<String> path, ArrayList<String> desc) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.path = path;
			this.desc = desc;
		}

		@Override
		public int getCount() {
			return path.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the inflated views themselves, so the root of pager_item must be a
			// LinearLayout for this cast and the one in destroyItem.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
			imageView.setImageURI(Uri.parse(path.get(position)));
			
			TextView textView = (TextView) itemView.findViewById(R.id.textView);
			textView.setText(desc.get(position));
			
			container.addView(itemView);
			// Attaches pinch-zoom handling to the image of the page just added.
			mAttacher = new PhotoViewAttacher(imageView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);
		}
	}

}
