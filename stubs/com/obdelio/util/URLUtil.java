// Stand-in for the editor's URL utilities.
package com.obdelio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class URLUtil
{
    public static final URL[] EMPTY_LIST = new URL[0];

    private URLUtil()
    {
    }

    public static URL createURL(String spec)
        throws MalformedURLException
    {
        return new URL(spec);
    }

    public static URL createURL(URL base, String spec)
        throws MalformedURLException
    {
        return new URL(base, spec);
    }

    /** A file path for a file: URL, the URL itself otherwise. */
    public static String toLabel(URL url)
    {
        File file = urlToFile(url);
        return (file != null) ? file.getPath() : url.toExternalForm();
    }

    public static String getFragment(URL url)
    {
        return url.getRef();
    }

    public static URL setFragment(URL url, String fragment)
    {
        return setRawFragment(url, (fragment == null) ? null : URIComponent.quoteFullPath(fragment));
    }

    /** Replaces the fragment of url by the raw (already quoted) fragment; null removes it. */
    public static URL setRawFragment(URL url, String rawFragment)
    {
        String s = url.toExternalForm();
        int hash = s.indexOf('#');
        if (hash >= 0)
            s = s.substring(0, hash);
        if (rawFragment != null)
            s += "#" + rawFragment;
        try
        {
            return new URL(s);
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /** The last segment of the URL's path, decoded, or null when it is empty. */
    public static String getBaseName(URL url)
    {
        String path = url.getPath();
        try
        {
            path = new URI(url.toExternalForm()).getPath();
        }
        catch (URISyntaxException ignored) // Left raw.
        {
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return (name.length() == 0) ? null : name;
    }

    public static String getExtension(URL url)
    {
        String name = getBaseName(url);
        return (name == null) ? null : FileUtil.getExtension(name);
    }

    /** The raw path of url relative to the directory of base, or url in full when it can't be. */
    public static String getRawRelativePath(URL url, URL base)
    {
        try
        {
            URI target = url.toURI();
            URI from = base.toURI();
            if (!target.getScheme().equals(from.getScheme()) ||
                !String.valueOf(target.getRawAuthority()).equals(String.valueOf(from.getRawAuthority())))
                return url.toExternalForm();

            String[] dir = from.getRawPath().split("/", -1);
            String[] path = target.getRawPath().split("/", -1);
            int common = 0;
            while (common < dir.length - 1 && common < path.length - 1 &&
                   dir[common].equals(path[common]))
                ++common;

            StringBuilder buf = new StringBuilder();
            for (int i = common; i < dir.length - 1; ++i)
                buf.append("../");
            for (int i = common; i < path.length; ++i)
                buf.append(path[i]).append((i < path.length - 1) ? "/" : "");
            if (target.getRawFragment() != null)
                buf.append('#').append(target.getRawFragment());
            return buf.toString();
        }
        catch (URISyntaxException e)
        {
            return url.toExternalForm();
        }
    }

    /** The file of a file: URL, or null for any other URL. */
    public static File urlToFile(URL url)
    {
        if (!"file".equals(url.getProtocol()))
            return null;
        try
        {
            return new File(new URI(url.getProtocol(), null, url.getPath(), null));
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            return new File(url.getPath());
        }
    }
}
