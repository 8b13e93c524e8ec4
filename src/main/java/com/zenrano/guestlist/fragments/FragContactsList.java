/*
 * Shows a searchable, filterable list of contacts, guest-list devices and communicator devices,
 * read from the local database through a cursor loader. Each change (search text, a sort tap or a
 * filter check box) updates fields and restarts loader 0, and onCreateLoader rebuilds the whole
 * SQL from searchQuery, sortOrder and the check boxes. The filter and sort controls sit in a
 * navigation view that onActivityCreated adds to the host activity's end-side drawer and
 * onDestroyView removes. The finished cursor is swapped into the adapter, and its row count
 * decides whether the list or the empty placeholder is shown.
 */
package com.zenrano.guestlist.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.ContactAdapter;
import com.zenrano.guestlist.database.ContactsCursorLoader;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.contacts.Contacts;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.ListDividerDecoration;
import com.zenrano.guestlist.util.Logger;

/**
 * fragment for contact list
 */
public class FragContactsList extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /*view elements*/
    private TextView emptyText, sortAlphabeticalView, sortStatusView;
    /**
     * Some of these are looked up by the same view id, so pairs such as communicatorCheckBox and
     * deviceCommunicatorCheckBox refer to one view.
     */
    private CheckedTextView contactsCheckBox, guestListCheckBox, communicatorCheckBox, deviceCommunicatorCheckBox,
            deviceGuestListCheckBox, contactsFilterCheckBox;
    private NavigationView filterView;
    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;

    /*variables*/
    private ContactAdapter adapter;
    /**
     * Latest cursor delivered by the loader; the adapter also holds it after swapCursor.
     */
    private Cursor cursor;
    /**
     * Tap-toggle flags for the two sort options; true means the next tap on that option moves it
     * away from its ascending state.
     */
    private boolean alphabeticalAscending = true, statusAscending = true;
    /**
     * sortOrder is appended as-is after the GROUP BY and HAVING parts; searchQuery holds the
     * search text with single quotes already doubled, and empty means no search filter.
     */
    private String sortOrder = " order by first_name COLLATE NOCASE  ", searchQuery = "";

    /**
     * * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search and filter items appear.
        setHasOptionsMenu(true);
    }

    /**
     * * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_contacts_list, container, false);
        setupList(view);
        return view;
    }

    /**
     * Setup the contact list
     *
     * @param view Base view of fragment
     */
    private void setupList(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewContact);
        // cursor is still null here; rows arrive later through swapCursor in onLoadFinished.
        adapter = new ContactAdapter(getActivity(), cursor, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration itemDecoration = new ListDividerDecoration(getActivity(), 1, 1);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        //placeholder view for empty search
        emptyText = view.findViewById(R.id.emptyText);
    }

    /**
     * Attach drawer and setup filter logic
     */
    private void setupFilterDrawer() {
        // The drawer layout belongs to the host activity, so the activity's view must already
        // exist; that is why this runs from onActivityCreated.
        drawerLayout = getActivity().findViewById(R.id.drawerLayoutContacts);
        DrawerLayout.LayoutParams params;
        // The panel is 240dp wide and full height, attached at the end edge.
        params = new DrawerLayout.LayoutParams(Math.round(AppUtils.dpToPx(getResources(), 240)), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;

        filterView = (NavigationView) View.inflate(getContext(), R.layout.frag_contacts_list_filter, null);
        // The panel goes into the activity's drawer, not this fragment's view, so onDestroyView
        // has to remove it or each view recreation would add another panel.
        drawerLayout.addView(filterView, params);

        //text view elements
        sortAlphabeticalView = filterView.findViewById(R.id.txtContactsSortAlphabatical);
        sortStatusView = filterView.findViewById(R.id.txtContactsSortStatus);

        //check box elements
        deviceCommunicatorCheckBox = filterView.findViewById(R.id.chkDeviceFilterCommunicator);
        deviceGuestListCheckBox = filterView.findViewById(R.id.chkDeviceFilterGuestList);
        contactsCheckBox = filterView.findViewById(R.id.chkContactsFilterContact);
        guestListCheckBox = filterView.findViewById(R.id.chkDeviceFilterGuestList);
        communicatorCheckBox = filterView.findViewById(R.id.chkDeviceFilterCommunicator);
        contactsFilterCheckBox = filterView.findViewById(R.id.chkContactsFilterContact);

        // set listener
        contactsCheckBox.setOnClickListener(this);
        // Every control routes to onClick, which dispatches on the view id.
        guestListCheckBox.setOnClickListener(this);
        communicatorCheckBox.setOnClickListener(this);
        sortAlphabeticalView.setOnClickListener(this);
        sortStatusView.setOnClickListener(this);
        deviceCommunicatorCheckBox.setOnClickListener(this);
        deviceGuestListCheckBox.setOnClickListener(this);
        contactsFilterCheckBox.setOnClickListener(this);
        float padding = AppUtils.dpToPx(getActivity().getResources(), 34);
        float lessPadding = AppUtils.dpToPx(getActivity().getResources(), 8);
        // The top padding is 34dp on Lollipop and later, otherwise 8dp.
        if (AppUtils.isLollipopOrLater()) {
            filterView.setPadding(0, (int) padding, 0, 0);
        } else {
            filterView.setPadding(0, (int) lessPadding, 0, 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_sort_contacts, menu);

        //search view
        MenuItem item = menu.findItem(R.id.action_search);
        // The search action view sends text changes and submits to the onQueryText methods below.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        AppUtils.tintCursor(searchView.findViewById(R.id.search_src_text), Color.WHITE);
        searchView.setOnQueryTextListener(this);
        AppUtils.setWhiteTextRecursive(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filterContacts:
                // Opens the filter panel from the end edge, where setupFilterDrawer placed it.
                drawerLayout.openDrawer(Gravity.END);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.logDebug("loader", "Cursor onCreateLoader");
        // The SQL is built here from the current sort, search and check box state, so each restart
        // picks up the latest values.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String SQL = buildQuery(searchQuery);
        return new ContactsCursorLoader(getContext(), db, SQL);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.logDebug("loader", "Cursor onLoadFinished");
        // Drops the result when the fragment is no longer attached, because the views used below
        // may be gone.
        if (getActivity() != null) {
            cursor = data;
            Logger.logDebug("loader", "Cursor count : " + cursor.getCount());
            // Both branches swap the cursor into the adapter; the count only chooses whether the
            // list or the placeholder is visible.
            if (cursor.getCount() > 0) {
                adapter.swapCursor(cursor);
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                adapter.swapCursor(cursor);
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Leaves the adapter's cursor as it is when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer has to be set up before loading, because building the query reads the filter
        // check boxes that setup creates.
        setupFilterDrawer();
        loadContacts();
    }

    /**
     * Loads the contacts data
     */
    private void loadContacts() {
        try {
            // restartLoader with id 0 drops any earlier query and builds a new one through
            // onCreateLoader; any exception here is only printed.
            if (getActivity().getSupportLoaderManager() != null) {
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both sort labels must carry a TransitionDrawable as their first compound drawable, or
        // these casts throw; cross-fade blends the two icon states.
        TransitionDrawable alphabeticalDrawable = (TransitionDrawable) sortAlphabeticalView.getCompoundDrawables()[0];
        alphabeticalDrawable.setCrossFadeEnabled(true);
        TransitionDrawable statusDrawable = (TransitionDrawable) sortStatusView.getCompoundDrawables()[0];
        statusDrawable.setCrossFadeEnabled(true);
        switch (view.getId()) {
            case R.id.txtContactsSortAlphabatical:
                // With the ascending flag true, a tap switches to descending first-name order and
                // flips the icon at once (duration 0), then sets the flag to false; the next tap
                // goes back to ascending.
                if (alphabeticalAscending) {
                    sortOrder = " order by first_name COLLATE NOCASE desc ";
                    alphabeticalDrawable.startTransition(0);
                } else {
                    sortOrder = " order by first_name COLLATE NOCASE  ";
                    alphabeticalDrawable.resetTransition();
                }
                alphabeticalAscending = !alphabeticalAscending;
                // Picking one sort resets the other option's flag and icon, so only one shows as
                // active.
                statusAscending = true;
                statusDrawable.resetTransition();
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.txtContactsSortStatus:
                // The status option keeps ascending first-name order and only toggles its own icon
                // and flag.
                sortOrder = " order by first_name COLLATE NOCASE  ";
                if (statusAscending) {
                    statusDrawable.startTransition(0);
                } else {
                    statusDrawable.resetTransition();
                }
                statusAscending = !statusAscending;
                alphabeticalAscending = true;
                alphabeticalDrawable.resetTransition();
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
                break;
            // Each filter toggles its own checked state first, so the restarted loader builds the
            // WHERE clause from the new states.
            case R.id.chkContactsFilterContact:
                ((CheckedTextView) view).toggle();
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.chkDeviceFilterGuestList:
                ((CheckedTextView) view).toggle();
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.chkDeviceFilterCommunicator:
                ((CheckedTextView) view).toggle();
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
                break;
            default:
                break;
        }
    }

    /**
     * Method that creates filter query.
     *
     * @return the WHERE clause for the checked filters
     */
    private String buildFilterClause() {
        // Each checked box adds "ORD=n OR" for its union branch (1 contacts, 2 guest-list devices,
        // 3 communicator devices); with none checked, ORD=4 is used, which no branch produces, so
        // the list comes out empty.
        StringBuilder query = new StringBuilder();
        boolean contact = contactsCheckBox.isChecked();
        boolean guestList = guestListCheckBox.isChecked();
        boolean communicator = communicatorCheckBox.isChecked();
        query.append(" WHERE ");
        if (contact) {
            query.append(" ORD=1 OR");
        }
        if (guestList) {
            query.append(" ORD=2 OR");
        }
        if (communicator) {
            query.append(" ORD=3 OR");
        }
        if (!contact && !guestList && !communicator) {
            query.append(" ORD=4 OR");
        }
        String queryString = query.toString();
        // trim drops the single leading space, and cutting at the untrimmed length minus 3 removes
        // the trailing " OR". Example: " WHERE  ORD=1 OR" has length 16, trimmed it has 15
        // characters, and substring(0, 13) gives "WHERE  ORD=1 ".
        queryString = queryString.trim().substring(0, queryString.length() - 3);
        return queryString;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (drawerLayout != null && filterView != null) {
            // Takes the panel out of the activity's drawer so that a later onActivityCreated does
            // not add a second one.
            drawerLayout.removeView(filterView);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Doubling single quotes lets the text sit inside the quoted LIKE patterns in buildQuery;
        // returning false leaves the SearchView's default submit handling in place.
        searchQuery = query.replace("'", "''");
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Uses the same escaping as submit; every keystroke restarts the loader, so the list
        // filters as the user types.
        searchQuery = newText.replace("'", "''");
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    /**
     * Builds the Query for the contact list Cursor
     *
     * @return query string
     */
    private String buildQuery(String criteria) {
        StringBuilder query = new StringBuilder();
        try {
            Contacts contacts = new Contacts();
            // facilityIds is placed inside every IN (...) list, so all three branches include only
            // rows tied to the facilities it returns.
            String facilityIds = contacts.getFacilities(preferenceStore);
            // Branch 1 takes available, non-deleted contacts marked for display in those
            // facilities, leaving out the user assigned to the selected device and the current
            // user. Each branch gives _id its own prefix ('gc', 'g', 'c') so GROUP BY _id never
            // merges rows from different tables.
            query.append("SELECT * from (SELECT 'gc'||_id as _id,1 as ORD,c.user_id as contact_id,c.first_name as first_name,c.last_name as last_name," +
                    "c.title as title,c.photo as photo from contacts c where c.available_status='Available' and" +
                    " c.deleted=0 and c.user_id in (select user_id from contacts_facilities where facility_id in(" + facilityIds + "))" +
                    " and c.user_id " +
                    "not in (select assign_user_id from devices where device_id=" + preferenceStore.getString("selected_device_id") + ")" +
                    " and c.user_id!=" + preferenceStore.getString("user_id") + " and c.display_on_device=1");
            // Branch 2 takes non-deleted guest-list devices in the facilities, leaving out the
            // selected device and devices assigned to the current user; the device name fills
            // first_name.
            query.append(" union select 'g'||_id as _id,2 as ORD,d.device_id as contact_id,d.device_name as first_name,'' as last_name," +
                    "'GuestList Device' as title,'' as photo from devices d where d.deleted=0 and d.assign_user_id!=" + preferenceStore.getString("user_id") + " and d.device_id in(select device_id " +
                    "from devices_facilities where facility_id in(" + facilityIds + "))" +
                    " and d.device_id!=" + preferenceStore.getString("selected_device_id"));
            // Branch 3 takes communicator devices whose deleted column holds the text 'false',
            // under the same facility and user rules; the subquery closes here so the filter,
            // grouping and search apply to the whole union.
            query.append(" union select 'c'||_id as _id,3 as ORD,d1.device_id as contact_id,d1.device_name as first_name,'' as last_name,'Communicator Device'" +
                    " as title,'' as photo from communicator_devices d1 where d1.deleted='false' and d1.assign_user_id!=" + preferenceStore.getString("user_id") + " and d1.device_id in(select device_id from communicator_device_facilities" +
                    " where facility_id in(" + facilityIds + ")) order by ORD) ");
            query.append(buildFilterClause());
            query.append(" GROUP BY _id ");
            // The search matches anywhere in first name, last name or title, and it is added only
            // for non-empty text, so an empty search lists every row the filter leaves.
            String havingClause = " HAVING  first_name LIKE '%" + criteria + "%' OR  last_name LIKE '%" + criteria + "%' OR  title LIKE '%" + criteria + "%'";
            if (!TextUtils.isEmpty(criteria)) {
                query.append(havingClause);
            }
            // The sort order comes last, after the grouping and the search condition.
            query.append(sortOrder);
            Logger.logDebug("contact list final query", query.toString() + "");
        } catch (Exception e) {
            // On any exception the text built so far is returned.
            e.printStackTrace();
        }

        return query.toString();
    }

}
