// Stand-in for Apache Cordova 3.x's Whitelist: the URL patterns handed to the web view.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

import android.net.Uri;

public class Whitelist {

	private final List<String> entries = new ArrayList<String>();

	/** Adds a pattern such as "*" or "tel:*"; subdomains is kept only as given. */
	public void addWhiteListEntry(String origin, boolean subdomains) {
		entries.add(origin);
	}

	/** Whether an entry matches the URL: "*" any URL, "tel:*" any of the scheme, "http://host/*" any of that scheme and host. */
	public boolean isUrlWhiteListed(String uri) {
		Uri url = Uri.parse(uri);
		for (String entry : entries) {
			Uri pattern = Uri.parse(entry);
			if (entry.equals("*") || (pattern.getScheme().equalsIgnoreCase(url.getScheme())
					&& (pattern.getHost() == null || pattern.getHost().equalsIgnoreCase(url.getHost())))) {
				return true;
			}
		}
		return false;
	}
}
