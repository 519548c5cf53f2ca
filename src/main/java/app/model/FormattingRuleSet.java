/*
 * Named Simple XML root holding the list of formatting rules. Until a read replaces them, the list
 * is empty and the name is blank.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class FormattingRuleSet
{
    @Attribute
    private String name;
    @ElementList
    public List<ClassFormattingRule> list;

    public FormattingRuleSet (){
        name = "";
        list = new ArrayList<>();
    }
}
