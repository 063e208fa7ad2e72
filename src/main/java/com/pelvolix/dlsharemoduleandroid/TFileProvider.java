/*
 * Empty FileProvider subclass whose authority AndroidShare builds as package name plus
 * ".tfileprovider".
 */
package com.pelvolix.dlsharemoduleandroid;

import android.support.v4.content.FileProvider;

public class TFileProvider extends FileProvider {
}
