/*
 * Shows contacts from a cursor as RecyclerView rows with a round photo, a status icon, a combined
 * first and last name and a title. The constructor builds one base URL for thumbnails from a
 * string resource and the stored account_id. For each row whose photo column names an image,
 * bindContact passes that base URL to AppUtils.loadAvatar. Rows without an image get a bundled
 * avatar through Picasso instead. onCreateViewHolder and bindView, the CursorRecyclerAdapter
 * overrides, delegate to newViewHolder and bindContact.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CircleImageView;

public class ContactAdapter extends CursorRecyclerAdapter<ContactAdapter.ContactViewHolder> {

    private View.OnClickListener clickListener;
    private Context context;
    private String baseImageUrl;

    /**
     * Constructor
     *
     * @param context  for handling adapter operations
     * @param c        cursor
     * @param listener for click listener
     */
    public ContactAdapter(Context context, Cursor c, View.OnClickListener listener) {
        super(context, c);
        this.context = context;
        this.clickListener = listener;

        // Built once, so every row uses the account_id stored at construction time. The photo name
        // is passed separately to AppUtils.loadAvatar along with this base.
        baseImageUrl = "https://api.example" + context.getString(R.string.url_media_path) + new AppPreferences(context).getString("account_id") + "/AccountManager/UserImages/thumbs/";
    }

    @Override
    public void bindView(ContactViewHolder holder, Cursor cursor) {
        bindContact(holder, cursor);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Binds contact detail to view
     *
     * @param viewHolder to manage view items
     * @param cursor     for sql data
     */
    public void bindContact(ContactViewHolder viewHolder, Cursor cursor) {
        try {

            String imageName = cursor.getString(cursor.getColumnIndex("photo"));
            // A name that AppUtils.isValidText rejects is replaced by the "default_image" marker.
            // Such rows therefore take the same path as rows that store that marker themselves.
            if (!AppUtils.isValidText(imageName)) {
                imageName = "default_image";
            }
            if ("default_image".equalsIgnoreCase(imageName)) {
                // Rows with no usable photo name load the bundled avatar drawable through Picasso,
                // with no network request.
                Picasso.with(context).load(R.drawable.ic_avatar_blue).into(viewHolder.photoImage);
            } else {
                // The contacts directory name from resources is passed alongside the base URL.
                AppUtils.loadAvatar(imageName,
                        viewHolder.photoImage, context, baseImageUrl, context.getString(R.string.sdcard_dir_name_contacts));
            }

            // The status icon is tinted red on every row, regardless of the cursor's data.
            int color = ContextCompat.getColor(context, R.color.capacity_list_red);
            viewHolder.statusIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // A null first or last name is shown as empty in the combined name.
            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            viewHolder.firstNameText.setText(((firstName != null ? firstName : "")
                    + " " + (lastName != null ? lastName : "")).trim());

            // The title column is shown as stored, with no null handling.
            viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndex("title")));

        } catch (Exception e) {
            // A failure part way through is only logged; the fields after that step keep whatever
            // the view held before.
            e.printStackTrace();
        }
    }

    /**
     * Inflates a contact row and wraps it in a view holder
     */
    public ContactViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contacts, parent, false);

        return new ContactViewHolder(rowView);
    }

    /**
     * View holder class
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView photoImage;
        private ImageView statusIcon;
        private TextView firstNameText, titleText;

        /**
         * Constructor
         *
         * @param v row view
         */
        public ContactViewHolder(View v) {
            super(v);
            photoImage = (CircleImageView) v.findViewById(R.id.circleImageViewContact);
            statusIcon = (ImageView) v.findViewById(R.id.imageViewContactStatus);
            firstNameText = (TextView) v.findViewById(R.id.txtContactFirstName);
            titleText = (TextView) v.findViewById(R.id.txtContactTitle);
        }
    }
}
