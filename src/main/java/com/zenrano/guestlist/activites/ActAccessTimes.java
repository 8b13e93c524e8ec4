/*
 * Lets the user choose how a guest's access is timed: all day, a list of start and end time
 * ranges, or a set of event markers. When Save is picked from the menu, it returns the edited
 * AccessDetails from the ACCESS_INSTANCE extra as the activity result. initViews binds the layout,
 * builds the range list and the marker picker, inflates the range popup, and only then restores
 * the saved choice, because checking a radio button fires listeners that use all of those. Ranges
 * live in three parallel lists (start, end, mapping id) that every add, edit, delete and clear
 * keeps at the same length. The popup picks each time through hour and minute grids backed by
 * TimeSlotAdapter. saveAccessTimes writes the code 1, 2 or 3 into timeOfAccess together with the
 * matching data.
 */
package com.zenrano.guestlist.activites;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.AccessDurationAdapter;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.MultiSelectSpinner;
import com.zenrano.guestlist.models.eventmarkers.AccountMarker;
import com.zenrano.guestlist.models.eventmarkers.AccountMarkers;
import com.zenrano.guestlist.models.eventtypes.EventType;
import com.zenrano.guestlist.models.guests.AccessDetailAccessTime;
import com.zenrano.guestlist.models.guests.AccessDetailEventMarker;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener for the add-range button and its own checked-change listener
 * for the access group. The event markers radio uses a separate click listener instead.
 */
public class ActAccessTimes extends ActBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup accessTimesGroup;
    private RadioButton allDayRadio, eventMarkersRadio, timeFrameRadio;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private FloatingActionButton addRangeFab;
    private RelativeLayout addRangePanel;
    private TextView eventMarkerText;
    private RecyclerView timeRangeList;
    /**
     * Built from the same startTimes and endTimes objects that the activity later mutates, so each
     * change is followed by notifyDataSetChanged. During an edit, getSelectedPosition is read from
     * it to find the row to overwrite.
     */
    private AccessDurationAdapter timeRangeAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Index i of startTimes, endTimes and mappingIds together describes one range. Entries added
     * from the popup hold the shown label plus ":00", so a label of 9:30 is stored as "9:30:00".
     */
    private ArrayList<String> startTimes;
    private ArrayList<String> endTimes;
    /**
     * Holds the time mapping id of each range loaded from accessDetails and an empty string for
     * each range added on this screen, so it stays aligned with the two time lists.
     */
    private ArrayList<String> mappingIds;
    // === Time Range popup ===
    private AlertDialog timeRangeDialog;
    /**
     * deleteDialogBuilder is configured once in bindTimeRangePopup and reused. onDelete replaces
     * its buttons on every request so that OK removes the row asked for.
     */
    private AlertDialog.Builder timeRangeDialogBuilder, deleteDialogBuilder;
    private Button startTimeButton, endTimeButton, saveRangeButton, cancelRangeButton;
    private LinearLayout startTimePanel, endTimePanel;
    private TextView startTimeText, endTimeText;
    private GridView startHourGrid, startMinuteGrid, endHourGrid, endMinuteGrid;
    // === Hour and minute adapters ===
    private TimeSlotAdapter startHourAdapter, startMinuteAdapter, endHourAdapter, endMinuteAdapter;
    /**
     * Multi-select dialog over eventMarkers. Its selected indices and entities are what
     * saveAccessTimes turns into the saved markers.
     */
    private MultiSelectSpinner eventMarkerPicker;
    /**
     * Picker entries in the order setupEventMarkerPicker adds them: non-daily markers first, then
     * daily ones. restoreSelection maps saved marker ids to positions in this list.
     */
    private ArrayList<Entity> eventMarkers;
    /**
     * Grid labels loaded from resource arrays. They are also searched with indexOf to turn a
     * stored time back into grid positions.
     */
    private String[] hourValues, minuteValues;
    /**
     * The object received under ACCESS_INSTANCE. It is edited in place and sent back under the
     * same key.
     */
    private AccessDetails accessDetails;
    /**
     * Used only to compare the two popup labels. With no date fields, both parse onto the same
     * day, so comparing getTime values compares time of day.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Tag value for the save button. It is also compared against the LASTPAGE extra in
     * setupEventMarkerPicker.
     */
    private final String addMode = "ADD";
    /**
     * Tag put on the save button when the popup is opened from a row's edit action. Save then
     * replaces that row instead of appending.
     */
    private final String editMode = "EDIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because initViews adds its layout into contentFrame, which this class never
        // assigns.
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * accessDetails must be read here, before restoreSelection at the end, which dereferences it.
     * If the extra is missing, that later dereference throws.
     */
    private void initViews() {
        View contentView = View.inflate(this, R.layout.act_times_access, null);
        contentFrame.addView(contentView);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_times_access_activity));
        accessDetails = (AccessDetails) getIntent().getSerializableExtra("ACCESS_INSTANCE");
        accessTimesGroup = findViewById(R.id.radioGroupAccessTimes);
        allDayRadio = findViewById(R.id.radioAllDay);
        eventMarkersRadio = findViewById(R.id.radioEventMarkers);
        timeFrameRadio = findViewById(R.id.radioTimeFrame);
        scrollView = findViewById(R.id.scrollViewAccessTimes);
        addRangePanel = findViewById(R.id.relativeLayoutAddAnotherTimeRangePanel);
        contentLayout = findViewById(R.id.linearLayoutAccessTimeMain);
        addRangeFab = findViewById(R.id.fabAddAccessTime);
        eventMarkerText = findViewById(R.id.textViewAccessTimeEventMarker);
        timeRangeList = findViewById(R.id.recyclerViewAccessTimeRange);
        layoutManager = new LinearLayoutManager(this);
        timeRangeList.setLayoutManager(layoutManager);
        addRangeFab.setOnClickListener(this);
        accessTimesGroup.setOnCheckedChangeListener(this);
        // These arrays must be loaded before bindTimeRangePopup builds the grid adapters from
        // them.
        hourValues = getResources().getStringArray(R.array.hours_24_format);
        minuteValues = getResources().getStringArray(R.array.minute_values);
        startTimes = new ArrayList<String>();
        endTimes = new ArrayList<String>();
        mappingIds = new ArrayList<>();
        timeRangeAdapter = new AccessDurationAdapter(this, false, startTimes, endTimes, new AccessDurationAdapter.DurationActionListener() {
            @Override
            public void onEdit(int position) {
                // Loads the row's stored times into both labels and grids, sets edit mode and
                // opens the popup on the start panel. timeRangeDialog exists by the time this
                // runs, because callbacks only come from user taps after initViews finishes.
                setStartTime(startTimes.get(position));
                setEndTime(endTimes.get(position));
                saveRangeButton.setTag(editMode);
                showStartTimePanel();
                timeRangeDialog.show();
            }

            @Override
            public void onDelete(final int position) {
                // === Show dialog to confirm the deletion ===
                deleteDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the same index from all three lists so they stay aligned.
                        // position is the row captured when the delete was requested.
                        startTimes.remove(position);
                        endTimes.remove(position);
                        mappingIds.remove(position);
                        timeRangeAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                deleteDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Each request creates a new dialog from the shared builder, so it carries the
                // listeners that were just set.
                deleteDialogBuilder.create().show();
            }
        });
        timeRangeList.setAdapter(timeRangeAdapter);
        setupEventMarkerPicker();
        // Handled on click rather than in onCheckedChanged, so the picker opens even when this
        // radio is already checked. Choosing it discards any time ranges through hideTimeRange.
        eventMarkersRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTimeRange();
                allDayRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                eventMarkersRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                // With no markers, only a message is shown. The radio stays checked with nothing
                // selected, and saving then asks for markers.
                if (eventMarkers.size() > 0)
                    eventMarkerPicker.performClick();
                else
                    AppUtils.showMessage(ActAccessTimes.this, getString(R.string.app_name), getString(R.string.no_markers_found));
            }
        });
        //=== Time range popup ===
        bindTimeRangePopup(LayoutInflater.from(this).inflate(R.layout.custom_popup_time_range, null));
        // Must run after setupEventMarkerPicker, which fills eventMarkers and creates the picker.
        // Checking a radio here fires onCheckedChanged, which uses the picker and the range list.
        restoreSelection();
    }

    /**
     * timeOfAccess is parsed as an int: 1 checks all day, 2 checks the time frame and loads the
     * saved ranges, 3 checks event markers and preselects them. A null value leaves nothing
     * checked, and a number outside 1 to 3 is ignored. Text that is not a number makes parseInt
     * throw.
     */
    private void restoreSelection() {
        if (accessDetails.timeOfAccess != null) {
            switch (Integer.parseInt(accessDetails.timeOfAccess)) {
                case 1:
                    allDayRadio.setChecked(true);
                    break;
                case 2:
                    // Checking fires onCheckedChanged, whose showTimeRange shows the list without
                    // clearing it. The saved ranges are appended only after that.
                    timeFrameRadio.setChecked(true);
                    for (AccessDetailAccessTime accessTime : accessDetails.accessTimes) {
                        startTimes.add(accessTime.getAccessStartTime());
                        endTimes.add(accessTime.getAccessEndTime());
                        mappingIds.add(accessTime.getTimeMappingId());
                    }
                    timeRangeAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // setChecked does not run this radio's click listener, and onCheckedChanged
                    // has no case for it, so neither the picker nor hideTimeRange runs here.
                    eventMarkersRadio.setChecked(true);
                    List<AccessDetailEventMarker> accessTimeEventMarkers = accessDetails.eventMarker;
                    // Joins the names with ", ", so markers A, B and C give "A, B, C". Reading
                    // index 0 first means the saved list must hold at least one marker.
                    String markersName = accessTimeEventMarkers.get(0).getMarkerName();
                    for (int i = 1, size = accessTimeEventMarkers.size(); i < size; i++) {
                        markersName = markersName + ", " + accessTimeEventMarkers.get(i).getMarkerName();
                    }
                    Logger.logDebug("accessTimeEventMarkers : ", markersName);
                    eventMarkerText.setText(markersName);
                    eventMarkerText.setVisibility(View.VISIBLE);

                    // Collects every picker position whose key equals the saved id as text. For
                    // example, id 42 against keys "17" and "42" selects position 1. Ids with no
                    // match are dropped, and duplicate keys add several positions.
                    ArrayList<Integer> selectIndices = new ArrayList<>();
                    for (int i = 0; i < accessTimeEventMarkers.size(); i++) {
                        for (int p = 0; p < eventMarkers.size(); p++) {
                            if (eventMarkers.get(p).getKey().equals(String.valueOf(accessTimeEventMarkers.get(i).getMarkerId())))
                                selectIndices.add(p);
                        }
                    }
                    eventMarkerPicker.selectIndices(selectIndices);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than checkedId. Both handled cases hide the marker
        // label and clear the picker selection. The all-day case also empties the ranges through
        // hideTimeRange, so switching from the time frame to all day loses them.
        switch ((group.getCheckedRadioButtonId())) {
            case R.id.radioAllDay:
                hideTimeRange();
                allDayRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                eventMarkersRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                eventMarkerText.setVisibility(View.GONE);
                eventMarkerPicker.clearSelection();
                break;
            case R.id.radioTimeFrame:
                showTimeRange();
                allDayRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                eventMarkersRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                eventMarkerText.setVisibility(View.GONE);
                eventMarkerPicker.clearSelection();
                break;
        }
    }

    /**
     * Shows the current list and the add panel without touching the range lists. The previous
     * contents therefore stay visible after switching back.
     */
    private void showTimeRange() {
        timeFrameRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        timeRangeList.setVisibility(View.VISIBLE);
        addRangePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Empties all three lists and notifies the adapter before hiding the list, so leaving the
     * time-frame option discards ranges that were not saved.
     */
    private void hideTimeRange() {
        timeFrameRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
        addRangePanel.setVisibility(View.GONE);
        startTimes.clear();
        endTimes.clear();
        mappingIds.clear();
        timeRangeAdapter.notifyDataSetChanged();
        timeRangeList.setVisibility(View.GONE);
    }

    /**
     * Runs once from initViews. It wires the reusable popup: four grids pick the start and end
     * hour and minute, two buttons switch between the start and end panels, and save validates the
     * range and then adds or updates a row. The dialog is created here and only shown by the add
     * button or a row's edit action.
     */
    private void bindTimeRangePopup(View rootView) {
        //=== Find views ===
        startTimeButton = rootView.findViewById(R.id.btStartTime);
        endTimeButton = rootView.findViewById(R.id.btEndTime);
        saveRangeButton = rootView.findViewById(R.id.btTimeRangePopupSave);
        cancelRangeButton = rootView.findViewById(R.id.btTimeRangePopupCancel);
        // Default mode only. Every path that opens the popup sets the tag again before showing it.
        saveRangeButton.setTag(addMode);
        startTimePanel = rootView.findViewById(R.id.llStartTimePanel);
        endTimePanel = rootView.findViewById(R.id.llEndTimePanel);
        startTimeText = rootView.findViewById(R.id.tvStartTime);
        endTimeText = rootView.findViewById(R.id.tvEndTime);
        startHourGrid = rootView.findViewById(R.id.gvStartTimeHourSection);
        startMinuteGrid = rootView.findViewById(R.id.gvStartTimeMinuteSection);
        endHourGrid = rootView.findViewById(R.id.gvEndTimeHourSection);
        endMinuteGrid = rootView.findViewById(R.id.gvEndTimeMinuteSection);
        // getTextSize returns pixels and the size is set back in COMPLEX_UNIT_PX, so the scale is
        // exactly 1.5 (32 px becomes 48 px). Running this twice would enlarge the text again.
        startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, startTimeText.getTextSize() * 1.5f);
        endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, endTimeText.getTextSize() * 1.5f);

        deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setMessage("Are you sure you want to delete this time range?");
        deleteDialogBuilder.setTitle(null);
        deleteDialogBuilder.setCancelable(true);
        //=== Create the adapters ===
        startHourAdapter = new TimeSlotAdapter(hourValues);
        endHourAdapter = new TimeSlotAdapter(hourValues);
        startMinuteAdapter = new TimeSlotAdapter(minuteValues);
        endMinuteAdapter = new TimeSlotAdapter(minuteValues);

        startHourGrid.setAdapter(startHourAdapter);
        startMinuteGrid.setAdapter(startMinuteAdapter);
        endHourGrid.setAdapter(endHourAdapter);
        endMinuteGrid.setAdapter(endMinuteAdapter);

        // Removes itself first, so it runs only once, after the minute grid's first layout, when
        // its cells have positions. Before API 16 the same removal call was named
        // removeGlobalOnLayoutListener.
        startMinuteGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    startMinuteGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    startMinuteGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Match the hour grids' height to the laid-out minute grid
                View lastView = startMinuteGrid.getChildAt(startMinuteGrid.getChildCount() - 1);
                // The height is in pixels: the last cell's bottom plus 33. A bottom of 300 gives
                // both hour grids a height of 333.
                startHourGrid.getLayoutParams().height = lastView.getBottom() + 33;
                endHourGrid.getLayoutParams().height = lastView.getBottom() + 33;
            }
        });
        // Each grid tap stores the index, redraws so the highlight moves, and rebuilds that side's
        // label from its current hour and minute. Hour "14" and minute "30" give "14:30".
        startHourGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startHourAdapter.setSelectedIndex(position);
                startHourAdapter.notifyDataSetChanged();
                startTimeText.setText(startHourAdapter.getSelectedItem() + ":" + startMinuteAdapter.getSelectedItem());
            }
        });
        startMinuteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startMinuteAdapter.setSelectedIndex(position);
                startMinuteAdapter.notifyDataSetChanged();
                startTimeText.setText(startHourAdapter.getSelectedItem() + ":" + startMinuteAdapter.getSelectedItem());
            }
        });
        endHourGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                endHourAdapter.setSelectedIndex(position);
                endHourAdapter.notifyDataSetChanged();
                endTimeText.setText(endHourAdapter.getSelectedItem() + ":" + endMinuteAdapter.getSelectedItem());
            }
        });
        endMinuteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                endMinuteAdapter.setSelectedIndex(position);
                endMinuteAdapter.notifyDataSetChanged();
                endTimeText.setText(endHourAdapter.getSelectedItem() + ":" + endMinuteAdapter.getSelectedItem());
            }
        });
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimePanel();
            }
        });
        // Mirror of showStartTimePanel. The active button gets colorPrimary, the other gets
        // colorPrimaryDark, and only the end panel is visible.
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeButton.setBackgroundColor(ContextCompat.getColor(ActAccessTimes.this, R.color.colorPrimaryDark));
                endTimeButton.setBackgroundColor(ContextCompat.getColor(ActAccessTimes.this, R.color.colorPrimary));
                startTimePanel.setVisibility(View.GONE);
                endTimePanel.setVisibility(View.VISIBLE);
            }
        });
        cancelRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without changing the lists. The grids and labels keep their state until
                // the next opening resets them.
                timeRangeDialog.dismiss();
            }
        });
        saveRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Start must be strictly earlier than end, so equal times and ranges crossing
                    // midnight are refused. For example, 08:00 to 17:30 passes, while 22:00 to
                    // 02:00 shows "Invalid time range."
                    if (timeFormat.parse(startTimeText.getText().toString().trim()).getTime() < timeFormat.parse(endTimeText.getText().toString().trim()).getTime()) {
                        // A range exists only if the same entry has both this start and this end
                        boolean rangeExists = false;
                        // Compares in the stored form, with ":00" appended to each label.
                        for (int i = 0; i < startTimes.size(); i++) {
                            if (startTimes.get(i).equals(startTimeText.getText().toString().trim().concat(":00")) && endTimes.get(i).equals(endTimeText.getText().toString().trim().concat(":00")))
                                rangeExists = true;
                        }
                        if (rangeExists) {
                            Toast.makeText(ActAccessTimes.this, "Time range already exists.", Toast.LENGTH_LONG).show();
                        } else {
                            // The tag chooses append or overwrite. An append also adds an empty
                            // mapping id, to keep the three lists aligned, and scrolls so the new
                            // row is visible.
                            if (saveRangeButton.getTag().equals(addMode)) {
                                startTimes.add(startTimeText.getText().toString().trim().concat(":00"));
                                endTimes.add(endTimeText.getText().toString().trim().concat(":00"));
                                mappingIds.add("");
                                scrollToBottom();
                            } else {
                                // Overwrites the row at the adapter's selected position. Its
                                // mapping id in mappingIds is left unchanged.
                                startTimes.set(timeRangeAdapter.getSelectedPosition(), startTimeText.getText().toString().trim().concat(":00"));
                                endTimes.set(timeRangeAdapter.getSelectedPosition(), endTimeText.getText().toString().trim().concat(":00"));
                            }
                            timeRangeAdapter.notifyDataSetChanged();
                            timeRangeDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(ActAccessTimes.this, "Invalid time range.", Toast.LENGTH_LONG).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        timeRangeDialogBuilder = new AlertDialog.Builder(this);
        timeRangeDialogBuilder.setTitle(null);
        timeRangeDialogBuilder.setMessage(null);
        timeRangeDialogBuilder.setView(rootView);
        // Created once and reused for every add and edit, so the grid views keep their last
        // selection between openings.
        timeRangeDialog = timeRangeDialogBuilder.create();
        // Align the event markers radio to the top while the marker text is shown
        eventMarkerText.setTag(Integer.valueOf(eventMarkerText.getVisibility()));
        // Stays registered and runs on every layout pass, but changes the gravity only when the
        // cached visibility differs from the current one.
        eventMarkerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currentVisibility = eventMarkerText.getVisibility();
                if (((Integer) (eventMarkerText.getTag())).intValue() != currentVisibility) {
                    eventMarkerText.setTag(Integer.valueOf(eventMarkerText.getVisibility()));
                    if (eventMarkerText.getVisibility() == TextView.VISIBLE) {
                        eventMarkersRadio.setGravity(Gravity.TOP);
                    } else {
                        eventMarkersRadio.setGravity(Gravity.CENTER_VERTICAL);
                    }
                }
            }
        });
    }

    /**
     * Posting defers the scroll until pending layout has run, so the newly added row counts in
     * contentLayout's bottom. The extra 400 px aims past the end of the content.
     */
    private void scrollToBottom() {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, contentLayout.getBottom() + 400);
            }
        });
    }

    /**
     * Selects the start side. Both ways of opening the popup call this, so it always opens on the
     * start time.
     */
    private void showStartTimePanel() {
        endTimeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        startTimeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        endTimePanel.setVisibility(View.GONE);
        startTimePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts "H:mm" as well as "HH:mm:ss" and shows only hour and minute. Hours below 10 are
     * looked up without a leading zero: "09:15:00" selects "9" and "15", and the add button's
     * "0:00" selects "0" and "00". A value missing from the arrays gives index -1, which
     * highlights nothing and makes getSelectedItem throw.
     */
    private void setStartTime(String startTime) {
        String time[] = startTime.split(":");
        startTimeText.setText(time[0] + ":" + time[1]);
        if (Integer.parseInt(time[0]) < 10)
            startHourAdapter.setSelectedIndex(Arrays.asList(hourValues).indexOf(String.valueOf(Integer.parseInt(time[0]))));
        else
            startHourAdapter.setSelectedIndex(Arrays.asList(hourValues).indexOf(time[0]));
        startHourAdapter.notifyDataSetChanged();
        startMinuteAdapter.setSelectedIndex(Arrays.asList(minuteValues).indexOf(time[1]));
        startMinuteAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as setStartTime, applied to the end label and the end grids.
     */
    private void setEndTime(String endTime) {
        String time[] = endTime.split(":");
        endTimeText.setText(time[0] + ":" + time[1]);
        if (Integer.parseInt(time[0]) < 10)
            endHourAdapter.setSelectedIndex(Arrays.asList(hourValues).indexOf(String.valueOf(Integer.parseInt(time[0]))));
        else
            endHourAdapter.setSelectedIndex(Arrays.asList(hourValues).indexOf(time[0]));
        endHourAdapter.notifyDataSetChanged();
        endMinuteAdapter.setSelectedIndex(Arrays.asList(minuteValues).indexOf(time[1]));
        endMinuteAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds eventMarkers from the EVENT_TYPES extra and creates the picker over it. An event
     * type whose Type247 value is "1" counts as daily, and if several do, the last one is used.
     * All other type ids are joined into one comma list, so ids 3 and 7 become "3,7", for a single
     * lookup. Without EVENT_TYPES the list stays empty and the picker has no items.
     */
    public void setupEventMarkerPicker() {
        AccountMarkers accountMarkers;
        int accountMarkerAllDayId = -1;
        ArrayList<Integer> accountMarkerEventTypesIdList = new ArrayList<>();
        eventMarkers = new ArrayList<Entity>();
        if (getIntent().hasExtra("EVENT_TYPES")) {
            ArrayList<EventType> eventTypes = (ArrayList<EventType>) getIntent().getSerializableExtra("EVENT_TYPES");
            for (int i = 0; i < eventTypes.size(); i++) {
                EventType eventType = eventTypes.get(i);
                String daily = eventType.getEventType_Type247_FromEventTypeID(eventType.getEventTypeId());
                if (daily.equals("1"))
                    accountMarkerAllDayId = eventType.getEventTypeId();
                else
                    accountMarkerEventTypesIdList.add(eventType.getEventTypeId());
            }
            accountMarkers = new AccountMarkers();
            if (accountMarkerEventTypesIdList.size() > 0) {
                ArrayList<AccountMarker> nonAllDayEventMarkers = accountMarkers.getAccountMarkersFromAllEventTypeID(TextUtils.join(",", accountMarkerEventTypesIdList));
                eventMarkers.addAll(nonAllDayEventMarkers);
            }
            ArrayList<AccountMarker> allDayEventMarkers;
            if (accountMarkerAllDayId != -1) {
                ArrayList<GuestFacilities> facilities;
                // GUESTFACILITIES is used only when LASTPAGE is present, is not "ADD" and that
                // extra exists. In every other case, a single facility is built from the stored
                // selected_facility_id and name, and the id must parse as an int.
                if (getIntent().hasExtra("LASTPAGE") && !TextUtils.equals(getIntent().getStringExtra("LASTPAGE"), addMode)) {
                    if (getIntent().hasExtra("GUESTFACILITIES")) {
                        facilities = (ArrayList<GuestFacilities>) getIntent().getExtras().get("GUESTFACILITIES");
                    } else {
                        facilities = new ArrayList<>();
                        GuestFacilities facility = new GuestFacilities();
                        facility.setFacilityId(Integer.parseInt(appPreferences.getString("selected_facility_id")));
                        facility.setFacilityName(appPreferences.getString("selected_facility_name"));
                        facilities.add(facility);
                    }
                } else {
                    facilities = new ArrayList<>();
                    GuestFacilities facility = new GuestFacilities();
                    facility.setFacilityId(Integer.parseInt(appPreferences.getString("selected_facility_id")));
                    facility.setFacilityName(appPreferences.getString("selected_facility_name"));
                    facilities.add(facility);
                }
                // Daily markers are appended after the non-daily ones, which fixes the picker
                // positions that restoreSelection maps into.
                allDayEventMarkers = accountMarkers.getDailyMarkersFromEventTypeIDAndFacilities(accountMarkerAllDayId, facilities);
                eventMarkers.addAll(allDayEventMarkers);
            }
        }
        eventMarkerPicker = new MultiSelectSpinner(this, new MultiSelectSpinner.SelectionCallback() {
            @Override
            public void onConfirm(String selectedText, ArrayList<String> selectedEntities, ArrayList<Integer> selectedIndices, AlertDialog dialog) {
                // Confirm closes the dialog only with at least one selection and shows the joined
                // text in eventMarkerText. An empty confirm shows a toast and keeps the dialog
                // open.
                if (selectedIndices.size() > 0) {
                    eventMarkerText.setVisibility(View.VISIBLE);
                    eventMarkerText.setText(selectedText);
                    dialog.dismiss();
                } else {
                    Toast.makeText(ActAccessTimes.this, "Select at least one.!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        eventMarkerPicker.setItems(eventMarkers);
        eventMarkerPicker.setTitle("Select Event Markers");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        // Hides the retry item of the shared menu for this screen.
        menu.findItem(R.id.retry).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only save is handled here. Every item, save included, still goes on to the superclass
        // handler.
        switch (item.getItemId()) {
            case R.id.save:
                saveAccessTimes();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On success, stores the chosen code and its data in accessDetails, returns it as RESULT_OK
     * under ACCESS_INSTANCE and finishes. Each failure shows a message and keeps the screen open.
     * Only the field for the chosen option is replaced; the other fields keep whatever
     * accessDetails already held.
     */
    private void saveAccessTimes() {
        Intent intent = new Intent();
        if (accessTimesGroup.getCheckedRadioButtonId() != -1) {
            switch (accessTimesGroup.getCheckedRadioButtonId()) {
                //=== Given Any time  ===
                case R.id.radioAllDay:
                    accessDetails.timeOfAccess = String.valueOf(1);
                    intent.putExtra("ACCESS_INSTANCE", accessDetails);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                // === Given Event markers ===
                case R.id.radioEventMarkers:
                    // Builds one AccessDetailEventMarker per selected entity, using the key parsed
                    // as an int for the id and the value for the name. The loop runs over the
                    // selected-indices count but reads the entity list, so the two must have the
                    // same length.
                    if (eventMarkerPicker.getSelectedIndicies().size() > 0) {
                        accessDetails.timeOfAccess = String.valueOf(3);
                        ArrayList<AccessDetailEventMarker> accessTimesEventMarker = new ArrayList<>();
                        for (int i = 0; i < eventMarkerPicker.getSelectedIndicies().size(); i++) {
                            AccessDetailEventMarker accessTimeEventMarkerValue = new AccessDetailEventMarker();
                            AccountMarker marker = new AccountMarkers().getAccountMarkerFromID(eventMarkerPicker.getmSelectedEntitiesList().get(i).getKey());
                            if (marker != null) {
                                // Marker type is copied only when a marker is found for the id and
                                // its type is not "0". Otherwise it is left unset.
                                if (!marker.getMarkerType().equals("0"))
                                    accessTimeEventMarkerValue.setMarkerType(marker.getMarkerType());
                            }
                            accessTimeEventMarkerValue.setMarkerId(Integer.parseInt(eventMarkerPicker.getmSelectedEntitiesList().get(i).getKey()));
                            accessTimeEventMarkerValue.setMarkerName(eventMarkerPicker.getmSelectedEntitiesList().get(i).getValue());
                            accessTimesEventMarker.add(accessTimeEventMarkerValue);
                        }
                        accessDetails.eventMarker = accessTimesEventMarker;
                        intent.putExtra("ACCESS_INSTANCE", accessDetails);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showMessage(this, getString(R.string.app_name), "Please add event marker(s)");
                    }
                    break;
                // ===== Given accessTimes ======
                case R.id.radioTimeFrame:
                    // Walks the adapter's item count and reads all three lists at each index,
                    // relying on them staying aligned. Ranges added on this screen are saved with
                    // an empty mapping id.
                    if (timeRangeAdapter.getItemCount() > 0) {
                        accessDetails.timeOfAccess = String.valueOf(2);
                        ArrayList<AccessDetailAccessTime> accessTimesArray = new ArrayList<>();
                        for (int i = 0; i < timeRangeAdapter.getItemCount(); i++) {
                            AccessDetailAccessTime accessTimeSet = new AccessDetailAccessTime();
                            accessTimeSet.setAccessStartTime(startTimes.get(i));
                            accessTimeSet.setAccessEndTime(endTimes.get(i));
                            accessTimeSet.setTimeMappingId(mappingIds.get(i));
                            accessTimesArray.add(accessTimeSet);
                        }
                        accessDetails.accessTimes = accessTimesArray;
                        intent.putExtra("ACCESS_INSTANCE", accessDetails);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showMessage(this, getString(R.string.app_name), "Please add at least one time range");
                    }
                    break;
            }
        } else {
            AppUtils.showMessage(this, getString(R.string.app_name), "Please select a time of access");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAddAccessTime:
                // Resets both sides to 0:00 before opening in add mode. Saving without changing
                // anything is then refused, because start equals end.
                setStartTime("0:00");
                setEndTime("0:00");
                saveRangeButton.setTag(addMode);
                showStartTimePanel();
                timeRangeDialog.show();
                break;
        }
    }

    // ==== Time slot adapter ====
    protected class TimeSlotAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call to the holder of the cell being bound, so it carries no
         * state between calls.
         */
        private SlotViewHolder holder;
        /**
         * Index into values that is drawn highlighted and returned by getSelectedItem. It is not
         * range-checked, so -1 or a value past the end makes getSelectedItem throw.
         */
        private int selectedIndex = 0;
        private String[] values;
        /**
         * Read once and used to convert the dp paddings in getView to pixels.
         */
        private float density;

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public TimeSlotAdapter(String[] values) {
            this.values = values;
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        public int getCount() {
            return values.length;
        }

        public String itemAt(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0. The click listeners rely on position instead.
            return 0;
        }

        public void setSelectedIndex(int position) {
            this.selectedIndex = position;
        }

        public String getSelectedItem() {
            return values[selectedIndex];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ActAccessTimes.this).inflate(R.layout.adapter_grid_item, parent, false);
                holder = new SlotViewHolder();
                holder.label = convertView.findViewById(R.id.tvGridItem);
                convertView.setTag(holder);
            } else {
                holder = (SlotViewHolder) convertView.getTag();
            }
            // One-character labels get 14 dp of side padding instead of 10. Adding 0.5 rounds to
            // the nearest pixel: at density 2.0 the sides are 28 or 20 px, and top and bottom are
            // 16 px.
            if (itemAt(position).length() < 2) {
                holder.label.setPadding((int) (14 * density + 0.5f), (int) (8 * density + 0.5f), (int) (14 * density + 0.5f), (int) (8 * density + 0.5f));
            } else {
                holder.label.setPadding((int) (10 * density + 0.5f), (int) (8 * density + 0.5f), (int) (10 * density + 0.5f), (int) (8 * density + 0.5f));
            }
            holder.label.setText(itemAt(position));
            // Only the selected position is white on rounded_view; every other cell is reset to
            // black on rounded_view_blank, which matters because views are recycled. setBackground
            // exists only from API 16, so older versions use setBackgroundDrawable.
            if (position == selectedIndex) {
                holder.label.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.label.setBackground(ContextCompat.getDrawable(ActAccessTimes.this, R.drawable.rounded_view));
                else
                    holder.label.setBackgroundDrawable(ContextCompat.getDrawable(ActAccessTimes.this, R.drawable.rounded_view));
            } else {
                holder.label.setTextColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    holder.label.setBackground(ContextCompat.getDrawable(ActAccessTimes.this, R.drawable.rounded_view_blank));
                else
                    holder.label.setBackgroundDrawable(ContextCompat.getDrawable(ActAccessTimes.this, R.drawable.rounded_view_blank));
            }
            return convertView;
        }

        /**
         * Stored in each cell view's tag, so a recycled view reuses its label without calling
         * findViewById again.
         */
        private class SlotViewHolder {
            private TextView label;
        }
    }
}
