/*
 * A named set of dial rules, serialized with Simple XML as a name attribute and a list of DialRule
 * elements.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class DialRuleSet
{
    /**
     * Stored as an XML attribute, not a child element. It defaults to empty.
     */
    @Attribute
    private  String name = "";
    @ElementList
    public List<DialRule> list = new ArrayList<DialRule>();
}
