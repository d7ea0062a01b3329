// Stand-in for the editor's user preferences: kept in the properties file that the system property
// "obdelio.preferences" names, by default .obdelio-preferences.properties under the user's home.
package com.obdelio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class Preferences
{
    private final File file;
    private final Properties properties = new Properties();

    private Preferences(File file)
    {
        this.file = file;
        try (InputStream in = new FileInputStream(file))
        {
            properties.load(in);
        }
        catch (IOException ignored) // Not yet saved.
        {
        }
    }

    /** The preferences of the file named now, read afresh. */
    public static Preferences getPreferences()
    {
        String path = System.getProperty("obdelio.preferences");
        if (path == null)
            path = new File(System.getProperty("user.home"), ".obdelio-preferences.properties").getPath();
        return new Preferences(new File(path));
    }

    /** The strings stored under key, one per line. */
    public String[] getStrings(String key, String[] defaultValue)
    {
        String value = properties.getProperty(key);
        return (value == null) ? defaultValue : StringUtil.split(value, '\n');
    }

    public void putStrings(String key, String[] values)
    {
        properties.setProperty(key, String.join("\n", values));
        save();
    }

    public void remove(String key)
    {
        properties.remove(key);
        save();
    }

    private void save()
    {
        try (OutputStream out = new FileOutputStream(file))
        {
            properties.store(out, null);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot save preferences in " + file, e);
        }
    }
}
