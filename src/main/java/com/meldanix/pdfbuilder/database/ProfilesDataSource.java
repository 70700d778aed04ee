/*
 * Stores and retrieves Profile objects in the profiles table managed by ProfileSQLiteHelper.
 * open() must run before any other method, because the database field stays null until then, and
 * close() releases the connection. Writes turn each Profile field into a ContentValues entry,
 * saving the page size as its unique number. Reads go through cursorToProfile, which rebuilds a
 * Profile by column index. Boolean flags are written as booleans and read back as integers, with
 * any nonzero value meaning true.
 */
package com.meldanix.pdfbuilder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.meldanix.pdfbuilder.filetype.PageSize;
import com.meldanix.pdfbuilder.filetype.Profile;

import java.util.ArrayList;
import java.util.List;

public class ProfilesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private ProfileSQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToProfile reads by position, so index 0 is the id, 1 the title, 2 the
	 * page size number, and so on up to the preview-open flag at 10.
	 */
	private String[] allColumns = { 
			ProfileSQLiteHelper.COLUMN_ID,
			ProfileSQLiteHelper.COLUMN_TITLE,
			ProfileSQLiteHelper.COLUMN_FORMAT_DIN_A,
			ProfileSQLiteHelper.COLUMN_ORIENTATION,
			ProfileSQLiteHelper.COLUMN_RATIO,
			ProfileSQLiteHelper.COLUMN_HORIZONTAL,
			ProfileSQLiteHelper.COLUMN_VERTICAL,
			ProfileSQLiteHelper.COLUMN_BORDER,
			ProfileSQLiteHelper.COLUMN_GREY_SCALE,
			ProfileSQLiteHelper.COLUMN_SMALL_PAGEBUILD_PREVIEW,
			ProfileSQLiteHelper.COLUMN_SMALL_PAGE_PREVIEW_OPEN };

	public ProfilesDataSource(Context context) {
		dbHelper = new ProfileSQLiteHelper(context);
	}

	public void open() throws SQLException {
		// May create or upgrade the database file on first use, running the helper's onCreate or
		// onUpgrade.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closes the database obtained in open(); the field still refers to it, so open() must be
		// called again before further queries.
		dbHelper.close();
	}

	public Profile createProfile(Profile newpro) {
		ContentValues values = new ContentValues();
		values.put(ProfileSQLiteHelper.COLUMN_TITLE, newpro.getTitle());
		values.put(ProfileSQLiteHelper.COLUMN_FORMAT_DIN_A, newpro.getPageSize().getUniqueNumber());
		values.put(ProfileSQLiteHelper.COLUMN_ORIENTATION, newpro.isVerticalOrientation());
		values.put(ProfileSQLiteHelper.COLUMN_RATIO, newpro.isRatio());
		values.put(ProfileSQLiteHelper.COLUMN_HORIZONTAL, newpro.getHorizontalPages());
		values.put(ProfileSQLiteHelper.COLUMN_VERTICAL, newpro.getVerticalPages());
		values.put(ProfileSQLiteHelper.COLUMN_BORDER, newpro.isBorder());
		values.put(ProfileSQLiteHelper.COLUMN_GREY_SCALE, newpro.isGreyScale());
		values.put(ProfileSQLiteHelper.COLUMN_SMALL_PAGEBUILD_PREVIEW, newpro.isSmallPageBuildPreview());
		values.put(ProfileSQLiteHelper.COLUMN_SMALL_PAGE_PREVIEW_OPEN, newpro.isPagePreviewOpen());
		// insert returns the new row's autoincrement id. The row is then read back, so the
		// returned Profile carries that id and the values as stored rather than the caller's
		// object.
		long insertId = database.insert(ProfileSQLiteHelper.TABLE_PROFILES, null, values);
		Cursor cursor = database.query(ProfileSQLiteHelper.TABLE_PROFILES,
		allColumns, ProfileSQLiteHelper.COLUMN_ID + " = " + insertId, null,
		null, null, null);
		cursor.moveToFirst();
		Profile newProfile = cursorToProfile(cursor);
		cursor.close();
		
		return newProfile;
	}

	/**
	 * Matches by id alone and returns the number of rows changed, which is 0 when no row has that
	 * id.
	 */
	public int updateProfile(Profile oldprofile) {
	    long id = oldprofile.getId();
	    ContentValues values = new ContentValues();
	    values.put(ProfileSQLiteHelper.COLUMN_TITLE, oldprofile.getTitle());
	    values.put(ProfileSQLiteHelper.COLUMN_FORMAT_DIN_A, oldprofile.getPageSize().getUniqueNumber());
	    values.put(ProfileSQLiteHelper.COLUMN_ORIENTATION, oldprofile.isVerticalOrientation());
	    values.put(ProfileSQLiteHelper.COLUMN_RATIO, oldprofile.isRatio());
	    values.put(ProfileSQLiteHelper.COLUMN_HORIZONTAL, oldprofile.getHorizontalPages());
	    values.put(ProfileSQLiteHelper.COLUMN_VERTICAL, oldprofile.getVerticalPages());
	    values.put(ProfileSQLiteHelper.COLUMN_BORDER, oldprofile.isBorder());
	    values.put(ProfileSQLiteHelper.COLUMN_GREY_SCALE, oldprofile.isGreyScale());
	    values.put(ProfileSQLiteHelper.COLUMN_SMALL_PAGEBUILD_PREVIEW, oldprofile.isSmallPageBuildPreview());
	    values.put(ProfileSQLiteHelper.COLUMN_SMALL_PAGE_PREVIEW_OPEN, oldprofile.isPagePreviewOpen());
	    return database.update(ProfileSQLiteHelper.TABLE_PROFILES, values, ProfileSQLiteHelper.COLUMN_ID + " = " + id, null);
	}

	public void deleteProfile(Profile profile) {
		long id = profile.getId();
		// The count of deleted rows is discarded, so deleting an id that is not stored passes
		// silently.
		database.delete(ProfileSQLiteHelper.TABLE_PROFILES, ProfileSQLiteHelper.COLUMN_ID
				+ " = " + id, null);
	}

	public Profile getProfile(Long ID) {
		Cursor cursor = database.query(ProfileSQLiteHelper.TABLE_PROFILES, 
				allColumns, ProfileSQLiteHelper.COLUMN_ID+ "="+ID, null, null, null, null);
		cursor.moveToFirst();
		
		Profile mProfile = cursorToProfile(cursor);
		cursor.close();
		return mProfile;
	}
	
	public List<Profile> getAllProfiles() {
		List<Profile> profiles = new ArrayList<Profile>();

		Cursor cursor = database.query(ProfileSQLiteHelper.TABLE_PROFILES,
				allColumns, null, null, null, null, null);

		// On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
		// is skipped and an empty list is returned. No ordering is requested, so rows come back in
		// whatever order SQLite returns.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Profile newpro = cursorToProfile(cursor);
			profiles.add(newpro);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return profiles;
	}

	private Profile cursorToProfile(Cursor cursor) {
		Profile pro = new Profile();
		
		// Each index must match the position of its column in allColumns.
		pro.setId(cursor.getLong(0));
		pro.setTitle(cursor.getString(1));
		
		// Reverses the getUniqueNumber conversion done on write.
		pro.setPageSize(PageSize.getPageSizeFromUniqueNumber(cursor.getInt(2)));
		
		// ContentValues stores booleans as 1 or 0; a stored 1 in column 3, for example, sets
		// vertical orientation to true.
		if(cursor.getInt(3)==0){
			pro.setVerticalOrientation(false);
		}else{
			pro.setVerticalOrientation(true);
		}
		if(cursor.getInt(4)==0){
			pro.setRatio(false);
		}else{
			pro.setRatio(true);
		}
		
		// Page counts are copied unchanged, with no range check.
		pro.setHorizontalPages(cursor.getInt(5));
		pro.setVerticalPages(cursor.getInt(6));
		

		if(cursor.getInt(7)==0){
			pro.setBorder(false);
		}else{
			pro.setBorder(true);
		}
		
		if(cursor.getInt(8)==0){
			pro.setGreyScale(false);
		}else{
			pro.setGreyScale(true);
		}
		
		if(cursor.getInt(9)==0){
			pro.setSmallPageBuildPreview(false);
		}else{
			pro.setSmallPageBuildPreview(true);
		}
		
		if(cursor.getInt(10)==0){
			pro.setPagePreviewOpen(false);
		}else{
			pro.setPagePreviewOpen(true);
		}
		
		return pro;
	}
}
