package com.zenrano.guestlist.state;

public class ConnectionState {

    public static int pendingCount = 0;

    /** 1 while a mobile or wifi connection was last seen connected, else 0 (AppUtils.isNetworkAvailable). */
    public static int status = 0;

}
