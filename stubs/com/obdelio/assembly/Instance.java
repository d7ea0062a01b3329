// Stand-in for the maker's assembly processor: an instance of a relationship.
package com.obdelio.assembly;

import java.util.Objects;

public final class Instance
{
    public final Linking linking;
    public final String resourceId;

    public Instance(Linking linking, String resourceId)
    {
        this.linking = linking;
        this.resourceId = resourceId;
    }

    public boolean equals(Object other)
    {
        return (other instanceof Instance) && ((Instance) other).linking == linking &&
            Objects.equals(((Instance) other).resourceId, resourceId);
    }

    public int hashCode()
    {
        return Objects.hash(linking, resourceId);
    }
}
