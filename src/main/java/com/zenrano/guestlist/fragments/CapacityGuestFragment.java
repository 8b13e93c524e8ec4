package com.zenrano.guestlist.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActGuestCapacityList;
import com.zenrano.guestlist.adapter.CapacityAdapter;
import com.zenrano.guestlist.models.capacitylimits.CapacityLimits;
import com.zenrano.guestlist.services.sync.ScanListFetcher;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;

/**
 * This fragment is used to show the capacity and show capacity guest list.
 * Through the newInstance we pass the Id of capacity which I need to show guests for.
 */
public class CapacityGuestFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Used for the capacity guest
     */
    private String capacityId;

    private boolean checkInOut;

    /**
     * For the list and its adapter
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CapacityLimits capacityLimits;
    private Cursor cursor;
    private TextView emptyText;

    /**
     * For the sorting of list
     */
    private boolean nameAscending = true, statusAscending = true;

    /**
     * For the Dynamic data
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("update_type") && intent.hasExtra("count")) {
                if (intent.getStringExtra("update_type").equals("scan_history") && intent.getStringExtra("count").equals("1")) {
                    loadCapacities();
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            } else if (intent.hasExtra("is_tab_selected")) {
                if (intent.getBooleanExtra("is_tab_selected", false)) {
                    recyclerView.smoothScrollToPosition(0);
                }
            } else {
                refreshLayout.setRefreshing(false);
                loadCapacities();
            }
        }
    };

    /**
     * @param isCheckInOut: Boolean in which its true then executer capacity checkin out or else executes capacity list
     * @param capacityId:   Id of the capacity
     * @return Fragment capacity
     */
    public static CapacityGuestFragment newInstance(boolean isCheckInOut, String capacityId) {
        CapacityGuestFragment fragment = new CapacityGuestFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("capacity_guest_check_in_out", isCheckInOut);
        bundle.putString("capacity_id", capacityId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        * whether it is capacity checkout or capacity checkin
        * */
        if (getArguments() != null) {
            checkInOut = getArguments().getBoolean("capacity_guest_check_in_out");
            capacityId = getArguments().getString("capacity_id");
        }

        /*
        * without arguments the title is set to capacities
        * */
        else {
            //to set toolbar heading
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null)
                ab.setTitle(getResources().getString(R.string.capacities_fragment_title));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_capacity_and_capacity_guest, container, false);
        setupViews(view);

        //Broadcast receiver registered
        broadcastManager.registerReceiver(updateReceiver, new IntentFilter("SCAN_HISTORY_UPDATED"));

        //For the Toolbar
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Method to setup the views and perfom additions according to fragment
     * @param view: View according to the fragment
     */
    private void setupViews(View view) {
        try {
            //initializing views
            recyclerView = view.findViewById(R.id.recyclerViewCapacity);
            refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
            emptyText = view.findViewById(R.id.noCapacityTextView);

            //setup the recyclerView
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            loadCapacities();

            //setup the pull to refresh view
            refreshLayout.setColorSchemeResources(R.color.colorPrimary);
            refreshLayout.setOnRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to load whether the CapacityCheckInOut or Capacities according to the condition
     */
    private void loadCapacities() {
        //initializing the class and the parameter
        //Capacities model class
        capacityLimits = new CapacityLimits();

        //check to be executed
        //capacity check-in out or capacity List
        if (checkInOut) {
            if (statusAscending) {
                loadCheckInOut(capacityId, 0);
            } else {
                loadCheckInOut(capacityId, 1);
            }
        } else {
            if (nameAscending)
                replaceCursor(capacityLimits.getCapacityLimitData(preferenceStore.getString("account_id"), 0));
            else
                replaceCursor(capacityLimits.getCapacityLimitData(preferenceStore.getString("account_id"), 1));

            //setup capacities
            if (cursor.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.message_no_capacity_limit_found));
            } else {
                emptyText.setVisibility(View.GONE);
                CapacityAdapter adapter = new CapacityAdapter(getContext(), cursor, this, false);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    public void loadCheckInOut(String capacityId, int sortByStatus) {
        replaceCursor(capacityLimits.getGuestCheckInAndOut(capacityId, sortByStatus));
        if (cursor.getCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.message_no_capacity_record_found));
        } else {
            emptyText.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(new CapacityAdapter(getContext(), cursor, this, true));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_capacity_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.capacity_status:
                sortByStatus();
                break;
            case R.id.capacity_name:
                sortByName();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void sortByStatus() {
        nameAscending = true;
        statusAscending = true;
        if (checkInOut) {
            loadCheckInOut(capacityId, 0);
        } else {
            replaceCursor(capacityLimits.getCapacityLimitData(preferenceStore.getString("account_id"), 2));
            if (cursor.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                CapacityAdapter adapter = new CapacityAdapter(getContext(), cursor, this, false);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    private void sortByName() {
        nameAscending = false;
        statusAscending = false;
        if (checkInOut) {
            loadCheckInOut(capacityId, 1);
        } else {
            replaceCursor(capacityLimits.getCapacityLimitData(preferenceStore.getString("account_id"), 1));
            if (cursor.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                CapacityAdapter adapter = new CapacityAdapter(getContext(), cursor, this, false);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Method which will trigger on the recyclerView item click.
     * Based on the Id of the recyclerView item, specific action will be performed.
     * @param view: View which has called the method
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.linearLayoutCapacityLimit:
                    onCapacityClicked(view);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method responsible for opening the capacity activity
     * @param view: View which called the method
     */
    private void onCapacityClicked(View view) {
        int position = ((CapacityAdapter.CapacityViewHolder) view.getTag()).getAdapterPosition();
        cursor.moveToPosition(position);
        String capacityId = cursor.getString(0);
        String capacityName = cursor.getString(cursor.getColumnIndex("capacity_limit_name"));
        Intent intent = new Intent(getActivity(), ActGuestCapacityList.class);
        intent.putExtra("mCapacityId", capacityId);
        intent.putExtra("mCapacityName", capacityName);
        startActivity(intent);
    }

    /**
     * The method which gets called while pull to refresh
     */
    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(true);
            ScanListFetcher fetcher = new ScanListFetcher(getActivity());
            TaskExecutor.getInstance().workerPool.execute(fetcher);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.connection_error_internet), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(updateReceiver);
        replaceCursor(null);
    }

    private void replaceCursor(Cursor newCursor) {
        recyclerView.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = newCursor;
    }
}
