/*
 * Shows a list of entities passed in through the fragment arguments as a single-choice list and
 * reports the chosen one to the hosting activity through SelectionCallback. onAttach captures the
 * host, and onCreateView fills the list or, for an empty list, a host-specific message. The
 * options menu drives the rest: save hands the checked entity to the host, and retry asks a device
 * or event host to reload. Prompts and menu items differ by host class, so the same fragment
 * serves the device, event, facility and location selection screens.
 */
package com.zenrano.guestlist.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActSelectDevice;
import com.zenrano.guestlist.activites.ActSelectEvent;
import com.zenrano.guestlist.activites.ActSelectFacility;
import com.zenrano.guestlist.activites.ActSelectLocation;
import com.zenrano.guestlist.adapter.SingleChoiceAdapter;
import com.zenrano.guestlist.interfaces.SelectionCallback;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.util.Logger;

import java.util.List;

public class SingleSelectionFragment extends BaseFragment {

	Context				context;
	ListView			listView;
	List<? extends Entity>	entities;
	SelectionCallback	host;
	TextView	emptyView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The cast assumes the host activity implements SelectionCallback; one that does not
		// throws ClassCastException here, at attach time.
		host = (SelectionCallback) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, so the
		// save and retry items would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_single_selection, container, false);
		try {
			listView = (ListView) v.findViewById(R.id.listViewSelectDevice);
			emptyView = (TextView) v.findViewById(R.id.textviewEmpty);

			Bundle bundle = getArguments();
			if (bundle != null) {
				// The list arrives as a Serializable under key list_entities and is kept in the
				// field, because onOptionsItemSelected later indexes into it using the list view's
				// row positions.
				entities = (List<? extends Entity>) bundle
						.getSerializable("list_entities");

				// A non-empty list shows the list view. For an empty one, only device and location
				// hosts get a message; other hosts leave both views as the layout defines them.
				if (entities.size() > 0) {
                    SingleChoiceAdapter entityAdapter = new SingleChoiceAdapter(getActivity(), entities);

                    // Single choice mode is what lets getCheckedItemPosition report the selected
                    // row on save.
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listView.setAdapter(entityAdapter);
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					if (host instanceof ActSelectDevice) {
						emptyView.setText("No device available.");
						emptyView.setVisibility(View.VISIBLE);

						listView.setVisibility(View.GONE);
					}

					else if (host instanceof ActSelectLocation) {
						emptyView.setText("No locations available.");
						emptyView.setVisibility(View.VISIBLE);

						listView.setVisibility(View.GONE);
					}
				}

			}
		} catch (Exception e) {
			// A failure here is only printed, and the inflated view is still returned, possibly
			// without an adapter.
			e.printStackTrace();
		}

		return v;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.new_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Retry stays visible only for device and event hosts, the two that onOptionsItemSelected
		// can ask to reload.
		if (!(host instanceof ActSelectDevice)
				&& !(host instanceof ActSelectEvent))
			menu.findItem(R.id.retry).setVisible(false);
		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		try {
			switch (item.getItemId()) {
			case R.id.save:
				// With nothing checked, a host-specific prompt is shown and the method returns
				// false without calling the superclass. Device and location hosts tell an empty
				// list apart from a choice not yet made.
				if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
					if (host instanceof ActSelectFacility) {
						Toast.makeText(getActivity(),
								"Please select facility.", Toast.LENGTH_SHORT).show();
					}

					else if (host instanceof ActSelectEvent) {
						Toast.makeText(getActivity(), "Please select event.",Toast.LENGTH_SHORT).show();
					}
					
					else if (host instanceof ActSelectDevice) {
						if(entities.size() > 0)
							Toast.makeText(getActivity(), "Please select device.", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getActivity(), "No device available.", Toast.LENGTH_SHORT).show();
					}
					
					else if (host instanceof ActSelectDevice) {
						Toast.makeText(getActivity(), "Please select device.",Toast.LENGTH_SHORT).show();
					}
					
					else if (host instanceof ActSelectLocation) {
						if(entities.size() > 0)
						Toast.makeText(getActivity(), "Please select location.", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getActivity(), "No locations available .", Toast.LENGTH_SHORT).show();
					}
					return result;
				} else {
					Logger.log("checked item posn", listView.getCheckedItemPosition() + "");
					// The checked position indexes straight into entities, relying on the adapter
					// keeping the same order; e.g. the third row checked gives position 2 and
					// entities.get(2).
					host.onEntitySelected(entities.get(listView
							.getCheckedItemPosition()));
				}
				break;
			case R.id.retry:
				// Each host type has its own reload entry point: onRetry for devices and
				// loadEvents for events.
				if (host instanceof ActSelectDevice)
					((ActSelectDevice) host).onRetry();
				if (host instanceof ActSelectEvent)
					((ActSelectEvent) host).loadEvents();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The save and retry paths both end here, so a handled item returns whatever the base
		// fragment reports rather than true.
		result = super.onOptionsItemSelected(item);
		return result;
	}
}
