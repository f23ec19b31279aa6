/*
 * Reports download progress and, by name and path, completion or failure.
 */
package com.valrara.beautiful.listener;

public interface DownloadListener {

	void onProgress(Integer value);

	void onComplete(String fileName, String path);

	void onFailure(String fileName, String path);

}
