/*
 * Chooses and manages the directory the native player works in. create() prefers TmpfsStorage and
 * falls back to InternalWorkingDirectory when the tmpfs base directory is missing, not a directory
 * or not writable. prepareWorkingDirectory builds base plus subdirectory, records it in the static
 * workingDirectory and passes "<dir>/master" to setMasterPath. clearWorkingDirectory removes that
 * tree.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;

import java.io.File;

abstract class WorkingDirectory
{
    protected abstract File getBaseDirectory(Context context);
    protected abstract String getSubdirectory();
    protected abstract void setMasterPath(String masterPath);

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * returns null for a non-directory, which is then deleted directly. Only the result of the
     * last delete is returned.
     */
    private static boolean deleteRecursively(File target) {
        File[] content = target.listFiles();
        if (content != null) {
            for (File file : content) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
        return target.delete();
    }

    protected final String prepareWorkingDirectory(Context context) {
        String basePath = getBaseDirectory(context).getAbsolutePath();
        // The subdirectory starts with "/", so the two parts join directly. For example,
        // "/data/x/files" plus "/ecvplayer/" gives "/data/x/files/ecvplayer" once File drops the
        // trailing slash.
        File file = new File(basePath + getSubdirectory());
        if (!file.exists()) {
            // mkdir creates only the last level. If it fails, workingDirectory keeps its previous
            // value, yet the path is still returned.
            if (file.mkdir()) {
                workingDirectory = file.getAbsolutePath();
            }
        } else {
            workingDirectory = file.getAbsolutePath();
        }
        String proposedMasterPath = file.getAbsolutePath() + "/";
        String masterPath = proposedMasterPath + "master";
        setMasterPath(masterPath);
        return file.getAbsolutePath() + "/";
    }
    protected static WorkingDirectory create(Context context) {
        WorkingDirectory result = null;
        try {
            result = new TmpfsStorage();
            // Only the checks below can trigger the fallback; other exceptions from TmpfsStorage
            // propagate.
            File dir = result.getBaseDirectory(context);
            if (!dir.exists()) {
                throw new IllegalStateException("File: " + dir.getAbsolutePath() + "  not exists.");
            }
            if (!dir.isDirectory() || !dir.canWrite()) {
                throw new IllegalStateException("Cannot write in file: " + dir.getAbsolutePath());
            }
        } catch (IllegalStateException ex) {
            result = new InternalWorkingDirectory();
        }
        return result;
    }

    protected final void clearWorkingDirectory(Context context) {
        String basePath = getBaseDirectory(context).getAbsolutePath();
        File file = new File(basePath + getSubdirectory());
        if (file.exists()) {
            WorkingDirectory.deleteRecursively(file);
        }
    }

    /**
     * Static, so the value is shared by every instance and subclass and holds whichever directory
     * was prepared last.
     */
    protected static String workingDirectory;

}
