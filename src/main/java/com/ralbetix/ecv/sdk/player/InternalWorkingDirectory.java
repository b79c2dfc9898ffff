/*
 * Working-directory variant rooted in the app's internal files directory, which
 * WorkingDirectory.create falls back to. Its static masterPath starts as a relative default until
 * prepareWorkingDirectory overwrites it.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;

import java.io.File;

final class InternalWorkingDirectory extends WorkingDirectory {

    protected static String masterPath = "/ecvplayer/master";

    @Override
    protected final File getBaseDirectory(Context context) {
        return context.getFilesDir();
    }
    @Override
    protected final String getSubdirectory() {
        return "/ecvplayer/";
    }

    @Override
    protected final void setMasterPath(String masterPath) {
        InternalWorkingDirectory.masterPath = masterPath;
    }

}
