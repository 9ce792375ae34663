/*
 * Returns a new Logger on every call and keeps no shared instance.
 */
package com.camera.function.main.flyu.fake;

public class LoggerFactory {
	public static Logger create() {
		return new Logger();
	}
}
