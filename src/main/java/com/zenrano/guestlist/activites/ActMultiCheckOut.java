/*
 * Hosts a MultiCheckoutFragment under a titled toolbar: the launching intent's extras are handed
 * to the fragment as its arguments, and it replaces whatever is in content_view.
 */
package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.fragments.MultiCheckoutFragment;

public class ActMultiCheckOut extends ActBase{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar();
	}
	private void setupToolbar()
	{
		Bundle args = getIntent().getExtras();
		
		getSupportActionBar().setTitle(getResources().getString(R.string.title_multi_checkout));
		
		FragmentTransaction fragManager = getSupportFragmentManager().beginTransaction();
		MultiCheckoutFragment fragMultiCheckout = new MultiCheckoutFragment();
		fragMultiCheckout.setArguments(args);
		// The class's simple name is the fragment's tag, so the fragment can be looked up by that
		// name later.
		fragManager.replace(R.id.content_view, fragMultiCheckout, MultiCheckoutFragment.class.getSimpleName());
		fragManager.commit();

	}

}
