/*
 * File filter that accepts non-directories whose absolute path starts with the prefix and ends
 * with the suffix. deleteOldFiles uses it to find numbered siblings of a file. The suffix carries
 * no dot, for example "mp4".
 */
package com.ixtenix.engine;

import java.io.File;
import java.io.FileFilter;

final class PrefixSuffixFileFilter
    implements FileFilter
{

    public final boolean accept(File file)
    {
        if(file.isDirectory())
            return false;
        String s = file.getAbsolutePath();
        return s.startsWith(prefix) && s.endsWith(suffix);
    }

    PrefixSuffixFileFilter(String s, String s1)
    {
        prefix = s;
        suffix = s1;
    }

    private String prefix;
    private String suffix;
}
