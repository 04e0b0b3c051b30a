/*
 * Accepts a directory entry only when its name ends in ".temp", for filtering file listings.
 */
package com.ixvinor.util.file;

import java.io.File;
import java.io.FilenameFilter;

class TempFilesFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".temp");
    }

}
