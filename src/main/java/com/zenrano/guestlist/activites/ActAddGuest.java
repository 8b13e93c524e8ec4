package com.zenrano.guestlist.activites;

import android.os.Bundle;
import android.util.Patterns;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.services.sync.AddGuestSyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The new-guest screen. It is ActEditGuest for a guest that has no record yet: the guest belongs
 * to the selected facility, access entries are added in ActAddAccess's ADD mode, and save sends it
 * with AddGuestSyncTask, whose result arrives on the same "COM.ISS247.SAVE_GUEST" broadcast.
 */
public class ActAddGuest extends ActEditGuest {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("guestObject")) {
            AppPreferences appPreferences = new AppPreferences(this);
            Guest newRecord = new Guest();
            // The server gives the id; until then it is 0.
            newRecord.setGuestId(0);
            newRecord.getFacilities().add(new GuestFacilities(Integer.valueOf(appPreferences.getString("selected_facility_id")),
                    appPreferences.getString("selected_facility_name")));
            getIntent().putExtra("guestObject", newRecord);
        }
        lastPage = "ADD";
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_guest_activity_title));
    }

    /**
     * The tag added through ActTagInformation is the new guest's tag; its issue date is the
     * creation time.
     */
    @Override
    protected Runnable createSaveTask(Guest savedGuest) {
        savedGuest.setTag(guest.getTag());
        savedGuest.setTagLabel(guest.getTagLabel());
        savedGuest.setCreatedOn(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return new AddGuestSyncTask(ActAddGuest.this, savedGuest);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
