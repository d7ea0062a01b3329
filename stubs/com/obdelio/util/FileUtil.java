// Stand-in for the editor's file utilities.
package com.obdelio.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil
{
    private FileUtil()
    {
    }

    public static URL fileToURL(File file)
    {
        try
        {
            return file.getAbsoluteFile().toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static void checkedMkdirs(File dir)
        throws IOException
    {
        if (!dir.mkdirs() && !dir.isDirectory())
            throw new IOException("cannot create directory \"" + dir + "\"");
    }

    /** Replaces the extension of path by extension; a null extension removes it. */
    public static String setExtension(String path, String extension)
    {
        int dot = extensionDot(path);
        String base = (dot < 0) ? path : path.substring(0, dot);
        return (extension == null) ? base : base + "." + extension;
    }

    /** Returns the extension of path without its dot, or null when it has none. */
    public static String getExtension(String path)
    {
        int dot = extensionDot(path);
        return (dot < 0) ? null : path.substring(dot + 1);
    }

    private static int extensionDot(String path)
    {
        int dot = path.lastIndexOf('.');
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        return (dot > slash + 1) ? dot : -1;
    }

    public static void copyFile(URL src, File dst)
        throws IOException
    {
        try (InputStream in = src.openStream())
        {
            Files.copy(in, dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void checkedRename(File from, File to)
        throws IOException
    {
        if (!from.renameTo(to))
            throw new IOException("cannot rename \"" + from + "\" to \"" + to + "\"");
    }
}
