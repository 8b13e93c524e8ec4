/*
 * Shows a two-column grid of credentials through MultiScanAdapter. setupToolbar, called from
 * onCreate, inflates the layout into the base content frame, configures the RecyclerView, and
 * fills it with four Credential objects built here that carry only a first name.
 */
package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.MultiScanAdapter;
import com.zenrano.guestlist.models.credentials.Credential;

import java.util.ArrayList;
import java.util.List;

public class ActMultiplesScan extends ActBase
{

	private RecyclerView recyclerView;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }
	
	private void setupToolbar()
    {
        getSupportActionBar().setTitle(getResources().getString(R.string.multiple_guest_activity));
         
        View vw = View.inflate(this, R.layout.act_multiple_scan,null);
        contentFrame.addView(vw);
		
		recyclerView = (RecyclerView)vw.findViewById(R.id.recyclerMultipleScan);
		
		// Two columns per row; setHasFixedSize tells RecyclerView that adapter changes won't
		// change its own size.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,2);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		// Each entry has only the same first name set, so the grid shows exactly four cells.
		Credential credentailModel = new Credential();
		credentailModel.setFirstName("slkslksk");
		
		Credential credentailModel1 = new Credential();
		credentailModel1.setFirstName("slkslksk");
		
		Credential credentailModel2 = new Credential();
		credentailModel2.setFirstName("slkslksk");
		
		Credential credentailModel3 = new Credential();
		credentailModel3.setFirstName("slkslksk");
		
		List<Credential> credentialModels = new ArrayList<Credential>();
		credentialModels.add(credentailModel);
		credentialModels.add(credentailModel1);
		credentialModels.add(credentailModel2);
		credentialModels.add(credentailModel3);
		
		// The adapter gets the application context rather than the activity.
		MultiScanAdapter adapter = new MultiScanAdapter(getApplicationContext(),credentialModels);
		recyclerView.setAdapter(adapter);
		
    }

}
