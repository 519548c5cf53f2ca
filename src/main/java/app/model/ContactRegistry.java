/*
 * Wraps a public HashMap of BackgroundSettings keyed by string; get returns null for absent keys,
 * and values is a live view of the map.
 */
package app.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContactRegistry {
	public Map<String, BackgroundSettings> entries = new HashMap<String, BackgroundSettings>();

	public ContactRegistry() {
	}

	public boolean contains(Object key) {
		return entries.containsKey(key);
	}

	public BackgroundSettings get(Object key) {
		return entries.get(key);
	}

	public Collection<BackgroundSettings> values() {
		return entries.values();
	}

}
