/*
 * Defines the SQLite schema and matching content URIs for one content provider. Each nested table
 * class pairs a CONTENT_URI under BASE_URI with a static createTable that runs CREATE TABLE IF NOT
 * EXISTS on the database it is given. The only shared state is the authority and BASE_URI, so the
 * table classes do not depend on one another and may be created in any order. Index and trigger
 * creation swallow their exceptions, so calling a createTable again on an existing database leaves
 * it unchanged rather than failing.
 */
package com.valrara.beautiful.provider;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Only static members are declared here, so the class is used purely as a namespace for table
 * constants and schema helpers.
 */
public final class BeautifulContract {

    /** Content authority for this provider. */
    private static final String AUTHORITY = "com.valrara.beautiful";

    /** Base {@link Uri} for this provider. */
    public static final Uri BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +"://" + AUTHORITY);

    /**
     * Through BaseColumns, every table class here inherits _ID ("_id"), and each schema declares
     * "_id INTEGER PRIMARY KEY" to match it.
     */
    public static final class UserTable implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "user");

        /**
         * Safe to call on every open because of IF NOT EXISTS, but it never alters an existing
         * table, so added columns will not reach databases created earlier.
         */
        public static final void createTable(SQLiteDatabase db) {
            // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserting without _id
            // assigns the next id automatically. Here times and birthday are INTEGER with default
            // 0, unlike most other tables, which store created_at as TEXT.
            db.execSQL("CREATE TABLE if NOT EXISTS user (_id INTEGER PRIMARY KEY, user_id TEXT, nick_name TEXT, phone TEXT, age INTEGER DEFAULT 0, head_icon TEXT, sex INTEGER DEFAULT 0, create_time INTEGER DEFAULT 0, birthday INTEGER DEFAULT 0, token TEXT, im_token TEXT )");
            try {
                // The statement has no IF NOT EXISTS, so on a second call it throws and the catch
                // absorbs it. The catch also hides a failure caused by existing duplicate user_id
                // rows. Once the index exists, inserting a repeated non-null user_id fails; SQLite
                // allows several NULLs.
                db.execSQL("CREATE UNIQUE INDEX User_id ON user (user_id)");
            }catch (Exception e) {
                // index may already exist
            }
        }
    }

    public static final class BannerTable implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "banner");

        public static final void createTable(SQLiteDatabase db) {
            // banner_id defaults to 0, so with the unique index below, two inserts that omit
            // banner_id both get 0 and the second one violates the index.
            db.execSQL("CREATE TABLE if NOT EXISTS banner (_id INTEGER PRIMARY KEY, banner_id INTEGER DEFAULT 0, topic_id INTEGER DEFAULT 0, place TEXT, title TEXT, url TEXT, image TEXT, type INTEGER DEFAULT 0, data TEXT, sign_url TEXT, other TEXT )");
            try {
                // Same pattern as the user index: the index is created once and every later call's
                // exception is swallowed.
                db.execSQL("CREATE UNIQUE INDEX Banner_id ON banner (banner_id)");
            }catch (Exception e) {
                // index may already exist
            }
        }
    }

    public static final class MessageTable implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "message");

        public static final void createTable(SQLiteDatabase db) {
            // The table has both _id (local row key) and id (the value the trigger below matches
            // rows on). "new" is a column name here, so raw SQL must use it exactly as written.
            db.execSQL("CREATE TABLE if NOT EXISTS message (_id INTEGER PRIMARY KEY, id INTEGER DEFAULT 0, type INTEGER DEFAULT 0, update_time INTEGER DEFAULT 0, new INTEGER DEFAULT 0, data TEXT, nickname TEXT, head_icon TEXT, userId TEXT, user_sex INTEGER DEFAULT 0, content TEXT)");
            try {
                // After any UPDATE that names column new, every row sharing the updated row's id
                // whose new is still above 0 gets new = OLD.new + 1. Example: id 5 has new = 2,
                // and a caller sets it to 7; the trigger rewrites it to 3. Setting it to 0 keeps
                // that row at 0, because 0 fails new > 0. SQLite's recursive triggers are off by
                // default, so the trigger's own UPDATE does not fire it again.
                String sql = "CREATE TRIGGER update_message_number AFTER UPDATE OF new ON message FOR EACH ROW BEGIN UPDATE message SET new = (OLD.new+1) WHERE new > 0 AND OLD.id = id ;  END ";
                // The trigger statement also has no IF NOT EXISTS, so repeat runs throw and are
                // caught below.
                db.execSQL(sql);
            }catch (Exception e) {
                // trigger may already exist
            }
        }

    }

    public static final class MessageNotifyTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "message_notify");

        public static final void createTable(SQLiteDatabase db) {
            // There is no index or trigger here, so is_new stays whatever callers write, starting
            // at 0.
            db.execSQL("CREATE TABLE if NOT EXISTS message_notify (_id INTEGER PRIMARY KEY, message_id INTEGER DEFAULT 0, system_type INTEGER DEFAULT 0, update_time INTEGER DEFAULT 0, text_content TEXT, image_content TEXT, type_id TEXT, userId TEXT, is_new INTEGER DEFAULT 0, content TEXT, link TEXT, data TEXT )");
        }
    }

    public static final class ThemeListTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "theme_list");

        public static final void createTable(SQLiteDatabase db) {
            // theme_id and type are INTEGER, while number and created_at are TEXT, so ordering by
            // number compares strings ("10" sorts before "9").
            db.execSQL("CREATE TABLE if NOT EXISTS theme_list (_id INTEGER PRIMARY KEY, theme_id INTEGER DEFAULT 0, type INTEGER DEFAULT 0, theme_name TEXT, theme_image TEXT, number TEXT, created_at TEXT)");
        }
    }

    public static final class QuestionTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "question");

        public static final void createTable(SQLiteDatabase db) {
            // Answers are flattened into four fixed id/content column pairs, so a question can
            // hold at most four answers; unused slots stay NULL.
            db.execSQL("CREATE TABLE if NOT EXISTS question (_id INTEGER PRIMARY KEY, question_id INTEGER DEFAULT 0, title TEXT, required TEXT, answer_type TEXT, answer_id1 TEXT, answer_id2 TEXT, answer_id3 TEXT, answer_id4 TEXT, answer_content1 TEXT, answer_content2 TEXT, answer_content3 TEXT, answer_content4 TEXT, test_type TEXT, created_at TEXT)");
        }
    }

    public static final class RankTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "rank");

        public static final void createTable(SQLiteDatabase db) {
            // Every id column here is TEXT, so joins or comparisons with INTEGER ids in other
            // tables (for example, theme_list.theme_id) rely on SQLite type affinity conversion.
            db.execSQL("CREATE TABLE if NOT EXISTS rank (_id INTEGER PRIMARY KEY, rank_id TEXT, group_id TEXT, theme_id TEXT, user_id TEXT, title TEXT, description TEXT, image TEXT, type TEXT, web_url TEXT, created_at TEXT)");
        }
    }

    public static final class ForumListTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "forum_list");

        public static final void createTable(SQLiteDatabase db) {
            // category_id defaults to 1, not 0 like the other integer columns, so rows inserted
            // without it fall into category 1.
            db.execSQL("CREATE TABLE if NOT EXISTS forum_list (_id INTEGER PRIMARY KEY, forum_id INTEGER DEFAULT 0, type INTEGER DEFAULT 0, title TEXT, web_url TEXT, url TEXT, view_number TEXT, like_number TEXT, category_id INTEGER DEFAULT 1, vote_num INTEGER DEFAULT 0, created_at TEXT)");
        }
    }

    public static final class FeedbackTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "feedback");

        public static final void createTable(SQLiteDatabase db) {
            // Unlike user.user_id (TEXT), user_id here is INTEGER with default 0.
            db.execSQL("CREATE TABLE if NOT EXISTS feedback (_id INTEGER PRIMARY KEY, feedback_id INTEGER DEFAULT 0, user_id INTEGER DEFAULT 0, problem TEXT, problem_img TEXT, answer TEXT, answer_img TEXT, status TEXT, reply_at TEXT, created_at TEXT)");
        }
    }

    public static final class ApplyTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "apply");

        public static final void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE if NOT EXISTS apply (_id INTEGER PRIMARY KEY, apply_id INTEGER DEFAULT 0, product_id INTEGER DEFAULT 0, user_id INTEGER DEFAULT 0, product_name TEXT, product_pic TEXT, product_url TEXT, apply_status TEXT, other TEXT, created_at TEXT)");
        }
    }

    public static final class TopicTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "topic");

        public static final void createTable(SQLiteDatabase db) {
            // Up to three images are stored in fixed columns image_url_1..3; vote_num and
            // category_id share forum_list's defaults (0 and 1).
            db.execSQL("CREATE TABLE if NOT EXISTS topic (_id INTEGER PRIMARY KEY, topic_id INTEGER DEFAULT 0, topic_type INTEGER DEFAULT 0, type INTEGER DEFAULT 0, category_id INTEGER DEFAULT 1, title TEXT, label TEXT, web_url TEXT, url TEXT, view_number TEXT, like_number TEXT, content TEXT, user_id TEXT, image_url_1 TEXT, image_url_2 TEXT, image_url_3 TEXT, vote_num INTEGER DEFAULT 0, created_at TEXT)");
        }
    }

    public static final class ProblemTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "problem");

        public static final void createTable(SQLiteDatabase db) {
            // Reply data (reply_content, reply_created_at) is stored in the same row as the
            // problem, so each row holds at most one reply.
            db.execSQL("CREATE TABLE if NOT EXISTS problem (_id INTEGER PRIMARY KEY, problem_id INTEGER DEFAULT 0, category_id INTEGER DEFAULT 1, title TEXT, type TEXT, web_url TEXT, url TEXT, view_number TEXT, user_header TEXT, reply_content TEXT, user_name TEXT, like_number TEXT, content TEXT, label TEXT, reply_created_at TEXT, user_id TEXT, image_url_1 TEXT, image_url_2 TEXT, image_url_3 TEXT, vote_num INTEGER DEFAULT 0, status INTEGER DEFAULT 0, created_at TEXT)");
        }
    }

    public static final class ReplyTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "reply");

        public static final void createTable(SQLiteDatabase db) {
            // floor is TEXT, so sorting replies by floor compares strings rather than numbers.
            db.execSQL("CREATE TABLE if NOT EXISTS reply (_id INTEGER PRIMARY KEY, reply_id TEXT, video_id TEXT, user_id TEXT, floor TEXT, user_name TEXT, header_url TEXT, reply_content TEXT, type INTEGER DEFAULT 0, created_at TEXT)");
        }
    }

    public static final class SaySayTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "say_say");

        public static final void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE if NOT EXISTS say_say (_id INTEGER PRIMARY KEY, say_say_id TEXT, user_id TEXT, title TEXT, image TEXT, type TEXT, web_url TEXT, view_number TEXT, like_number TEXT, user_name TEXT, header_url TEXT, created_at TEXT)");
        }
    }

    public static final class UserIdsTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "user_ids");

        public static final void createTable(SQLiteDatabase db) {
            // list_ids holds the whole id list in one TEXT column, so callers must encode and
            // decode it themselves; SQL cannot query single ids in it.
            db.execSQL("CREATE TABLE if NOT EXISTS user_ids (_id INTEGER PRIMARY KEY, list_type TEXT, user_id TEXT, category_type TEXT, list_ids TEXT )");
        }
    }

    public static final class LocalExceptionTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "local_exception");

        public static final void createTable(SQLiteDatabase db) {
            // One row per recorded exception with device details; stack_trace is stored whole as
            // TEXT.
            db.execSQL("CREATE TABLE if NOT EXISTS local_exception (_id INTEGER PRIMARY KEY, version TEXT, system_version TEXT, system_model TEXT, device_brand TEXT, user_id TEXT, stack_trace TEXT, list_ids TEXT )");
        }
    }

    public static final class ComplaintListTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "complaint_list");

        public static final void createTable(SQLiteDatabase db) {
            // Holds both like and dislike counts as TEXT alongside a like_state; vote_num and
            // category_id follow the forum_list defaults.
            db.execSQL("CREATE TABLE if NOT EXISTS complaint_list (_id INTEGER PRIMARY KEY, complain_id INTEGER DEFAULT 0, type INTEGER DEFAULT 0, title TEXT, like_number TEXT, dislike_number TEXT, like_state TEXT, image1 TEXT, image2 TEXT, user_id TEXT, user_name TEXT, user_header TEXT, category_id INTEGER DEFAULT 1, vote_num INTEGER DEFAULT 0, created_at TEXT)");
        }
    }

    public static final class SignShopItemTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "sign_shop_item");

        public static final void createTable(SQLiteDatabase db) {
            // Every column except _id is TEXT, including item_point, item_surplus and time, so
            // numeric comparisons need CAST.
            db.execSQL("CREATE TABLE if NOT EXISTS sign_shop_item (_id INTEGER PRIMARY KEY, item_id TEXT, sort TEXT, item_name TEXT, item_pic TEXT, item_surplus TEXT, item_number TEXT, time TEXT, type TEXT, description TEXT, user_id TEXT, item_point TEXT)");
        }
    }

    public static final class VideoListTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "video_list");

        public static final void createTable(SQLiteDatabase db) {
            // category_id is TEXT here, while forum_list, topic, problem and complaint_list use
            // INTEGER, so the same category value may be stored with different types.
            db.execSQL("CREATE TABLE if NOT EXISTS video_list (_id INTEGER PRIMARY KEY, video_id INTEGER DEFAULT 0, category_id TEXT, type INTEGER DEFAULT 0, original INTEGER DEFAULT 0, title TEXT, like_size TEXT, video_url TEXT, user_name TEXT, user_header TEXT, video_length TEXT, recommend TEXT, url TEXT, view_number TEXT, status TEXT, label TEXT, user_id TEXT, created_at TEXT)");
        }
    }

    public static final class TestReportListTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "test_report_list");

        public static final void createTable(SQLiteDatabase db) {
            // answer_list holds all answers in a single TEXT column, unlike question's four fixed
            // answer slots.
            db.execSQL("CREATE TABLE if NOT EXISTS test_report_list (_id INTEGER PRIMARY KEY, test_report_id INTEGER DEFAULT 0, type INTEGER DEFAULT 0, title TEXT, tip TEXT, required TEXT, answer_list TEXT, user_id TEXT)");
        }
    }

    public static final class TestTable implements BaseColumns{

        /**
         * The path segment is "Test" with a capital T. SQLite table names ignore case, but Uri
         * path matching does not, so matchers must use this exact case.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "Test");

        public static final void createTable(SQLiteDatabase db) {
            // Holds one stored result per test, keyed locally by _id.
            db.execSQL("CREATE TABLE if NOT EXISTS Test (_id INTEGER PRIMARY KEY, test_id INTEGER DEFAULT 0, title TEXT, result TEXT, url TEXT, test_type TEXT, created_at TEXT)");
        }
    }

    /**
     * 会员任务：活动任务（type "0"）和每日任务（type "1"）
     */
    public static final class MissionTable implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "mission");

        public static final void createTable(SQLiteDatabase db) {
            // create_time is TEXT here but INTEGER in user. Queries that filter on type must
            // compare against the string values, because the column is TEXT.
            db.execSQL("CREATE TABLE if NOT EXISTS mission (_id INTEGER PRIMARY KEY, mission_id TEXT, item_pic TEXT, image TEXT, activity_type TEXT, create_time TEXT, description TEXT, point TEXT, type TEXT)");
        }
    }

}
