/*
 * Bundles a variety array and a map from string keys to string arrays into one Serializable
 * object; serialization succeeds only if the stored map instance is itself serializable.
 */
package cn.dalribex.yu2le_301.activity.log;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable {
	
	private String[] variety;

	private Map<String, String[]> varietyMap;

	public String[] getVariety() {
		return variety;
	}

	public void setVariety(String[] variety) {
		this.variety = variety;
	}

	public Map<String, String[]> getVarietyMap() {
		return varietyMap;
	}

	public void setVarietyMap(Map<String, String[]> varietyMap) {
		this.varietyMap = varietyMap;
	}

	

}
