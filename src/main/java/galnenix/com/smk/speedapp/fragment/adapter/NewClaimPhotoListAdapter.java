/*
 * Lists the photos of an accident claim, with a title, an editable note and a photo thumbnail in
 * each row. The constructor used fixes the mode: a ClaimNewAccidentActivity gives create mode, a
 * ClaimEditAccidentActivity gives edit mode and a ClaimDetailAccidentFragment gives view mode, and
 * only the matching host field is non-null. In create and edit mode, note edits go to the host
 * through savePhotoNoteAtPosition and a photo tap calls openCameraAtPosition. In view mode the
 * note is disabled and a photo tap calls openPhotoAtPosition on the fragment.
 */
package galnenix.com.smk.speedapp.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.activity.ClaimEditAccidentActivity;
import galnenix.com.smk.speedapp.activity.ClaimNewAccidentActivity;
import galnenix.com.smk.speedapp.fragment.ClaimDetailAccidentFragment;
import galnenix.com.smk.speedapp.model.claim.NewClaimPhotoModel;
import galnenix.com.smk.util.Utilities;

import java.util.ArrayList;

public class NewClaimPhotoListAdapter extends BaseAdapter {

    /**
     * These values are compared against actionMode; each branch below calls only the host field
     * that the constructor for that mode set.
     */
    public static int CLAIM_PHOTO_LIST_AS_CREATE_MODE = 1;
    public static int CLAIM_PHOTO_LIST_AS_EDIT_MODE = 2;
    public static int CLAIM_PHOTO_LIST_AS_VIEW_MODE = 3;

    private Activity activity;
    private ClaimNewAccidentActivity claimNewAccidentActivity;
    private ClaimEditAccidentActivity claimEditAccidentActivity;
    private ClaimDetailAccidentFragment claimDetailAccidentFragment;
    private ArrayList<NewClaimPhotoModel> dataArray;
    private LayoutInflater inflater = null;
    private ViewHolder viewHolder;
    private int actionMode;

    public NewClaimPhotoListAdapter(ClaimEditAccidentActivity context, ArrayList<NewClaimPhotoModel> data){
        actionMode = CLAIM_PHOTO_LIST_AS_EDIT_MODE;
        claimDetailAccidentFragment = null;
        claimNewAccidentActivity = null;
        claimEditAccidentActivity = context;
        activity = claimEditAccidentActivity;
        dataArray = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public NewClaimPhotoListAdapter(ClaimNewAccidentActivity context, ArrayList<NewClaimPhotoModel> data){
        actionMode = CLAIM_PHOTO_LIST_AS_CREATE_MODE;
        claimDetailAccidentFragment = null;
        claimEditAccidentActivity = null;
        claimNewAccidentActivity = context;
        activity = claimNewAccidentActivity;
        dataArray = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The fragment must be attached, because its activity supplies the inflater and, later, the
     * ContentResolver used to load photos.
     */
    public NewClaimPhotoListAdapter(ClaimDetailAccidentFragment context, ArrayList<NewClaimPhotoModel> data){
        actionMode = CLAIM_PHOTO_LIST_AS_VIEW_MODE;
        claimNewAccidentActivity = null;
        claimEditAccidentActivity = null;
        claimDetailAccidentFragment = context;
        activity = claimDetailAccidentFragment.getActivity();
        dataArray = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return dataArray.size();
    }

    public Object getItem(int position) {
        return dataArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so that the note watcher and click listener made for this row act on the
     * item it was bound to. The three views are looked up on every call, so the holder always
     * refers to the row being returned.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.listmodel_newclaimphotolist, null);
            viewHolder = new ViewHolder();
        }

        viewHolder.title = (TextView) vi.findViewById(R.id.title);
        viewHolder.photo = (ImageView) vi.findViewById(R.id.photo);
        viewHolder.description = (EditText) vi.findViewById(R.id.description);

        NewClaimPhotoModel model = dataArray.get(position);

        //text title
        viewHolder.title.setText(model.title);

        //text photo note
        if (viewHolder.description.getTag() instanceof TextWatcher) {
            viewHolder.description.removeTextChangedListener((TextWatcher) viewHolder.description.getTag());
        }
        viewHolder.description.setText(model.photoNote);

        //image photo
        try {
            // The gray placeholder is set first, so a recycled row does not keep another item's
            // image when this item has no file name or loading fails.
            viewHolder.photo.setImageResource(R.color.gray);
            if(model.photoFileName != null && !"".equals(model.photoFileName)){
                // The path is Config.APP_FILE_DIRECTORY followed by the stored file name, read
                // through a "file:" URI, so a name a.jpg is loaded from "file:" + directory +
                // "a.jpg". Any failure is printed and the placeholder stays.
                String photoPath = Config.APP_FILE_DIRECTORY + model.photoFileName;
                Bitmap scaledBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse("file:" + photoPath));
                viewHolder.photo.setImageBitmap(scaledBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Added only after the setText above, so filling the field does not itself save a note. In
        // view mode neither branch matches and edits are ignored, and the field is disabled in
        // that mode as well.
        TextWatcher noteWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String photoNote = Utilities.nullToStr(s.toString());

                    if(actionMode == CLAIM_PHOTO_LIST_AS_CREATE_MODE){

                        claimNewAccidentActivity.savePhotoNoteAtPosition(position, photoNote);

                    }else if(actionMode == CLAIM_PHOTO_LIST_AS_EDIT_MODE){

                        claimEditAccidentActivity.savePhotoNoteAtPosition(position, photoNote);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Storing the watcher as the tag is what lets the next bind of this recycled view find it
        // and remove it.
        viewHolder.description.addTextChangedListener(noteWatcher);
        viewHolder.description.setTag(noteWatcher);

        // Each bind replaces the previous click listener, so a tap always uses the position from
        // the latest bind.
        viewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(actionMode == CLAIM_PHOTO_LIST_AS_CREATE_MODE){

                        claimNewAccidentActivity.openCameraAtPosition(position);

                    }else if(actionMode == CLAIM_PHOTO_LIST_AS_EDIT_MODE){

                        claimEditAccidentActivity.openCameraAtPosition(position);

                    }else if(actionMode == CLAIM_PHOTO_LIST_AS_VIEW_MODE){

                        claimDetailAccidentFragment.openPhotoAtPosition(position);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only view mode disables the note; the photo stays enabled in every mode so a tap can
        // open the camera or the stored photo.
        if(actionMode == CLAIM_PHOTO_LIST_AS_CREATE_MODE){
            viewHolder.description.setEnabled(true);
            viewHolder.photo.setEnabled(true);
        } else if(actionMode == CLAIM_PHOTO_LIST_AS_EDIT_MODE){
            viewHolder.description.setEnabled(true);
            viewHolder.photo.setEnabled(true);
        } else if(actionMode == CLAIM_PHOTO_LIST_AS_VIEW_MODE){
            viewHolder.description.setEnabled(false);
            viewHolder.photo.setEnabled(true);
        }

        return vi;
    }

    static class ViewHolder {
        public TextView title;
        public EditText description;
        public ImageView photo;
    }
}
