/*
 * Declares logging calls grouped by level. Each takes a context string and either a message or,
 * for the verbose, debug, info and warn levels only, a list of format arguments. No behaviour is
 * defined here: implementations decide the output and any filtering.
 */
package com.valrara.beautiful.widget;

public interface Logger {
	void logVerbose(String context, String message);

	/**
	 * The Format variants take only arguments after the context. How those are turned into text is
	 * left to the implementation.
	 */
	void logVerboseFormat(String context, Object... args);

	void logDebug(String context, String message);

	void logDebugFormat(String context, Object... args);

	void logInfo(String context, String message);

	void logInfoFormat(String context, Object... args);

	void logWarn(String context, String message);

	void logWarnFormat(String context, Object... args);

	void logError(String context, String message);

	void logFatal(String context, String message);

	void logCritical(String context, String message);

	void logAlert(String context, String message);

	void logEmergency(String context, String message);
	
	void logTrace(String context, String message);
	
	void logDetail(String context, String message);
	
	void logFine(String context, String message);
	
	void logFinest(String context, String message);
	
	void logNotice(String context, String message);
}
