/*
 * Abstract base for database-backed models: subclasses supply insert and update methods and the
 * ContentValues row they write.
 */
package com.zenrano.guestlist.models;

import android.content.ContentValues;

import com.zenrano.guestlist.entity.Entity;

public abstract class BaseModel extends Entity {
    public abstract long insertIntoDb();

    public abstract int updateIntoDb();

    public abstract int updateIntoDb(String where);

    public abstract ContentValues getContentValues();
}
