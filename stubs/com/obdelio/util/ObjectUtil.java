// Stand-in for the editor's object utilities.
package com.obdelio.util;

import java.util.Objects;

public final class ObjectUtil
{
    private ObjectUtil()
    {
    }

    public static boolean equals(Object o1, Object o2)
    {
        return Objects.equals(o1, o2);
    }
}
