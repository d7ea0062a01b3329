// Stand-in for the maker's assembly processor: a relationship between resources, equal by value.
package com.obdelio.assembly;

import java.util.Arrays;
import java.util.Objects;

public final class Relationship
{
    public String type;
    public String association;
    /** Never null. */
    public Instance[] instances = new Instance[0];

    public void add(Instance instance)
    {
        instances = Arrays.copyOf(instances, instances.length + 1);
        instances[instances.length - 1] = instance;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof Relationship))
            return false;
        Relationship r = (Relationship) other;
        return Objects.equals(r.type, type) && Objects.equals(r.association, association) &&
            Arrays.equals(r.instances, instances);
    }

    public int hashCode()
    {
        return Objects.hash(type, association, Arrays.hashCode(instances));
    }
}
