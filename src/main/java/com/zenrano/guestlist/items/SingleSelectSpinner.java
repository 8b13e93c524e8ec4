/*
 * A spinner that, when tapped, opens its own alert listing the item labels with one row checked,
 * instead of the spinner's usual drop-down. The internal adapter holds at most one entry, the
 * comma-joined summary of flagged items, which setSelection(0) displays. setItems must run first,
 * because _items, mSelection and, in the entity version, entities back every later call. Tapping a
 * row stores the matching Entity and position, and OK hands that Entity and the open dialog to the
 * SelectionButtonListener, which decides whether to dismiss it.
 */
package com.zenrano.guestlist.items;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SingleSelectSpinner extends AppCompatSpinner implements
        DialogInterface.OnMultiChoiceClickListener
{

    private Context context;
    public String title;
    public AlertDialog.Builder alertDialogBuilder;
    public AlertDialog alertDialog;
    /**
     * Labels shown in the dialog; null until setItems runs, and performClick, selectItem and the
     * index helpers all depend on it.
     */
    String[] _items = null;
    /**
     * One flag per entry of _items, in the same order; only these flags feed the summary text and
     * getSelectedIndicies.
     */
    boolean[] mSelection = null;
    /**
     * The row checked when the dialog opens, and the index setItems(ArrayList) uses to pick
     * selectedEntity; a value of -1 skips that pick.
     */
    int mSelectedPosition;
    ArrayAdapter<String> simple_adapter;
    private SelectionButtonListener mSelectionButtonListener;
    /**
     * The Entity passed to onConfirm; it stays null if no entity list was set and no row was
     * tapped.
     */
    Entity selectedEntity;
    ArrayList<Entity> entities = new ArrayList<>();
    public Button nButton;

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return this.title;
    }

    public SingleSelectSpinner(Context context, int selectedItemPosition, SelectionButtonListener selectionButtonListener) {
        super(context);
        this.context = context;
        // Both the closed view and the drop-down rows use list_item_dark_blue here, unlike the XML
        // constructor below.
        simple_adapter = new ArrayAdapter<>(context, R.layout.list_item_dark_blue);
        simple_adapter.setDropDownViewResource(R.layout.list_item_dark_blue);
        // The superclass is called directly because this class's own setAdapter throws.
        super.setAdapter(simple_adapter);
        mSelectionButtonListener = selectionButtonListener;

        mSelectedPosition = selectedItemPosition;
    }

    public SingleSelectSpinner(Context context, AttributeSet attrs) {
        // Used when the view is inflated from XML: no listener is set and mSelectedPosition keeps
        // its default of 0. setButtonClickListener must therefore be called before OK or Cancel is
        // tapped, or the tap throws NullPointerException.
        super(context, attrs);
        simple_adapter = new ArrayAdapter<>(context, R.layout.list_item_dark_blue);
        simple_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        this.context = context;
        super.setAdapter(simple_adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // An index at or past the flag count, or a call made before setItems, throws
        // IllegalArgumentException instead of failing inside the array.
        if (mSelection != null && which < mSelection.length) {
            mSelection[which] = isChecked;

            simple_adapter.clear();
            simple_adapter.add(summarizeSelection());
            // The adapter now holds only the summary, so position 0 is the only item to show.
            setSelection(0);
        } else {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds.");
        }
    }

    public void selectItem(Integer selectItemPosition){
        //First deselect all
        for (int x=0; x<mSelection.length; x++){
            mSelection[x] = false;
        }
        // Exactly one flag ends true. An index outside the list throws
        // ArrayIndexOutOfBoundsException before mSelectedPosition changes, and a null Integer
        // throws on unboxing.
        mSelection[selectItemPosition] = true;

        simple_adapter.clear();
        simple_adapter.add(summarizeSelection());
        this.mSelectedPosition= selectItemPosition;
        setSelection(0);
    }

    public void setSelectedPosition(Integer mSelectedPosition) {
        //First deselect all
        for (int x=0; x<mSelection.length; x++){
            mSelection[x] = false;
        }
        // Same effect as selectItem; because the field is assigned last, an out-of-range index
        // throws and leaves mSelectedPosition unchanged.
        mSelection[mSelectedPosition] = true;

        simple_adapter.clear();
        simple_adapter.add(summarizeSelection());
        setSelection(0);
        this.mSelectedPosition = mSelectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public Entity getEntity(int position){
        // The position must match an index of the list given to setItems(ArrayList); entities
        // starts empty, so any call before that throws IndexOutOfBoundsException.
        return entities.get(position);
    }

    @Override
    public boolean performClick() {
        // The dialog is rebuilt on every tap, so changes to the title, the items or
        // mSelectedPosition take effect the next time it opens.
        alertDialogBuilder = new AlertDialog.Builder(getContext());

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        titleView.setTextSize(20f);
        Typeface robotoRegular = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        if(AppUtils.isLollipopOrLater()){
            titleView.setTypeface(robotoRegular, Typeface.BOLD);
        }else{
            titleView.setTypeface(robotoRegular);
        }
        // Horizontal padding is 26 converted by AppUtils.dpToPx, while the top and bottom values
        // of 24 are passed as raw pixels.
        int padding =  (int) AppUtils.dpToPx(context.getResources(), 26.0f);
        titleView.setPadding(padding, 24, padding, 24);
        alertDialogBuilder.setCustomTitle(titleView);
        // Passing this targets the Spinner's own dialog click handler, but the setItems call below
        // stores a new item listener over it, so row taps reach the anonymous listener. The
        // checked row still comes from mSelectedPosition.
        alertDialogBuilder.setSingleChoiceItems(_items, mSelectedPosition, this);
        alertDialogBuilder.setItems(_items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                String key = entities.get(position).getKey();
                selectedEntity = entities.get(position);
                // Only records the choice; nothing reaches the listener until OK is pressed.
                mSelectedPosition = position;
            }
        });
        // The empty handler exists only so that the builder creates an OK button; its click
        // listener is replaced after show() below.
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing here because we override this button
                        // later

                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After this returns, the builder's default button handling still closes
                        // the dialog.
                        mSelectionButtonListener.onCancel();
                    }
                });

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        nButton = alertDialog.getButton(alertDialog.BUTTON_NEGATIVE);
        if (nButton != null)
            nButton.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),R.color.light_heading));

        // Replacing the button's own click listener after show() bypasses the builder's automatic
        // dismissal. The dialog stays open until the listener dismisses the AlertDialog it
        // receives.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view) {
                        mSelectionButtonListener.onConfirm(selectedEntity, alertDialog);
                    }
                });

        // Returns false without calling super, so the spinner's standard drop-down never opens.
        return false;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Blocks outside adapters, so the single summary entry managed by this class cannot be
        // replaced.
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    public void setItems(String[] items) {
        _items = items;

        mSelection = new boolean[_items.length];

        // Every item starts unflagged.
        Arrays.fill(mSelection, false);
    }

    public void setItems(ArrayList<Entity> entities){
        this.entities = entities;
        //Get selected entity
        if (entities.size() > 0 && mSelectedPosition > -1){
            // A non-negative mSelectedPosition past the end of the list throws
            // IndexOutOfBoundsException here.
            selectedEntity = entities.get(mSelectedPosition);
        }

        _items = new String[entities.size()];
        for (int x=0; x< entities.size() ; x++){
            Entity entity = entities.get(x);
            // _items[x] is the label of entities.get(x), so dialog row indexes map straight back
            // to entities.
            _items[x] = entity.getValue();

        }

        mSelection = new boolean[_items.length];
        for (int x=0; x<_items.length ; x++){
            if (entities.get(x).getSelected()){
                mSelection[x] = true;
            }else{
                mSelection[x] = false;
            }
        }

        // This runs after the copy above, so every flag ends false whatever getSelected returned.
        // The summary stays empty until selectItem or setSelectedPosition marks an item.
        Arrays.fill(mSelection, false);
    }

    public ArrayList<Integer> getSelectedIndicies(){
        ArrayList<Integer> selectedIndicies = new ArrayList<>();
        for (int i=0; i< _items.length; ++i) {
            if (mSelection[i]){
                // Example: flags {true, false, true} give the list [0, 2].
                selectedIndicies.add(i);
            }
        }
        return selectedIndicies;
    }

    private String summarizeSelection(){
        StringBuilder sb = new StringBuilder();
        boolean selectionMade = false;
        for (int i=0; i< _items.length; ++i) {
            if (mSelection[i]) {
                if(selectionMade) {
                    sb.append(", ");
                }
                selectionMade = true;
                // Example: labels {"A", "B", "C"} with flags {true, false, true} give "A, C"; with
                // no flags set the result is the empty string.
                sb.append(_items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * onConfirm receives the dialog because OK does not close it on its own.
     */
    public interface SelectionButtonListener {
        public void onConfirm(Entity selected, AlertDialog dialog);
        public void onCancel();
    }

    //Inject method so we can call it from other class
    public void setButtonClickListener(SelectionButtonListener editSelectionButtonListener) {
        mSelectionButtonListener = editSelectionButtonListener;
    }
}
