/*
 * Turns an uncaught error into a text report, saves it to a file, records it in a local
 * content-provider table, then passes the stack trace to the inherited reportStackTrace. The
 * report starts with any key=value lines from extraInfo in insertion order, then an "[Exception]"
 * marker and the stack traces of the error and each of its causes. The file goes to the inherited
 * crashDir while external storage is mounted and to the app's internal files directory otherwise.
 */
package com.valrara.beautiful.common;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.support.libs.CrashReporter;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.provider.BeautifulContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandler extends CrashReporter {

    /**
     * 额外的信息
     */
    private final Map<String, String> extraInfo = new LinkedHashMap<String, String>();

    public CrashHandler(Context context, String reportsDir) {
        super(context, reportsDir);
    }

    @Override
    protected void handleException(Throwable error) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : extraInfo.entrySet())
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append("\n");

        sb.append("\n[Exception]\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        Throwable cause = error.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String stackTrace = sw.toString();
        sb.append(stackTrace);

        // The inherited dateFormat stamps the file name with the current time.
        String name = "crash-" + dateFormat.format(new Date()) + ".txt";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(crashDir);
            if (!folder.exists()) folder.mkdirs();
            writeCrashFile(sb, folder, name);
        } else {
            writeCrashFile(sb, context.getFilesDir(), name);
        }

        try {
            // The insert is wrapped on its own so a failure is printed and the final
            // reportStackTrace still runs; user_id is stored only when a token is present, while
            // list_ids joins the user id and the current millisecond count.
            ContentValues values  = new ContentValues(10);
            values.put("version", "2.1.2");
            values.put("system_version", Build.VERSION.RELEASE);
            values.put("system_model", Build.MODEL);
            values.put("device_brand", Build.BRAND);
            values.put("list_ids", UserManager.getUserId() + System.currentTimeMillis());
            if (!TextUtils.isEmpty(UserManager.getToken()))
                values.put("user_id", UserManager.getUserId());
            values.put("stack_trace", sb.toString());

            BeautifulApp.instance.getContentResolver().insert(BeautifulContract.LocalExceptionTable.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the stack trace is reported here, without the extraInfo lines.
        reportStackTrace(stackTrace);
    }

    /**
     * Writes the report in the platform default charset; every failure, such as a missing
     * directory, is swallowed so crash handling carries on, and the stream is closed in finally.
     */
    private void writeCrashFile(StringBuilder content, File rootDir, String name){
    	FileOutputStream fos = null;
    	try {
            File file = new File(rootDir, name);
            fos = new FileOutputStream(file);
            fos.write(content.toString().getBytes());
        } catch (Throwable t) {
        	
        } finally {
        	try {
        		if(fos != null){
        			fos.close();
        		}
        	} catch (Throwable e) {
			}
        }
    }
}
