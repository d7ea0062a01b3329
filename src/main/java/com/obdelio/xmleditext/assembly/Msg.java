/*
 * Looks up localized messages through a Localizer bound to this class, optionally with
 * substitution parameters.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.util.Localizer;

final class Msg
{
    private static Localizer localizer = new Localizer(Msg.class);

    public static String msg(String key)
    {
	return localizer.msg(key);
    }

    public static String msg(String key, Object ... params)
    {
        return localizer.msg(key, params);
    }
}
