package com.zenrano.guestlist.state;

public class ConnectionState {

    public static int pendingCount = 0;

}
