/*
 * Exposes a fixed set of SQLite tables through Android's ContentProvider interface, picking the
 * table by matching the request URI against a static UriMatcher whose codes index the parallel
 * tableNames and contentUris arrays. Query, insert, update, delete and bulkInsert all start with
 * validateUri; codes below tableNames.length address a whole table, and higher codes address one
 * row by _id. bulkInsert adds per-table paging rules: a first_page marker in the first row clears
 * that page's scope of old rows before the batch is written, and the user_ids path also upserts
 * user rows inside one transaction. Successful whole-table deletes and updates, most batch writes
 * and some single inserts notify observers, which refreshes cursors that query registered on those
 * URIs. The nested helper creates the schema and rebuilds it whenever the database version
 * changes.
 */
package com.valrara.beautiful.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.support.libs.utils.TraceLog;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.common2.TaskExecutor;

public final class DataProvider extends ContentProvider {

    /**
     * Parallel to tableNames: position i must hold the URI of the table named at position i,
     * because insert and update look entries up by the matched code, e.g. an update of user (5)
     * also notifies contentUris[4], the user_ids URI.
     */
    public static final Uri[] contentUris = new Uri[] {
            BeautifulContract.TestTable.CONTENT_URI,
            BeautifulContract.VideoListTable.CONTENT_URI,
            BeautifulContract.ForumListTable.CONTENT_URI,
            BeautifulContract.ReplyTable.CONTENT_URI,
            BeautifulContract.UserIdsTable.CONTENT_URI,
            BeautifulContract.UserTable.CONTENT_URI,
            BeautifulContract.FeedbackTable.CONTENT_URI,
            BeautifulContract.MessageTable.CONTENT_URI,
            BeautifulContract.MessageNotifyTable.CONTENT_URI,
            BeautifulContract.QuestionTable.CONTENT_URI,
            BeautifulContract.BannerTable.CONTENT_URI,
            BeautifulContract.TopicTable.CONTENT_URI,
            BeautifulContract.ProblemTable.CONTENT_URI,
            BeautifulContract.ApplyTable.CONTENT_URI,
    		BeautifulContract.SignShopItemTable.CONTENT_URI,
            BeautifulContract.ComplaintListTable.CONTENT_URI,
            BeautifulContract.TestReportListTable.CONTENT_URI,
            BeautifulContract.LocalExceptionTable.CONTENT_URI,
            BeautifulContract.ThemeListTable.CONTENT_URI,
            BeautifulContract.SaySayTable.CONTENT_URI,
            BeautifulContract.RankTable.CONTENT_URI,
            BeautifulContract.MissionTable.CONTENT_URI
    };
    private static final String[] tableNames = new String[] {
            "Test",
            "video_list",
            "forum_list",
            "reply",
            "user_ids",
            "user",
            "feedback",
            "message",
            "message_notify",
            "question",
            "banner",
            "topic",
            "problem",
            "apply",
    		"sign_shop_item",
            "complaint_list",
            "test_report_list",
            "local_exception",
            "theme_list",
            "say_say",
            "rank",
            "mission"
    };
    /**
     * Shared by all instances and filled once in the static block; with NO_MATCH as the root code,
     * an unregistered path matches as -1, which validateUri turns into its -1 result.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Assigned in onCreate, which the framework runs before any query or write, so the CRUD
     * methods dereference it without a null check.
     */
    private DatabaseHelper dbHelper;

    static {
    	// Every path below is registered only under this authority, so a URI with any other
    	// authority matches nothing and is treated as unknown.
    	String contentAuthority = "com.valrara.beautiful";
		// Whole-table codes 0 to 21 equal each name's index in tableNames.
		uriMatcher.addURI(contentAuthority, "Test", 0);
		uriMatcher.addURI(contentAuthority, "video_list", 1);
		uriMatcher.addURI(contentAuthority, "forum_list", 2);
		uriMatcher.addURI(contentAuthority, "reply", 3);
		uriMatcher.addURI(contentAuthority, "user_ids", 4);
		uriMatcher.addURI(contentAuthority, "user", 5);
		uriMatcher.addURI(contentAuthority, "feedback", 6);
		uriMatcher.addURI(contentAuthority, "message", 7);
		uriMatcher.addURI(contentAuthority, "message_notify", 8);
		uriMatcher.addURI(contentAuthority, "question", 9);
		uriMatcher.addURI(contentAuthority, "banner", 10);
		uriMatcher.addURI(contentAuthority, "topic", 11);
		uriMatcher.addURI(contentAuthority, "problem", 12);
		uriMatcher.addURI(contentAuthority, "apply", 13);
		uriMatcher.addURI(contentAuthority, "sign_shop_item", 14);
		uriMatcher.addURI(contentAuthority, "complaint_list", 15);
		uriMatcher.addURI(contentAuthority, "test_report_list", 16);
		uriMatcher.addURI(contentAuthority, "local_exception", 17);
		uriMatcher.addURI(contentAuthority, "theme_list", 18);
		uriMatcher.addURI(contentAuthority, "say_say", 19);
		uriMatcher.addURI(contentAuthority, "rank", 20);
		uriMatcher.addURI(contentAuthority, "mission", 21);
		
		// Item URIs are coded as table index plus tableNames.length (22), so the item branches
		// subtract 22 to get the table back. For example, "reply/7" matches 25, and 25 - 22 = 3
		// selects "reply" with "_id = 7".
		uriMatcher.addURI(contentAuthority, "Test" + "/*", 22);
		uriMatcher.addURI(contentAuthority, "video_list" + "/*", 23);
		uriMatcher.addURI(contentAuthority, "forum_list" + "/*", 24);
		uriMatcher.addURI(contentAuthority, "reply" + "/*", 25);
		uriMatcher.addURI(contentAuthority, "user_ids" + "/*", 26);
		uriMatcher.addURI(contentAuthority, "user" + "/*", 27);
		uriMatcher.addURI(contentAuthority, "feedback" + "/*", 28);
		uriMatcher.addURI(contentAuthority, "message" + "/*", 29);
		uriMatcher.addURI(contentAuthority, "message_notify" + "/*", 30);
		uriMatcher.addURI(contentAuthority, "question" + "/*", 31);
		uriMatcher.addURI(contentAuthority, "banner" + "/*", 32);
		uriMatcher.addURI(contentAuthority, "topic" + "/*", 33);
		uriMatcher.addURI(contentAuthority, "problem" + "/*", 34);
		uriMatcher.addURI(contentAuthority, "apply" + "/*", 35);
		uriMatcher.addURI(contentAuthority, "sign_shop_item" + "/*", 36);
		uriMatcher.addURI(contentAuthority, "complaint_list" + "/*", 37);
		uriMatcher.addURI(contentAuthority, "test_report_list" + "/*", 38);
		uriMatcher.addURI(contentAuthority, "local_exception" + "/*", 39);
		uriMatcher.addURI(contentAuthority, "theme_list" + "/*", 40);
		uriMatcher.addURI(contentAuthority, "say_say" + "/*", 41);
		uriMatcher.addURI(contentAuthority, "rank" + "/*", 42);
		uriMatcher.addURI(contentAuthority, "mission" + "/*", 43);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call, so schema creation or upgrade happens
        // during the first query or write, not here.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so a caller resolving a MIME type through the resolver gets
        // none back.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The result is -1 for an unknown URI, 0 to 21 for a whole table, or 22 to 43 for a single
        // row; the branches below split on that range.
        int uriIndex = validateUri(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor result = null;
        if ((db == null) || (uriIndex < 0)) {
        	// An unknown URI gives an empty cursor with the requested columns, or only _id when no
        	// projection was given, instead of null; the 1 is just the initial capacity, and the
        	// cursor holds no rows.
        	result = new MatrixCursor(projection == null ? new String[] {
                "_id"
            } : projection, 1);
        	return result;
        }
        if (uriIndex < tableNames.length) {
            try {
            	switch (uriIndex) {
				case 4:// UserIds表
					// With neither selection nor arguments the link table is read directly;
					// otherwise selectionArgs[0] picks the table to join through getJoinTables,
					// e.g. {"1"} joins user on user_id.
					if ((selection == null) && (selectionArgs == null)) {
                		result = db.query(tableNames[uriIndex], projection, selection,
                				selectionArgs, null, null, sortOrder);
                	} else {
                		// The same selectionArgs array is also bound to the raw SQL, so the
                		// selection must hold one ? per element. When no join table matches, the
                		// SQL is null, rawQuery throws, the catch logs it and the method returns
                		// null.
                		String sql = this.buildJoinQuery(
                				tableNames[uriIndex], projection, selection, selectionArgs,
                				sortOrder);
                		Log.d("DataProvider", "Query: [" + sql + "]" + selectionArgs);
                		result = db.rawQuery(sql, selectionArgs);
                	}
					break;
				default:
					result = db.query(tableNames[uriIndex], projection, selection,
                			selectionArgs, null, null, sortOrder);
					break;
				}
            } catch (Exception e) {
                // Any failure only logs and leaves result null, so callers can get a null cursor
                // even for a known URI.
                Log.e("DataProvider", "select from " + tableNames[uriIndex] + " where " + selection + " " + selectionArgs
                        + " failed: ", e);
            }
        } else {
            uriIndex -= tableNames.length;
            String table = tableNames[uriIndex];
            // The id is appended as literal text to any caller selection, e.g. selection "type=?"
            // on topic/9 becomes "type=? AND _id = 9", while selectionArgs are passed through
            // unchanged.
            selection = TextUtils.isEmpty(selection) ? "_id = "
                    + uri.getLastPathSegment() : selection + " AND _id = "
                    + uri.getLastPathSegment();
            try {
                result = db.query(table, projection, selection, selectionArgs,
                		null, null, sortOrder);
            } catch (Exception e) {
                // A failed single-row read is logged at debug level and returns null like the
                // table branch.
                Log.d("DataProvider", "update " + table + " where " + selection + " " + selectionArgs
                        + " failed: " + e);
            }
        }
        if (result != null) {
            // Registers the cursor on the exact request URI, so a later notifyChange for it tells
            // the cursor's observers to reload.
            result.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
    	
        // Only whole-table codes are accepted; inserting through a row URI or an unknown URI
        // returns null without opening the database.
        int uriIndex = validateUri(uri);
        if (uriIndex >= tableNames.length || uriIndex < 0) {
        	return null;
        }

        // Callers can ask for an upsert by adding update_on_insert_failure and
        // update_on_insert_failure_key, whose value names the column holding the row's identity.
        // Both control keys are removed before the insert so they never reach the table; e.g.
        // {update_on_insert_failure: true, update_on_insert_failure_key: "user_id", user_id: "42"}
        // later updates WHERE user_id=? with "42".
        boolean UpdateOnFailure = false;
        String primaryKey = null;
        String primaryValue = null;
    	if (initialValues.containsKey("update_on_insert_failure")) {
    		UpdateOnFailure = initialValues.getAsBoolean("update_on_insert_failure");
    		initialValues.remove("update_on_insert_failure");
    		primaryKey = initialValues.getAsString("update_on_insert_failure_key");
        	primaryValue = initialValues.getAsString(primaryKey);
        	initialValues.remove("update_on_insert_failure_key");
    	}
    	
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri result = null;
        if (db == null)
            return null;
        try {
            ContentResolver resolver = getContext().getContentResolver();
            switch (uriIndex) {
			case 5://User表
			case 7://消息表
				// SQLiteDatabase.insert reports a conflict by returning -1 rather than throwing,
				// so a rejected row leaves through the break below and reaches the
				// update-on-failure step, not the catch. On success this branch notifies the
				// table's URI from contentUris and returns the new row URI.
				long rowId = db.insert(tableNames[uriIndex], "_id", initialValues);
				if (rowId > 0) {
					resolver.notifyChange(contentUris[uriIndex], null);
					return uri.buildUpon().appendPath(String.valueOf(rowId)).build();
				}
				break;
			case 8://系统消息
				boolean insert = false;
				String userId = initialValues.getAsString("userId");
				// message_notify keeps one row per user with system_type 1. An incoming type-1 row
				// overwrites it, and a new row is inserted only when nothing matched. This
				// branch leaves result null, so the caller gets null even on success.
				int rowNum = "1".equals(initialValues.getAsString("system_type")) ? db.update(tableNames[uriIndex], initialValues, "system_type =? AND userId =?",
	            		new String[]{String.valueOf(1), userId}) : 0;
				
				// When the flag is set, the update step after the switch also runs here after a
				// successful write, because this branch never returns early.
				if (rowNum > 0) {
					insert = true;
				} else {
					rowId = db.insert(tableNames[uriIndex], "_id", initialValues);
					if (0 < rowId) {
						insert = true;
					}
				}
				if (insert) {
					resolver.notifyChange(uri, null);
				}
				break;
			default:
				// Other tables return the row URI without sending any change notification.
				rowId = db.insert(tableNames[uriIndex], "_id", initialValues);
	            if (rowId > 0) {
	                result = uri.buildUpon().appendPath(String.valueOf(rowId)).build();
	                return result;
	            }
	            break;
			}
            
        } catch (Exception e) {// 插入失败的话，有可能是如下原因，表中id（或者其他高频字段）重复，此时需要转换为update操作
        	// Failures are logged only when no upsert was requested, since the update below may
        	// still succeed.
        	if (!UpdateOnFailure) {
        		Log.e("DataProvider", "insert into " + tableNames[uriIndex] + " failed: " + e);
        	}
        }
        
        // The fallback runs only when both the key column name and its value are non-empty. It
        // matches rows on that column; on success it notifies the table URI and returns the
        // request URI with the key value appended, e.g. .../user/42, so the last segment is that
        // value rather than the row's _id.
        if (UpdateOnFailure && !TextUtils.isEmpty(primaryKey) && !TextUtils.isEmpty(primaryValue)) {
        	try {
	        	String where = primaryKey + "=?";
	        	String[] params = new String[]{primaryValue};
	        	int rowNum = db.update(tableNames[uriIndex], initialValues, where, params);
	        	if (rowNum > 0) {
	        		getContext().getContentResolver().notifyChange(contentUris[uriIndex], null);
	        		result = uri.buildUpon().appendPath(primaryValue).build();
	        	} else {
	        		result = null;
	        	}
        	} catch (Exception e) {
        		Log.e("DataProvider", "update " + tableNames[uriIndex] + " failed: " + e);
        	}
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unknown URIs return 0 before the database is opened; row URIs delete by _id.
        int uriIndex = validateUri(uri);
        if (uriIndex < 0)
            return 0;

        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return 0;
        try {
            if (uriIndex < tableNames.length) {
                // Whole-table deletes notify the request URI when rows were removed; the row
                // branch below sends no notification.
                int deleted = db.delete(tableNames[uriIndex], selection, selectionArgs);
                if (deleted > 0) {
                	ContentResolver resolver = getContext().getContentResolver();
                    resolver.notifyChange(uri, null);
                }
                result = deleted;
            } else {
                uriIndex -= tableNames.length;
                selection = TextUtils.isEmpty(selection) ? "_id = "
                        + uri.getLastPathSegment() : selection + " AND _id = "
                        + uri.getLastPathSegment();
                result = db.delete(tableNames[uriIndex], selection, selectionArgs);
            }
        } catch (Exception e) {
            // uriIndex has already been reduced in the row branch, so the log names the right
            // table in both branches.
            Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " where " + selection + " " + selectionArgs
                    + " failed: " + e);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriIndex = validateUri(uri);
        if (uriIndex < 0)
            return 0;

        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return 0;
        try {
            if (uriIndex < tableNames.length) {
                int updated = db.update(tableNames[uriIndex], values, selection, selectionArgs);
                if (updated > 0) {
                    ContentResolver cr = getContext().getContentResolver();
                    cr.notifyChange(uri, null);
					// The user_ids URI is notified as well, because user_ids queries join user
					// columns through buildJoinQuery and would otherwise show stale values.
					if (uriIndex == 5) {//User表
						cr.notifyChange(contentUris[4], null);
					}
                }
                result = updated;
            } else {
                uriIndex -= tableNames.length;
                selection = TextUtils.isEmpty(selection) ? "_id = "
                        + uri.getLastPathSegment() : selection + " AND _id = "
                        + uri.getLastPathSegment();
                // Single-row updates send no change notification.
                result = db.update(tableNames[uriIndex], values, selection, selectionArgs);
            }
        } catch (Exception e) {
            Log.d("DataProvider", "update " + tableNames[uriIndex] + " where " + selection + " " + selectionArgs
                    + " failed: " + e);
        }
        return result;
    }
    
    @Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
    	
    	// An empty batch returns 0 before the URI is even checked.
    	if (values.length <= 0) {
    		return 0;
    	}
    	
    	int count = 0;
    	
    	int uriIndex = validateUri(uri);
        // Row URIs and unknown URIs skip every branch and return 0.
        if (uriIndex < tableNames.length && uriIndex >= 0) {
        	
    		ContentResolver resolver = getContext().getContentResolver();
    		SQLiteDatabase db;
			switch (uriIndex) {
			case 0:// 自测表
			case 6:// 反馈表
			case 13:// 申请表
				db = dbHelper.getWritableDatabase();
				try {
	    			// Paging rule used by the branches that check first_page: the caller marks the
	    			// first page by putting first_page into values[0], which is removed before the
	    			// old rows in that page's scope are deleted, so later pages just append. Here
	    			// the scope is the whole table.
	    			if (values[0].containsKey("first_page")) {
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], null, null);
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				// ContentProvider's default bulkInsert calls insert once per element and returns
				// the array length whatever each insert returned, so count equals the batch size
				// and the notification fires for every non-empty batch. The delete and the inserts
				// share no transaction, so each insert commits on its own.
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 1:// 视频列表
				db = dbHelper.getWritableDatabase();
				try {
	    			if (values[0].containsKey("first_page")) {
	    				// The scope is the rows whose type equals values[0]'s type, e.g. a first
	    				// page of type 2 clears only type 2 rows. A missing type makes the null
	    				// bind argument throw; the delete is then logged and skipped, and the
	    				// inserts still run.
	    				String type = values[0].getAsString("type");
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "type=? ", new String[]{type});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 2:// 论坛列表
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				// Same paging scope as the video list: the rows of values[0]'s type.
	    				String type = values[0].getAsString("type");
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "type=? ", new String[]{type});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 3:// 回复列表
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				String type = values[0].getAsString("type");
	    				// The scope is narrower here: only rows matching both the type and
	    				// video_id of values[0] are cleared.
	    				String videoId = values[0].getAsString("video_id");
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "type=? AND video_id=? ", new String[]{type, videoId});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 4: {// UserIds表
				db = dbHelper.getWritableDatabase();
				int cntTemp = 0;
				// list_type and category_type are read from values[0] only and applied to every
				// link row in the batch.
				String listType = values[0].getAsString("list_type");
				String categoryType = values[0].getAsString("category_type");
				String userId;
				// A signed-out user is stored as "0", the same value buildJoinQuery filters on, so
				// link rows written while signed out are read back while signed out.
				if (UserManager.getUserId() == null) {
		        	userId = "0";
		        }else {
		        	userId = UserManager.getUserId();
		        }
				try {
					// The first-page delete, the user upserts and the link writes share this
					// transaction; if a step throws, the catch skips setTransactionSuccessful and
					// endTransaction rolls back whatever has not already been committed.
					db.beginTransaction();
					values[0].remove("list_type");
					values[0].remove("category_type");
					if (values[0].containsKey("first_page")) {
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "list_type=? AND category_type=? AND user_id=? ", new String[]{listType, categoryType, userId});
	    			}
					
    				// 处理空数据
	        		if (values.length == 1 && values[0].size() == 0) {
	        			count = 1;
	        			cntTemp = 1;
	        		} else {
						for (ContentValues cv : values) {
							
							// Each element carries the user columns plus list_ids; list_ids is
							// taken out so the remaining values can be written to the user table
							// first.
							String listIds = cv.getAsString("list_ids");
							cv.remove("list_ids");
							if (insertOrUpdateUser(db, cv, listType)) {
								cntTemp ++;
							}
							
							// The caller's ContentValues object is cleared and refilled in place,
							// so after the call every element holds link-row columns instead of
							// user columns.
							cv.clear();
							cv.put("list_ids", listIds);
							cv.put("user_id", userId);
							cv.put("list_type", listType);
							cv.put("category_type", categoryType);
							
							// Update first and insert only when nothing matched, so a repeated
							// list_ids for the same user, list and category keeps one row; e.g.
							// sending list_ids 7 twice for list 1, category 2 leaves one row and
							// still counts 2.
							int rowNum = db.update(tableNames[uriIndex], cv, "list_type =? AND category_type =? AND list_ids =? AND user_id =? ",  
				            		new String[]{listType, categoryType, listIds, userId});
							if (rowNum <= 0) {
								long rowId = db.insert(tableNames[uriIndex], "_id", cv);
						        if (rowId > 0) {
						        	count ++;
						        }
							} else {
								count ++;
							}
							// When another thread is waiting, this commits the work done so far
							// and starts a new transaction, so a later exception rolls back only
							// the writes made after the last yield.
							db.yieldIfContendedSafely();
					    }
	        		}
					db.setTransactionSuccessful();
				} catch (Exception e) {
		        	Log.d("DataProvider", "bulkInsert " + tableNames[uriIndex] + " failed: ", e);
		        } finally {
			        db.endTransaction();
			    }
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				// Observers of the joined table, e.g. user for list type 1, are told only when at
				// least one user row was written.
				if (cntTemp > 0 && getNotifyUri(listType) != null) {
					resolver.notifyChange(getNotifyUri(listType), null);
				}
				break; }
			case 5:// USer表
				db = dbHelper.getWritableDatabase();
				try {
					db.beginTransaction();
					
					for (ContentValues cv : values) {
						
						String userId = cv.getAsString("user_id");
						if (!TextUtils.isEmpty(userId)) {
							// Upserts keyed on user_id: rows without a user_id are skipped and not
							// counted, so an all-empty batch sends no notification.
							int rowNum = db.update(tableNames[uriIndex], cv, "user_id =? ",  
				            		new String[]{userId});
							if (rowNum <= 0) {
								long rowId = db.insert(tableNames[uriIndex], "_id", cv);
						        if (rowId > 0) {
						        	count ++;
						        }
							} else {
								count ++;
							}
						}
						
						// Same yield behaviour as the user_ids branch: earlier rows may already be
						// committed if a later one throws.
						db.yieldIfContendedSafely();
				    }
					db.setTransactionSuccessful();
				} catch (Exception e) {
		        	Log.e("DataProvider", "bulkInsert " + tableNames[uriIndex] + " failed: ", e);
		        } finally {
			        db.endTransaction();
			    }
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 9:// 问卷列表
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				String testType = values[0].getAsString("test_type");
	    				values[0].remove("first_page");
	    				// The scope is the rows sharing values[0]'s test_type.
	    				db.delete(tableNames[uriIndex], "test_type=? ", new String[]{testType});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 10:// banner表
				if (values == null) {
					break;
				}
				try {
		        	// Banner rows are replaced for the place of values[0] on every batch, with no
		        	// first_page marker; e.g. a batch for place 3 first deletes all place 3
		        	// banners.
		        	db = dbHelper.getWritableDatabase();
		        	String place = values[0].getAsString("place");
					db.delete(tableNames[uriIndex], "place=?", new String[]{place});
		        } catch (Exception e) {
		        	Log.d("DataProvider", "delete from " + tableNames[uriIndex] + " failed: " ,e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 11:// 话题列表
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				String type = values[0].getAsString("type");
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "type=? ", new String[]{type});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 12:// 问题详情
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				String type = values[0].getAsString("type");
	    				String user_id = values[0].getAsString("user_id");
	    				values[0].remove("first_page");
	    				// With a user_id, only that user's rows of the type are cleared; without
	    				// one, every row of the type is cleared.
	    				if (!TextUtils.isEmpty(user_id)) {
	    					db.delete(tableNames[uriIndex], "type=? AND user_id=? ", new String[]{type,user_id});
						}else {
							db.delete(tableNames[uriIndex], "type=? ", new String[]{type});
						}
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 14:
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				// The scope is the rows sharing values[0]'s type.
	    				final String type = values[0].getAsString("type");
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "type=? ", new String[]{type});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 15:
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				// Same type scope as the sign_shop_item branch.
	    				final String type = values[0].getAsString("type");
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "type=? ", new String[]{type});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 16://测试报告list
				db = dbHelper.getWritableDatabase();
				try {
					// The first page clears the whole report list.
					if (values[0].containsKey("first_page")) {
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], null, null);
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 18:// 主题列表
				db = dbHelper.getWritableDatabase();
				try {
					// The first page clears the whole theme list.
					if (values[0].containsKey("first_page")) {
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], null, null);
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 19://说说列表
				db = dbHelper.getWritableDatabase();
				try {
					// The first page clears the whole say_say list.
					if (values[0].containsKey("first_page")) {
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], null, null);
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 20://排行榜
				db = dbHelper.getWritableDatabase();
				try {
					// The first page clears the whole rank list.
					if (values[0].containsKey("first_page")) {
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], null, null);
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			case 21://会员任务
				db = dbHelper.getWritableDatabase();
				try {
					if (values[0].containsKey("first_page")) {
	    				// The first page clears only the missions sharing values[0]'s type.
	    				final String type = values[0].getAsString("type");
	    				values[0].remove("first_page");
	    				db.delete(tableNames[uriIndex], "type=? ", new String[]{type});
	    			}
				} catch (Exception e) {
		        	Log.e("DataProvider", "delete from " + tableNames[uriIndex] + " failed: ", e);
		        }
				count = super.bulkInsert(uri, values);
				if (count > 0) {
				    resolver.notifyChange(uri, null);
				}
				break;
			default:
				try {
	    			// Tables with no branch here (message, message_notify and local_exception) go
	    			// straight to per-row insert, where message and message_notify notify per row
	    			// and local_exception sends nothing; no batch notification is sent.
	    			count = super.bulkInsert(uri, values);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
				break;
			}
    		
        }
    	return count;
	}
	
	// 按list_type把用户数据插入或更新到user表
	private boolean insertOrUpdateUser(SQLiteDatabase db, ContentValues cv, String listType) {
		// Only list type 1 writes to the user table; any other number returns true without
		// writing, and a null or non-numeric list type makes parseInt throw, which returns false.
		boolean success = true;
		try {
			switch (Integer.parseInt(listType)) {
			case 1:
			
				String userId = cv.getAsString("user_id");
				try {// 尝试插入
					// insertOrThrow throws on a constraint conflict, unlike insert, so the catch
					// below is the existing-user path and updates the row by user_id instead.
					if (0 >= db.insertOrThrow("user", "_id", cv)) {
						success = false;
					}
				} catch (Exception e) {
					// 插入失败，尝试更新
					if (db.update("user", cv, "user_id=?", new String[]{userId}) <= 0) {
						success = false;
					}
				}
				
				break;

			default:
				break;
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	
	// 为UserIds表构造联表查询
	private String buildJoinQuery(String mainTableName,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The join needs exactly a table name and a join column; without them the method returns
        // null.
        String[] joinTable = this.getJoinTables(selectionArgs);
        if (joinTable == null || joinTable.length != 2) {
            return null;
        }
        StringBuilder result;
        // With a projection, its column names are ignored except for the LEFT_JOIN marker, and
        // only B_ID and B_LIST_IDS are selected. E.g. projection {"LEFT_JOIN"}, args {"1"} and
        // selection "B.list_type=?" give "SELECT  B._ID AS B_ID, B.list_ids AS B_LIST_IDS FROM
        // user_ids AS B LEFT JOIN user AS A ON B.user_id=A.user_id WHERE (B.list_type=?)".
        if (projection != null && projection.length != 0) {
            result = new StringBuilder();
            result.append("SELECT ");
            boolean hasLeftJoin = false;
            for (String str : projection) {
            	if (!hasLeftJoin && str.equals("LEFT_JOIN")) {
            		hasLeftJoin = true;
            	}
            }
            // “B_”前缀用于区分其他join表，对应数据库字段格式为“B.xxxx”
            result.append(" B._ID AS B_ID, B.list_ids");
            result.append(" AS B_LIST_IDS FROM ");
            result.append(mainTableName);
            // Both join forms in this branch match B and A on the join column itself, unlike the
            // branch without a projection, which matches B.list_ids. This branch also adds no user
            // filter.
            if (hasLeftJoin) {
            	result.append(" AS B LEFT JOIN ");
                result.append(joinTable[0]);
                result.append(" AS A ON B.");
                result.append(joinTable[1]);
                result.append('=');
                result.append("A.");
                result.append(joinTable[1]);
                
                if (!TextUtils.isEmpty(selection)) {
    	            result.append(" WHERE (");
    	            result.append(selection);
    	            result.append(')');
    	        }
            } else {
            	result.append(" AS B, ");
                result.append(joinTable[0]);
                result.append(" AS A");
                result.append(" WHERE B.");
                result.append(joinTable[1]);
                result.append('=');
                result.append("A.");
                result.append(joinTable[1]);

                if (!TextUtils.isEmpty(selection)) {
    	            result.append(" AND (");
    	            result.append(selection);
    	            result.append(')');
    	        }
            }
            
            // fix sort order (LIMIT)
            if (!TextUtils.isEmpty(sortOrder)) {
                // A sort order that starts with "limit" or "," is treated as a tail for a default
                // key, e.g. "limit 20" becomes "ORDER BY B._ID ASC limit 20"; anything else is
                // used as the whole ORDER BY clause.
                if (sortOrder.startsWith("limit") || sortOrder.startsWith(",")) {
                	result.append(" ORDER BY B._ID ASC ");
                	result.append(sortOrder);
                } else {
                	result.append(" ORDER BY " + sortOrder);
                }
            }
        } else {
            // Without a projection, all columns of the joined table are returned for link rows of
            // the current user. E.g. user id 7 gives "SELECT A.*,  B._ID AS B_ID FROM user AS A,
            // user_ids AS B WHERE B.list_ids=A.user_id AND B.user_id=7 ORDER BY B._ID ASC".
            result = new StringBuilder();
            result.append("SELECT A.*");
            result.append(",  ");
            // “B_”前缀用于区分其他join表，对应数据库字段格式为“B.xxxx”
            result.append("B._ID AS B_ID");

            result.append(" FROM ");
            result.append(joinTable[0]);
            result.append(" AS A");
            result.append(", ");
            result.append(mainTableName);

            result.append(" AS B WHERE B.list_ids=A.");
            result.append(joinTable[1]);
            result.append(" AND B.");
            result.append("user_id");
            result.append('=');
            // The user id is written into the SQL as unquoted literal text, with the same "0"
            // fallback as bulkInsert.
            if (UserManager.getUserId() == null) {
            	result.append("0");
            }else {
            	result.append(UserManager.getUserId());
            }
            
            if (!TextUtils.isEmpty(selection)) {
	            result.append(" AND (");
	            result.append(selection);
	            result.append(')');
	        }

            // fix sort order (LIMIT)
            if (TextUtils.isEmpty(sortOrder)) {
            	// The default keeps rows in ascending link-row id order.
            	sortOrder = "B._ID ASC";
            }
        	
            result.append(" ORDER BY ");
            result.append(sortOrder);
        }
        return result.toString();
    }
	
	private String[] getJoinTables(String[] selectionArgs) {
		String[] result = null;
		try {
			// A null or empty array, a non-numeric first argument or an unknown number all give
			// null, since every exception is swallowed here; only "1" maps to user joined on
			// user_id.
			switch (Integer.parseInt(selectionArgs[0])) {
			case 1:
			result = new String[] {
					"user",
					"user_id"
            };
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	// 获取对应需要notify的uri
	private Uri getNotifyUri(String listType) {
		try {
			// Must stay in step with getJoinTables: the table joined for a list type is the one
			// notified when that list's users change, and a parse failure gives null, so
			// bulkInsert skips that notification.
			switch (Integer.parseInt(listType)) {
			case 1:
				return BeautifulContract.UserTable.CONTENT_URI;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    private int validateUri(Uri uri) {
        try {
            int index = uriMatcher.match(uri);
            // Accepts codes 0 to 43, twice the table count minus one, which is exactly the
            // registered range; anything else is logged and reported as -1, which every caller
            // treats as an unknown URI.
            if (index >= 0 && index < tableNames.length * 2) {
                return index;
            } else {
                Log.w("DataProvider", "Unknown URI: " + uri);
            }
        } catch (Throwable t) {
            Log.w("DataProvider", "validateUrl failed", t);
        }
        return -1;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Used only by resetDatabase to reset preference values alongside the tables.
         */
        private Context appContext;

        // 数据库版本号，每次修改字段都需要修改版本号
        private static final int RAW_DATABASE_VERSION = 12;
        private static final String RAW_DATABASE_NAME = "tdd_beautiful.db";

        public DatabaseHelper(Context context) {
            // Raising RAW_DATABASE_VERSION makes the next open call onUpgrade, which drops and
            // recreates every table except the two message tables.
            super(context, RAW_DATABASE_NAME, null, RAW_DATABASE_VERSION);
            appContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (TaskExecutor.tracingEnabled) {
                TraceLog.info("DataProvider", "Creating database ...");
            }
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (TaskExecutor.tracingEnabled) {
                TraceLog.info("DataProvider", "Upgrading database from version " + oldVersion + " to " + newVersion
                        + " ...");
            }
            // SQLiteOpenHelper calls onUpgrade only when the stored version is below the one given
            // to the constructor, so this test holds on every upgrade: there are no step-by-step
            // migrations, and the data is rebuilt.
            if (oldVersion < RAW_DATABASE_VERSION) {
                resetDatabase(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	//如果版本降级，重建数据库
        	resetDatabase(db);
        }

        /**
         * message and message_notify survive a reset with their old columns, so a column change to
         * them is not applied by raising the version. createTables still runs their creators over
         * the kept tables, so those creators must not fail when the table already exists.
         */
        public void resetDatabase(SQLiteDatabase db) {
            //  丢弃所有以便重新创建
        	for (String tableName : tableNames) {
        		//消息的表不丢
        		if (TextUtils.equals("message", tableName) ||
        				TextUtils.equals("message_notify", tableName)) {
        			continue;
        		}
        		//杀表try一下更安全一些
        		try {
        			// No IF EXISTS is used, so a missing table throws; the per-table catch lets
        			// the remaining drops go on.
        			db.execSQL("DROP TABLE " + tableName);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			}
            // These preference resets run on every upgrade or downgrade, before the tables are
            // recreated; the banner value is set to "0" rather than removed.
            SharedPrefs.clearRequestTime(appContext);
            SharedPrefs.putStringValue(appContext, "prefs_main_banner_image_update_time", "0");
            createTables(db);
        }

        /**
         * Called from onCreate for a new file and from resetDatabase. Each table in tableNames has
         * a creator here, so a new table needs a line here as well as in both arrays and the
         * matcher.
         */
        private void createTables(SQLiteDatabase db) {
            BeautifulContract.TestTable.createTable(db);
            BeautifulContract.VideoListTable.createTable(db);
            BeautifulContract.ForumListTable.createTable(db);
            BeautifulContract.ReplyTable.createTable(db);
            BeautifulContract.UserIdsTable.createTable(db);
            BeautifulContract.UserTable.createTable(db);
            BeautifulContract.FeedbackTable.createTable(db);
            BeautifulContract.MessageTable.createTable(db);
            BeautifulContract.MessageNotifyTable.createTable(db);
            BeautifulContract.QuestionTable.createTable(db);
            BeautifulContract.BannerTable.createTable(db);
            BeautifulContract.TopicTable.createTable(db);
            BeautifulContract.ProblemTable.createTable(db);
            BeautifulContract.ApplyTable.createTable(db);
            BeautifulContract.SignShopItemTable.createTable(db);
            BeautifulContract.ComplaintListTable.createTable(db);
            BeautifulContract.TestReportListTable.createTable(db);
            BeautifulContract.LocalExceptionTable.createTable(db);
            BeautifulContract.ThemeListTable.createTable(db);
            BeautifulContract.SaySayTable.createTable(db);
            BeautifulContract.RankTable.createTable(db);
            BeautifulContract.MissionTable.createTable(db);
        }
    }

}
