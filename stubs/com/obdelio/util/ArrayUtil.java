// Stand-in for the editor's array utilities; each keeps the array's component type.
package com.obdelio.util;

import java.lang.reflect.Array;

public final class ArrayUtil
{
    private ArrayUtil()
    {
    }

    public static Object removeAt(Object array, int index, int count)
    {
        int length = Array.getLength(array);
        Object result = Array.newInstance(array.getClass().getComponentType(), length - count);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + count, result, index, length - index - count);
        return result;
    }

    public static Object insert(Object array, int index, Object items)
    {
        int length = Array.getLength(array);
        int count = Array.getLength(items);
        Object result = Array.newInstance(array.getClass().getComponentType(), length + count);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(items, 0, result, index, count);
        System.arraycopy(array, index, result, index + count, length - index);
        return result;
    }

    public static Object append(Object array, Object item)
    {
        int length = Array.getLength(array);
        Object result = Array.newInstance(array.getClass().getComponentType(), length + 1);
        System.arraycopy(array, 0, result, 0, length);
        Array.set(result, length, item);
        return result;
    }
}
