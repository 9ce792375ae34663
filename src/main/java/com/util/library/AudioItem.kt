/*
 * Holds a title and a file path for one audio entry.
 */
package com.util.library

class AudioItem(val title: String, val path: String)
