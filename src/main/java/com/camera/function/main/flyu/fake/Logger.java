/*
 * An empty class with no fields or methods, handed out by LoggerFactory.
 */
package com.camera.function.main.flyu.fake;

public class Logger {
}
