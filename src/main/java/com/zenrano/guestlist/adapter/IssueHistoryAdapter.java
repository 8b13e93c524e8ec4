/*
 * Lists a guest's IssueHistory tags in a RecyclerView, one row per entry. Type 1 entries are
 * reusable badges, shown by name with an icon and a status switch. Every other type shows the
 * RFID, an optional bracketed label and an edit icon. User actions are passed to an optional
 * TagActionListener with the row's adapter position, and setTags swaps the whole list and redraws.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.guests.IssueHistory;

import java.util.ArrayList;

/**
 * Adapter class to display various tag information available for guests
 */
public class IssueHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read on every bind and count, so it must not be null.
     */
    private ArrayList<IssueHistory> tags;
    /**
     * May stay null; taps and switch changes are then ignored.
     */
    private IssueHistoryAdapter.TagActionListener listener;

    public IssueHistoryAdapter(Context context, ArrayList<IssueHistory> tags) {
        this.context = context;
        this.tags = tags;
    }

    public void setListener(IssueHistoryAdapter.TagActionListener listener) {
        this.listener = listener;
    }

    public void setTags(ArrayList<IssueHistory> tags) {
        // Holds the caller's list itself; notifyDataSetChanged rebinds every visible row.
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bindTag reads the entry through holder.getAdapterPosition() rather than this position
        // argument.
        bindTag((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    public IssueHistoryAdapter.TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so RecyclerView adds the view itself.
        final View v = LayoutInflater.from(context).inflate(R.layout.adapter_tag_information, parent, false);
        return new IssueHistoryAdapter.TagViewHolder(v);
    }

    public void bindTag(final IssueHistoryAdapter.TagViewHolder holder, int position) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        //Tag label is not appended for the reusable badge type.
        if (tags.get(holder.getAdapterPosition()).getTagType() == 1) // reusable
            builder.append(tags.get(holder.getAdapterPosition()).getReusableRfidName().trim());
        else {
            // The RFID text is trimmed and colored colorPrimary. A label such as "Gate" is then
            // appended as " [Gate]" in light_heading, giving for example "ABC123 [Gate]".
            SpannableString idString = new SpannableString(tags.get(holder.getAdapterPosition()).getRFID().trim());
            idString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 0, idString.length(), 0);
            builder.append(idString);

            // An empty or null label adds nothing, leaving only the RFID.
            if (!TextUtils.isEmpty(tags.get(holder.getAdapterPosition()).getTagLabel())) {
                String tag = tags.get(holder.getAdapterPosition()).getTagLabel().trim();
                tag = " [" + tag;
                tag = tag + "]";
                SpannableString tagString = new SpannableString(tag);
                tagString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_heading)), 0, tagString.length(), 0);
                builder.append(tagString);
            }
        }

        holder.valueView.setText(builder, TextView.BufferType.SPANNABLE);

        //Switch need to be shown for reusable badge type and also icon needs to be added.
        if (tags.get(holder.getAdapterPosition()).getTagType() == 1) { // Reusable type is 1
            holder.valueView.setCompoundDrawablesWithIntrinsicBounds(AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_reusable_tag), null, null, null);
            // Each branch sets both visibilities, so a recycled row never keeps the other type's
            // controls.
            holder.statusSwitch.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.GONE);
        } else {
            // Clearing the drawable matters because a recycled row may have shown the reusable
            // icon.
            holder.valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.statusSwitch.setVisibility(View.GONE);
        }

        // The checked state is this tag's status, set while no listener is attached, so a recycled
        // row neither keeps the previous tag's state nor reports it. The switch is passed to the
        // listener, so the receiver can update it, and any later checked change, including a
        // programmatic one, reaches onStatusChanged.
        holder.statusSwitch.setOnCheckedChangeListener(null);
        holder.statusSwitch.setChecked(tags.get(holder.getAdapterPosition()).getStatus() == 1);
        holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the change happens, so it reflects moves made since
                // the bind.
                if (listener != null)
                    listener.onStatusChanged(holder.getAdapterPosition(), isChecked, holder.statusSwitch);
            }
        });
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon is visible only for non-reusable entries, so only those rows
                // report edits.
                if (listener != null)
                    listener.onEditClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Caches the three views of adapter_tag_information so binding does not look them up again.
     */
    protected class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView valueView;

        private ImageView editIcon;

        private SwitchCompat statusSwitch;

        public TagViewHolder(View itemView) {
            super(itemView);
            valueView = (TextView) itemView.findViewById(R.id.textViewAdapterTagValue);
            editIcon = (ImageView) itemView.findViewById(R.id.imageViewAdapterTagEdit);
            statusSwitch = (SwitchCompat) itemView.findViewById(R.id.switchReusableCredentialStatus);
        }
    }

    /**
     * Callbacks for the two row actions; positions are adapter positions at the time of the
     * action.
     */
    public interface TagActionListener {

        /**
         * isChecked is the switch's new state; status 1 in the data means checked.
         */
        void onStatusChanged(int position, boolean isChecked, SwitchCompat switchCompat);

        void onEditClicked(int position);
    }
}
