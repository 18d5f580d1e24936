// Stand-in for Apache Cordova 3.x's PluginEntry: the app only holds (null) lists of it.
package org.apache.cordova;

public class PluginEntry {
}
