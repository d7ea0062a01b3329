// Stand-in for the editor's Localizer: messages from the .properties resource named after a class.
package com.obdelio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

public final class Localizer
{
    private final Properties messages = new Properties();

    public Localizer(Class<?> cls)
    {
        try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".properties"))
        {
            if (in != null)
                messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch (IOException ignored)
        {
        }
    }

    /** Returns the message of key, or key itself when it has none. */
    public String msg(String key)
    {
        return messages.getProperty(key, key);
    }

    public String msg(String key, Object... params)
    {
        return MessageFormat.format(msg(key), params);
    }
}
