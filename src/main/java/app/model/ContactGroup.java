/*
 * Holds a named contact group that can stand for several group ids, with a display order and a
 * favorite flag. It joins those ids into comma-separated text, and sorts by name with the "my
 * contacts" id -1 placed first.
 */
package app.model;

import java.util.HashSet;

public class ContactGroup implements Comparable
{
    public ContactGroup(long groupId, String name, int order, boolean favorite)
    {
        // The set starts with just the id given here.
        groupIds = new HashSet<Long>();
        groupIds.add(groupId);
        this.groupName = name;
        this.order = order;
        this.favorite = favorite;
    }

    public HashSet<Long> groupIds;
    public String groupName;
    public int order;
    public boolean favorite;

    /**
     * Joins the ids with commas and no trailing separator, in HashSet iteration order, which is
     * unspecified. For ids {3, 7} the result is "3,7" or "7,3". An empty set gives an empty
     * string.
     */
    public String joinIds()
    {
        StringBuilder b = new StringBuilder();
        String separator = "";
        for (Long id : groupIds)
        {
            String itemString = Long.toString(id);
            b.append(separator).append(itemString);
            separator = ",";
        }
        return b.toString();
    }

    @Override
    public int compareTo(Object other)
    {
        // Passing an object that is not a ContactGroup throws ClassCastException.
        ContactGroup o = (ContactGroup)other;
        // the "my contacts" group (id -1) always sorts first
        Long myContacts = -1L;
        if (groupIds.contains(myContacts))
            return o.groupIds.contains(myContacts) ? 0 : -1;
        if (o.groupIds.contains(myContacts))
            return 1;
        // Names are compared case-sensitively, so "Zed" sorts before "alpha".
        return groupName.compareTo(o.groupName);
    }
}
