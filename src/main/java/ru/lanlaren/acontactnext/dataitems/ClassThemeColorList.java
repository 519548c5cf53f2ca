/*
 * Root element for a named list of theme colour entries, mapped by Simple XML with the name as an
 * attribute and the entries as an element list. getProperties returns the live list itself.
 */
package ru.lanlaren.acontactnext.dataitems;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ClassThemeColorList {
    @Attribute
    private String name = "";

    public ClassThemeColorList() {
        super();
    }

    @ElementList
    public List<ClassThemeColor> list = new ArrayList<ClassThemeColor>();

    public String getName() {
        return name;
    }

    public List getProperties() {
        return list;
    }
}
