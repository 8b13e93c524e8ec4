/*
 * Binds rows of a guest Cursor to RecyclerView rows showing a name, the affiliation with guest
 * type, an avatar and an action button. CursorRecyclerAdapter positions the cursor and calls
 * bindView, which casts the holder to GuestViewHolder and passes it to bindGuest. Columns are read
 * by index, so the query's column order must match. Clicks on the row and on the button go to one
 * listener supplied by the caller.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CircleImageView;

/**
 * Adapter class for Guest list
 */
public class GuestAdapter extends CursorRecyclerAdapter {

    private String imageBaseUrl;

    private AppPreferences preferences;

    private Context context;

    private View.OnClickListener clickListener;

    public GuestAdapter(final Context context, final Cursor cursor,
                        View.OnClickListener clickListener) {
        super(context, cursor);
        this.context = context;
        this.clickListener = clickListener;
        // The avatar base path is built once from string resources and the stored account_id, so a
        // different account needs a new adapter.
        imageBaseUrl = "https://api.service.example" + context.getString(R.string
                .url_media_path) + new AppPreferences(context).getString("account_id") + context.getString(R.string.url_guest_image_thumb_path);
        preferences = new AppPreferences(context);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only returns GuestViewHolder.
        bindGuest((GuestViewHolder) holder, cursor);
    }

    public static class GuestViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;

        TextView nameView, affiliationView;

        CircleImageView avatarView;

        Button actionButton;

        public GuestViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textViewfirstName_lastName);
            affiliationView = (TextView) view.findViewById(R.id.textViewGuestType_affilation);
            avatarView = (CircleImageView) view.findViewById(R.id.circleImageViewProfile);
            actionButton = (Button) view.findViewById(R.id.btnFragGuest);
            itemLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAdapterGuest);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGuestViewHolder(parent, viewType);
    }

    public GuestViewHolder createGuestViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .adapter_guests, parent, false);
        return new GuestViewHolder(v);
    }

    public void bindGuest(GuestViewHolder holder, Cursor cursor) {

        // Column 2 is the name, 3 the guest type, 4 the affiliation and 5 the avatar.
        holder.nameView.setText(cursor.getString(2));

        holder.affiliationView.setText(cursor.getString(4));
        String guestType = cursor.getString(3);
        // The affiliation is set first and the type is appended, so affiliation "Press" with type
        // "VIP" shows "Press, VIP"; with no affiliation only "VIP" shows.
        if (!TextUtils.isEmpty(guestType)) {
            String affiliation = cursor.getString(4);
            if (!TextUtils.isEmpty(affiliation)) {
                holder.affiliationView.append(", " + guestType);
            } else {
                holder.affiliationView.append(guestType);
            }
        }

        String avatar = cursor.getString(5);
        // With no avatar value a bundled placeholder is loaded instead, which also replaces a
        // recycled row's previous picture.
        if (!TextUtils.isEmpty(avatar)) {

            AppUtils.loadAvatar(avatar, holder.avatarView, context, imageBaseUrl,
                    context.getString(R.string.sdcard_dir_name_credentials_thumb_images));
        } else {
            Picasso.with(context).load(R.drawable.ic_avatar_blue).into(holder.avatarView);
        }

        // Columns 6, 7, 8 and 12 are read as numbers only to pick the button label.
        double accessLevel = cursor.getDouble(7);
        double aliveScanCount = cursor.getDouble(8);
        double expiryDate = cursor.getDouble(6);
        double recentReaction = cursor.getDouble(12);
        // In the GuestList module every row shows scan_view_guest, whatever the numbers.
        if (preferences.getString("account_module").equals("GuestList")) {
            holder.actionButton.setText(context.getResources()
                    .getString(R.string.scan_view_guest));
        } else {
            // If neither branch matches, the button shows scan_guest, the layout's own text.
            if (expiryDate > 0 || (accessLevel == 0 && (aliveScanCount > 0 || (aliveScanCount > 0 || recentReaction > 0)))) {
                holder.actionButton.setText(context.getResources().getString(R.string.scan_guest));

            } else if (accessLevel > 0) {
                // Reached only with expiry 0 and a positive access level. For example, access 2
                // with expiry 0 shows scan_view_guest, while access 2 with expiry 5 takes the
                // branch above.
                holder.actionButton.setText(context.getResources()
                        .getString(R.string.scan_view_guest));
            } else {
                holder.actionButton.setText(context.getResources().getString(R.string.scan_guest));
            }
        }

        holder.actionButton.setOnClickListener(clickListener);

        holder.itemLayout.setOnClickListener(clickListener);
        // Both views carry the holder as their tag, so the shared listener can find the row from
        // whichever view was clicked.
        holder.actionButton.setTag(holder);
        holder.itemLayout.setTag(holder);
    }
}
