package com.zenrano.guestlist.models.credentials;

import java.io.Serializable;

/**
 * One entry of AccessDetail's "AccessDates" list. Nothing reads its contents.
 */
public class AccessDetailAccessDate implements Serializable {
}
