/*
 * Callbacks for deleting or opening a file.
 */
package com.norvoro.electrodrum.models;

import android.content.Context;

import java.io.File;

public interface DialogFileListener {
    void onDeleteFile(File file);

    void onOpenFile(Context context, File file);
}
