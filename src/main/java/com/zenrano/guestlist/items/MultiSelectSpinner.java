/*
 * Spinner that opens a checkbox dialog for picking several items and shows the chosen labels,
 * joined by commas, as its single adapter entry. setItems fills items and two parallel flag
 * arrays: selected is the live state handed to the dialog, and savedSelected is the snapshot
 * restored on cancel. performClick builds the dialog, takes the snapshot, and routes OK and Cancel
 * either through the builder's handlers or, when a SelectionCallback was given, through
 * replacement button listeners that report to it. setItems must run before any selection, text or
 * click method, because they all index those arrays.
 */
package com.zenrano.guestlist.items;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own multi-choice listener, so each checkbox toggle in the dialog lands in selected
 * through onClick.
 */
public class MultiSelectSpinner extends AppCompatSpinner implements
        DialogInterface.OnMultiChoiceClickListener {

    /**
     * Entities in item order, filled only by the Entity overload of setItems;
     * getmSelectedEntitiesList looks them up by position.
     */
    ArrayList<Entity> entities = new ArrayList<>();
    /**
     * Entities whose getSelected() was true when setItems(ArrayList) ran; later toggles in the
     * dialog do not update this list.
     */
    ArrayList<Entity> selectedEntities = new ArrayList<>();
    String[] items = null;
    /**
     * One flag per entry of items, same length, given to the dialog as its checked state and
     * updated by onClick.
     */
    boolean[] selected = null;
    /**
     * Copy of selected taken when the dialog opens and on an OK with at least one entry checked;
     * Cancel copies it back.
     */
    boolean[] savedSelected = null;
    public AlertDialog.Builder dialogBuilder;
    public String title;
    private Context context;
    /**
     * Holds at most one string, the comma-joined selection, which is what the closed spinner
     * displays.
     */
    ArrayAdapter<String> adapter;
    /**
     * When non-null, performClick replaces the OK and Cancel button handlers so this callback
     * decides when the dialog closes.
     */
    private SelectionCallback listener;
    /**
     * Cancel button of the most recently shown dialog, looked up after show so its text colour can
     * be set.
     */
    public Button negativeButton;

    public MultiSelectSpinner(Context context) {
        super(context);
        this.context = context;
        adapter = new ArrayAdapter<>(context,
                R.layout.list_item_dark_blue);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_blue_item);
        // Calls the base class directly because this class overrides setAdapter to throw.
        super.setAdapter(adapter);
    }

    /**
     * Same set-up as the one-argument constructor, plus the callback that switches performClick
     * into callback mode.
     */
    public MultiSelectSpinner(Context context, SelectionCallback listener) {
        super(context);
        this.context = context;
        adapter = new ArrayAdapter<>(context,
                R.layout.list_item_dark_blue);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_blue_item);
        this.listener = listener;
        super.setAdapter(adapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Records each checkbox toggle by position; a which beyond the array, or a call before
     * setItems, raises IllegalArgumentException instead of an index error.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        if (selected != null && which < selected.length) {
            selected[which] = isChecked;

            // Keeps the spinner on its single adapter entry.
            setSelection(0);

        } else {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds.");
        }
    }

    /**
     * Marks each given position as checked without clearing the others, then rebuilds the display
     * text; for example indices [0, 2] over items A, B, C shows "A, C". An out-of-range index
     * throws before the display changes.
     */
    public void selectIndices(ArrayList<Integer> indices) {
        for (int i = 0; i < indices.size(); i++) {
            Integer index = indices.get(i);
            selected[index] = true;
        }

        adapter.clear();
        adapter.add(getSelectedText());
        setSelection(0);
    }

    /**
     * Single-position form of selectIndices, with the same additive marking and display refresh.
     */
    public void selectIndex(Integer index) {

        selected[index] = true;

        adapter.clear();
        adapter.add(getSelectedText());
        setSelection(0);

    }

    /**
     * Opens the selection dialog in place of the normal spinner drop-down and returns true to
     * report the click as handled.
     */
    @Override
    public boolean performClick() {

        dialogBuilder = new AlertDialog.Builder(getContext());

        TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        titleTextView.setTextSize(20f);

        //Apply the font to the title text
        Typeface roboto = Typeface.createFromAsset(
                context.getAssets(), "roboto_regular.ttf");
        if (AppUtils.isBoldTextEnabled()) {
            titleTextView.setTypeface(roboto, Typeface.BOLD);
        } else {
            titleTextView.setTypeface(roboto);
        }

        // Horizontal padding is 26dp converted to pixels, while the vertical 24 is passed as raw
        // pixels.
        int padding = (int) (AppUtils.dpToPx(context.getResources(), 26));
        titleTextView.setPadding(padding, 24, padding, 24);
        dialogBuilder.setCustomTitle(titleTextView);

        // Snapshot is taken before the dialog can change selected, so Cancel can restore the state
        // the dialog opened with.
        System.arraycopy(selected, 0, savedSelected, 0, selected.length);

        dialogBuilder.setMultiChoiceItems(items, selected, this);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                        // An OK with nothing checked keeps the snapshot from opening rather than
                        // storing an empty state.
                        if (getSelectedIndicies().size() > 0) {
                            System.arraycopy(selected, 0, savedSelected, 0, selected.length);
                        }

                        if(listener != null){

                        }else {
                            dialog.dismiss();
                        }

                        // Display text is rebuilt from selected even when nothing is checked,
                        // giving an empty label.
                        adapter.clear();
                        adapter.add(getSelectedText());

                    }
                });
        dialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                        // Reverts every toggle made since the snapshot.
                        System.arraycopy(savedSelected, 0, selected, 0, savedSelected.length);

                        if (listener != null) {
                            listener.onCancel();
                        } else {
                            dialog.dismiss();
                        }

                    }
                });
        final AlertDialog dialog = dialogBuilder.create();
        // Back presses and outside touches do not cancel, so the dialog closes only through its
        // buttons or a dismiss call.
        dialog.setCancelable(false);

        dialog.show();
        // Buttons exist only after show(), so this lookup and the ones below must follow it.
        negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(negativeButton != null) {
	        negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_heading));
        }
        // Replacing the button listeners after show stops AlertDialog's automatic dismiss, so in
        // this mode OK leaves the dialog open and hands it to onConfirm to close.
        if (listener != null) {

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (getSelectedIndicies().size() > 0) {
                                System.arraycopy(selected, 0, savedSelected, 0, selected.length);
                            }

                            adapter.clear();
                            adapter.add(getSelectedText());

                            // Arguments are recomputed from selected; for example items A, B, C
                            // with A and C checked give "A, C", [A, C] and [0, 2].
                            listener.onConfirm(getSelectedText(), getSelectedStrings(), getSelectedIndicies(), dialog);

                        }

                    });

            // Cancel restores the snapshot, closes the dialog itself and then notifies the
            // callback; the builder's Cancel handler is not reached in this mode.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            System.arraycopy(savedSelected, 0, selected, 0, savedSelected.length);
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            } else {
                                dialog.dismiss();
                            }

                        }
                    });

        }

        // Refresh the checked state of visible rows while the list scrolls
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both scroll callbacks redraw the visible rows' check marks, touching only
            // CheckedTextView children and skipping any other row type.
            dialog.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    for (int i = 0; i < view.getChildCount(); i++) {
                        View child = view.getChildAt(i);
                        if (child instanceof CheckedTextView) {
                            ((CheckedTextView) child).refreshDrawableState();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    for (int i = 0; i < view.getChildCount(); i++) {
                        View child = view.getChildAt(i);
                        if (child instanceof CheckedTextView) {
                            ((CheckedTextView) child).refreshDrawableState();
                        }
                    }
                }
            });
        }

        return true;

    }

    /**
     * Unchecks everything in both arrays so a later Cancel cannot bring old picks back, and
     * empties the adapter so the spinner shows nothing; items and entities are kept.
     */
    public void clearSelection() {
        Arrays.fill(selected, false);
        Arrays.fill(savedSelected, false);
        adapter.clear();
    }

    /**
     * Rejects outside adapters because the display relies on the internal one-entry adapter set in
     * the constructors.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Replaces the labels and resets both flag arrays to all false; entities keeps whatever the
     * Entity overload last put there.
     */
    public void setItems(String[] items) {
        this.items = items;
        selected = new boolean[this.items.length];
        savedSelected = new boolean[this.items.length];
    }

    /**
     * Copies each entity's value into items and pre-checks the entries whose getSelected() is
     * true; savedSelected stays all false until the dialog opens, and the adapter text is not
     * refreshed here.
     */
    public void setItems(ArrayList<Entity> items) {

        this.items = new String[items.size()];
        entities.clear();
        selectedEntities.clear();

        for (int i = 0; i < items.size(); i++) {
            Entity entity = items.get(i);
            this.items[i] = entity.getValue();
            entities.add(entity);
        }

        selected = new boolean[this.items.length];
        savedSelected = new boolean[this.items.length];

        for (int i = 0; i < this.items.length; i++) {

            boolean isChecked = items.get(i).getSelected();

            if(isChecked){
                selected[i] = true;
                selectedEntities.add(entities.get(i));

            } else {
                selected[i] = false;
            }


        }


    }

    /**
     * Adds the given positions to the checked set, checking each one; positions before a bad index
     * stay set when it throws. Unlike selectIndices, it does not refresh the display text.
     */
    public void setSelection(int[] selection) {

        for (int index : selection) {
            if (index >= 0 && index < selected.length) {
                selected[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }

    }

    /**
     * Labels of the checked entries, in item order.
     */
    public ArrayList<String> getSelectedStrings() {
        ArrayList<String> selection = new ArrayList<String>();
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                selection.add(items[i]);
            }
        }
        return selection;
    }

    /**
     * Positions of the checked entries in ascending order; the OK handlers use its size to detect
     * an empty selection.
     */
    public ArrayList<Integer> getSelectedIndicies() {
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < items.length; ++i) {

            if (selected[i]) {
                selectedIds.add(i);
            }

        }
        return selectedIds;
    }

    /**
     * Joins the checked labels with ", " and no trailing separator, using first to skip the
     * separator before the first label; with nothing checked it returns an empty string.
     */
    public String getSelectedText() {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                if (first)
                    first = false;
                else
                    builder.append(", ");
                builder.append(items[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Maps checked positions to entities by position, so entities must line up with items as the
     * Entity overload of setItems leaves them.
     */
    public ArrayList<Entity> getmSelectedEntitiesList() {

        ArrayList<Integer> selectedIndices = getSelectedIndicies();

        ArrayList<Entity> mSelectedEntities = new ArrayList<>();
        for (int index : selectedIndices) {
            Entity entity = entities.get(index);

            mSelectedEntities.add(entity);
        }

        return mSelectedEntities;
    }




    /**
     * In callback mode onConfirm receives the confirmed text, labels, positions and the still-open
     * dialog, and onCancel runs after a cancel.
     */
    public interface SelectionCallback {
        void onConfirm(String result, ArrayList<String> selectedList, ArrayList<Integer> selectedIndices, AlertDialog dialog);
        void onCancel();
    }

}
