// Stand-in for the editor's configuration: named parts (such as "command") and the URL it came from.
package com.obdelio.xmleditapp.config;

import java.net.URL;
import java.util.HashMap;

public final class Configuration
{
    private final URL url;
    private final HashMap<String, Object> parts = new HashMap<String, Object>();

    public Configuration(URL url)
    {
        this.url = url;
    }

    public URL getURL()
    {
        return url;
    }

    public Object get(String name)
    {
        return parts.get(name);
    }

    public void put(String name, Object part)
    {
        parts.put(name, part);
    }
}
