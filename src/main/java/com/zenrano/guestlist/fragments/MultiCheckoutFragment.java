/*
 * Lists the scans passed in the arguments under "scanArray" with multiple choice. When the
 * checkout button is pressed it collects the checked rows, or every scan if none is checked,
 * stamps the current time and asks for confirmation through ConfirmDialog. On confirm, each scan
 * is given an online or offline device status, written as a check-out through
 * Scans.insertCheckInOut and followed by a queued upload, and the activity is given RESULT_OK and
 * finished. loadScans must run before bindViews because the adapter is built from the scans field.
 */
package com.zenrano.guestlist.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.CheckoutAdapter;
import com.zenrano.guestlist.items.ConfirmDialog;
import com.zenrano.guestlist.models.scan.Scan;
import com.zenrano.guestlist.models.scan.Scans;
import com.zenrano.guestlist.services.sync.ScanUploader;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiCheckoutFragment extends BaseFragment implements View.OnClickListener {

    private Button checkOutButton;
    /**
     * List positions map directly to indexes here because the adapter is built from this same
     * list.
     */
    private ArrayList<Scan> scans;
    private ListView checkInList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_multi_checkout, container, false);
        loadScans();
        bindViews(view);
        return view;
    }

    private void loadScans() {
        Bundle b = getArguments();
        // The fragment needs an arguments bundle whose "scanArray" entry holds an ArrayList of
        // Scan; getArguments returns null when no bundle was set, which would fail here.
        scans = (ArrayList<Scan>) b.getSerializable("scanArray");
    }


    private void bindViews(View view) {
        checkInList = (ListView) view.findViewById(R.id.checkInList);
        checkOutButton = (Button) view.findViewById(R.id.btnCheckOut);
        setupList();
    }


    private void setupList() {
        checkOutButton.setOnClickListener(this);
        CheckoutAdapter adapter = new CheckoutAdapter(getActivity(), scans);
        // Multiple choice mode is what makes getCheckedItemPositions record the rows the user
        // ticks.
        checkInList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        checkInList.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        int listLen = 0;
        try {
            switch (v.getId()) {
                case R.id.btnCheckOut:
                    ArrayList<Scan> selectedScans = new ArrayList<>();
                    // A SparseBooleanArray returns false for positions never touched or unchecked
                    // again. For example, with rows 0 and 2 ticked out of four, selectedScans
                    // holds scans 0 and 2 and listLen is 2.
                    SparseBooleanArray checked = checkInList.getCheckedItemPositions();
                    for (int i = 0; i < checkInList.getAdapter().getCount(); i++) {
                        if (checked.get(i)) {
                            selectedScans.add(scans.get(i));
                            listLen++;
                        }
                    }
                    /**
                     * Check out selected guests, or all of them if none is selected
                     */
                    if (listLen == 0) {
                        // The timestamp is local time as year-month-day hour:minute:second; the US
                        // locale keeps the digits in ASCII form.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        String scanTime = simpleDateFormat.format(new Date());
                        // Both branches pass 3 for type and category, so only the list of scans
                        // differs.
                        confirmCheckOut(scanTime, 3, 3, scans); //for all
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        String scanTime = simpleDateFormat.format(new Date());
                        confirmCheckOut(scanTime, 3, 3, selectedScans); //for selected
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure while gathering the selection is printed and swallowed, so the screen
            // stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Shows confirmation dialog for checkout
     *
     * @param checkOutTime product of simple date format
     * @param type         scan type
     * @param category     scan category
     */

    private void confirmCheckOut(final String checkOutTime, final int type, final int category, final ArrayList<Scan> scans) {
        String msg = getActivity().getResources().getString(R.string.alert_multi_checkout);
        // The callback captures the final parameters for later use. Cancelling writes nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),msg, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                performCheckOut(scans, checkOutTime, type, category);
            }

            @Override
            public void onCancel() {
                /* nothing to do */
            }
        });
    }

    /**
     * @param scans        array of Scans i.e the scanned list
     * @param checkOutTime time of checkout
     * @param type         scan type
     * @param category     scan category
     */
    private void performCheckOut(ArrayList<Scan> scans, String checkOutTime, int type, int category) {

        try {
            // Each scan goes through its own one-element Scans object, so every insert uses only
            // that scan's notes and device status.
            for (int i = 0; i < scans.size(); i++) {
                List<Scan> scanList = new ArrayList<>();
                // Connectivity is checked again for each scan, so a status can change partway
                // through the list.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    scans.get(i).setDeviceStatusOnScan("online");
                } else {
                    scans.get(i).setDeviceStatusOnScan("offline");
                }
                scanList.add(scans.get(i));
                Scans scanObject = new Scans();
                scanObject.setScans(scanList);
                scanObject.insertCheckInOut(
                        "check_out_time",
                        checkOutTime,
                        type,
                        category,
                        scans.get(i).getNotes(),
                        scans.get(i).getCheckOutNotes(),
                        scans.get(i).getDeviceStatusOnScan()
                );
                // An upload is queued after each insert, so it runs once per scan.
                syncCheckOuts();
                Intent resultIntent = new Intent();
                // The result is set before finish so that the calling activity receives RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                Activity activity = getActivity();
                activity.finish();
            }
            Toast.makeText(getActivity(), getString(R.string.message_guest_checked_out), Toast.LENGTH_SHORT).show();
            /**
             * Toast after check out
             * Close the activity
             */
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Runs the scan uploader on the worker pool
     */
    private void syncCheckOuts(){
        try {
            // The uploader is handed the activity and runs on the shared worker pool; any failure
            // to submit it is printed and ignored.
            TaskExecutor.getInstance().workerPool.execute(new ScanUploader(getActivity()));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
