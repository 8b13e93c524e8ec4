/*
 * Wraps a list of departments with a status string and moves departments between that list and the
 * local SQLite tables departments and department_facilities. insertOrUpdateLocationDb writes the
 * held list, replacing each department row and rebuilding its facility rows. The two query methods
 * work the other way: they replace the held list with departments that have cred_plus = 1 and
 * deleted = 0 and are linked to the given facilities, filling in only the id and name.
 * getLastUpdatedDate reads the newest update_on value. Each method takes the database from
 * DatabaseManager and calls closeDatabase when it is done.
 */
package com.zenrano.guestlist.models.departments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class Departments extends BaseModel {

    @SerializedName(value = "Status")
    private String Status;

    @SerializedName(value = "Departments")
    List<Department> departments = new ArrayList<>();

    public void insertOrUpdateLocationDb() {
        // Every path through this method ends in the finally block, which ends the transaction and
        // calls closeDatabase to pair with this getDatabase call.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            for (Department department :
                    departments) {
                // replace inserts the row, or first removes any existing row that conflicts with
                // it on a unique key.
                sqLiteDatabase.replace("departments", null, department.getContentValues());
                // The department's facility links are deleted before the new ones are written, so
                // links missing from the new list do not remain. For department id 7 the condition
                // reads department_mapping_id='7'.
                sqLiteDatabase.delete("department_facilities", "department_mapping_id" + "=" + "'" + department.getDepartmentId() + "'", null);
                for (DepartmentFacilities facility :
                        department.getFacilities()) {
                    // Sets the facility's departmentId from its parent, because getContentValues
                    // writes that value as department_mapping_id. getDepartmentId parses the
                    // parent's id and throws if it is not decimal text.
                    facility.setDepartmentId(department.getDepartmentId());
                    sqLiteDatabase.replace("department_facilities", null, facility.getContentValues());
                }
            }
            // Reached only if nothing above threw. Any exception skips this call, so
            // endTransaction rolls back every row written in this call and the error is only
            // printed.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    public String getLastUpdatedDate(){
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        String lastUpdatedDate = null;
        // MAX over the whole table yields a single row whose value is NULL when the table is
        // empty, and in that case the method returns null. The alias updatedOn is the column name
        // looked up below.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT Max(update_on) as updatedOn FROM departments", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                 lastUpdatedDate = cursor.getString(cursor.getColumnIndex("updatedOn"));
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return lastUpdatedDate;
    }

    @Override
    public long insertIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String condition) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    @Override
    public String toString() {
        return "Departments{" +
                "Status='" + Status + '\'' +
                ", departments=" + departments +
                '}';
    }

    public void getDepartmentOnFacilityFromDb(AppPreferences appPreferences) {
        // This parse runs before the database is opened and outside the try, so a missing or
        // non-numeric preference makes Integer.valueOf throw NumberFormatException straight to the
        // caller.
        int facilityId = Integer.valueOf(appPreferences.getString("selected_facility_id"));
        List<Department> departments = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            List<Department> departmentList = new ArrayList<>();
            // facilityId is an int, so the concatenated query holds only digits for it. Unlike the
            // guest-facility query there is no GROUP BY, so each matching department_facilities
            // row yields its own result row. NOCASE sorts names without regard to ASCII letter
            // case.
            String query = "SELECT department_id,department_name" +
                    " FROM departments" +
                    " JOIN department_facilities" +
                    " ON departments.department_id = department_facilities.department_mapping_id" +
                    " where department_facilities.facility_id = " + facilityId +
                    " AND cred_plus = 1 " +
                    " AND deleted = 0 " +
                    " ORDER BY department_name COLLATE NOCASE";

            Cursor cursor = sqLiteDatabase.rawQuery(query, null);
            Logger.log("query based on facility in pref", query);
            if (cursor.moveToFirst()) {
                do {
                    Department department = new Department();
                    // Only the id and name are read, and every other field of each Department
                    // keeps its default.
                    department.setDepartmentId(cursor.getInt(cursor.getColumnIndex("department_id")));
                    department.setDepartmentName(cursor.getString(cursor.getColumnIndex("department_name")));

                    departmentList.add(department);

                } while (cursor.moveToNext());
            }

            // Replaces this object's list with the query result, so a query with no matches leaves
            // an empty list. If anything above throws, this line is skipped and the earlier list
            // is kept.
            setDepartments(departmentList);

            cursor.close();
            departments.addAll(departmentList);

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public void getDepartmentOnGuestFacilityFromDb(String facilityIds) {
        List<Department> departments = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            List<Department> departmentList = new ArrayList<>();

            List<String> facilityIdArgs = new ArrayList<>();
            StringBuilder placeholders = new StringBuilder();
            if (facilityIds != null) {
                // For the input " 3, ,5" this builds the placeholders "?,?" and the arguments "3"
                // and "5"; blank entries are skipped and add no placeholder. A null or blank input
                // leaves the IN list empty, which SQLite accepts and which matches no row.
                for (String id : facilityIds.split(",")) {
                    String trimmed = id.trim();
                    if (trimmed.isEmpty()) {
                        continue;
                    }
                    if (placeholders.length() > 0) {
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    facilityIdArgs.add(trimmed);
                }
            }

            // GROUP BY department_id merges the rows of a department that is linked to more than
            // one of the given facilities into a single result.
            String query = "SELECT department_id,department_name" +
                    " FROM departments JOIN department_facilities" +
                    " ON departments.department_id = department_facilities.department_mapping_id" +
                    " where department_facilities.facility_id IN" + " ( " + placeholders + " )" +
                    " AND cred_plus = 1 " +
                    " AND deleted = 0 " +
                    " GROUP BY department_id" +
                    " ORDER BY department_name COLLATE NOCASE";

            // The arguments are bound as strings, in the same order their placeholders were
            // appended.
            Cursor cursor = sqLiteDatabase.rawQuery(query, facilityIdArgs.toArray(new String[0]));
            Logger.log("query department based on user facilities", query);
            if (cursor.moveToFirst()) {
                do {
                    Department department = new Department();
                    department.setDepartmentId(cursor.getInt(cursor.getColumnIndex("department_id")));
                    department.setDepartmentName(cursor.getString(cursor.getColumnIndex("department_name")));

                    departmentList.add(department);

                } while (cursor.moveToNext());
            }

            // Replaces the held list just as the single-facility query does, and is likewise
            // skipped if anything above throws.
            setDepartments(departmentList);

            cursor.close();
            departments.addAll(departmentList);

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
