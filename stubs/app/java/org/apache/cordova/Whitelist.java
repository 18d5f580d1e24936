// Stand-in for Apache Cordova 3.x's Whitelist: the URL patterns handed to the web view.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

public class Whitelist {

	private final List<String> entries = new ArrayList<String>();

	/** Adds a pattern such as "*" or "tel:*"; subdomains is kept only as given. */
	public void addWhiteListEntry(String origin, boolean subdomains) {
		entries.add(origin);
	}
}
