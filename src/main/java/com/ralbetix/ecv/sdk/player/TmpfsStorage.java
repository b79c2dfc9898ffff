/*
 * A WorkingDirectory that keeps the player folder under a fixed tmpfs mount path.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;

import java.io.File;

final class TmpfsStorage extends WorkingDirectory {
    protected final String folderName = "/ecvplayer/";
    /**
     * Built from folderName when the object is constructed; setMasterPath replaces the whole
     * value, not just the file name.
     */
    protected String masterName = folderName + "master";
    protected final String extension = ".m3u8";

    protected String tmpfsPath = "/mnt/ecvplayer_tmpfs";
    
    @Override
    protected final File getBaseDirectory(Context context) {
        // Ignores the context and always returns the fixed mount path.
        return new File(tmpfsPath);
    }

    @Override
    protected final String getSubdirectory() {
        return folderName;
    }
    
    @Override
    protected final void setMasterPath(String path) {
        this.masterName = path;
    }
}
