/*
 * Pairs a section name with an int index; toString returns only the name.
 */
package ru.lanlaren.acontactnext;

public class SectionIndexerItem  {
	public int index;
	public String name;

	public SectionIndexerItem(String _name, int _index) {
		name = _name;
		index = _index;
	}

	@Override
	public String toString() {
		return name;
	}
}
