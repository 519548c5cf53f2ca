/*
 * Named holder that Simple XML writes with name as an attribute and list as ClassFormattingRule
 * elements; getProperties hands back that same list as a raw List.
 */
package ru.lanlaren.acontactnext.dataitems;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ClassFormattingRulesList
{
	@Attribute
	private String name = "";

	@ElementList
	public List<ClassFormattingRule> list = new ArrayList<ClassFormattingRule>();

	public String getName ()
	{
		return name;
	}

	public List getProperties ()
	{
		return list;
	}
}
