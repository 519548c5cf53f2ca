/*
 * Wraps a single mutable int id in an object.
 */
package app.model;

public class IdHolder 
{
	public int id;
	public IdHolder(int id2)
	{
		id = id2;
	}
	
}
