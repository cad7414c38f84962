/*
 * Subclasses androidx FileProvider without changes, inheriting all its behaviour.
 */
package com.zalvorix.gamesdk;

import androidx.core.content.FileProvider;

public class GameSDKFileProvider extends FileProvider {

}
