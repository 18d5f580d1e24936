/*
 * Serializable data holder for one log record: pond and device names, the log time, and condition,
 * feed and death values kept as text, plus a set of int id fields and a String pondIDs. Accessors
 * only read and write their own field. Nothing checks or links values, so each field holds
 * whatever the last setter or constructor passed.
 */
package cn.dalribex.yu2le_301.utils;

import java.io.Serializable;

public class LogListUtil implements Serializable {

	/**
	 * Pins the serialization version, so data written before a field change still reads back, with
	 * fields added since coming back null or 0.
	 */
	private static final long serialVersionUID = 1L;
	private String pondName;
	private String deviceName;
	/**
	 * The log time is held as text in whatever format the caller supplies; nothing here parses or
	 * checks it.
	 */
	private String logTime;
	private String weather;
	private String tentem;
	private String tenoxy;
	private String waterColor;
	private String lifePerformance;
	/**
	 * Counts and weights are Strings; no parsing happens here, so a caller doing arithmetic must
	 * convert them and deal with non-numeric text.
	 */
	private String feedNum;
	private String feedWeight;
	private String eatCondition;
	private String waterQuality;
	private String deathType;
	/**
	 * Like the feed figures, held as text with no check that it is numeric.
	 */
	private String deathNum;
	private String deathWeight;
	private String note;
	/**
	 * Int ids stay 0 when an object is built with the no-arg constructor and never set, so an
	 * unset id reads as 0.
	 */
	private int logId;
	private int eatConditionID;
	private int lifePceID;
	private int waterCorID;
	private int weatherID;
	private int deathId;
	private int feedId;
	private int deviceId;
	private int pondId;
	/**
	 * Kept apart from the int pondId: setting one never updates the other, so both must be filled
	 * if both are read.
	 */
	private String pondIDs;

	public String getPondName() {
		return pondName;
	}

	public void setPondName(String pondName) {
		this.pondName = pondName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTentem() {
		return tentem;
	}

	public void setTentem(String tentem) {
		this.tentem = tentem;
	}

	public String getTenoxy() {
		return tenoxy;
	}

	public void setTenoxy(String tenoxy) {
		this.tenoxy = tenoxy;
	}

	public String getWaterColor() {
		return waterColor;
	}

	public void setWaterColor(String waterColor) {
		this.waterColor = waterColor;
	}

	public String getLifePerformance() {
		return lifePerformance;
	}

	public void setLifePerformance(String lifePerformance) {
		this.lifePerformance = lifePerformance;
	}

	public String getFeedNum() {
		return feedNum;
	}

	public void setFeedNum(String feedNum) {
		this.feedNum = feedNum;
	}

	public String getFeedWeight() {
		return feedWeight;
	}

	public void setFeedWeight(String feedWeight) {
		this.feedWeight = feedWeight;
	}

	public String getEatCondition() {
		return eatCondition;
	}

	public void setEatCondition(String eatCondition) {
		this.eatCondition = eatCondition;
	}

	public String getWaterQuality() {
		return waterQuality;
	}

	public void setWaterQuality(String waterQuality) {
		this.waterQuality = waterQuality;
	}

	public String getDeathType() {
		return deathType;
	}

	public void setDeathType(String deathType) {
		this.deathType = deathType;
	}

	public String getDeathNum() {
		return deathNum;
	}

	public void setDeathNum(String deathNum) {
		this.deathNum = deathNum;
	}

	public String getDeathWeight() {
		return deathWeight;
	}

	public void setDeathWeight(String deathWeight) {
		this.deathWeight = deathWeight;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public int getEatConditionID() {
		return eatConditionID;
	}

	public void setEatConditionID(int eatConditionID) {
		this.eatConditionID = eatConditionID;
	}

	public int getLifePceID() {
		return lifePceID;
	}

	public void setLifePceID(int lifePceID) {
		this.lifePceID = lifePceID;
	}

	public int getWaterCorID() {
		return waterCorID;
	}

	public void setWaterCorID(int waterCorID) {
		this.waterCorID = waterCorID;
	}

	public int getWeatherID() {
		return weatherID;
	}

	public void setWeatherID(int weatherID) {
		this.weatherID = weatherID;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getPondId() {
		return pondId;
	}

	public void setPondId(int pondId) {
		this.pondId = pondId;
	}

	public String getPondIDs() {
		return pondIDs;
	}

	/**
	 * Stores the string as given; no conversion to or from pondId takes place.
	 */
	public void setPondIDs(String pondIDs) {
		this.pondIDs = pondIDs;
	}

	public int getDeathId() {
		return deathId;
	}

	public void setDeathId(int deathId) {
		this.deathId = deathId;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	/**
	 * Leaves every String null and every int 0 until the setters run.
	 */
	public LogListUtil() {
		super();
	}

	/**
	 * Arguments are assigned in field-declaration order; the nine int ids sit side by side, so two
	 * swapped positions still compile and silently land in the wrong fields.
	 */
	public LogListUtil(String pondName, String deviceName, String logTime,
			String weather, String tentem, String tenoxy, String waterColor,
			String lifePerformance, String feedNum, String feedWeight,
			String eatCondition, String waterQuality, String deathType,
			String deathNum, String deathWeight, String note, int logId,
			int eatConditionID, int lifePceID, int waterCorID, int weatherID,
			int deathId, int feedId, int deviceId, int pondId, String pondIDs) {
		super();
		this.pondName = pondName;
		this.deviceName = deviceName;
		this.logTime = logTime;
		this.weather = weather;
		this.tentem = tentem;
		this.tenoxy = tenoxy;
		this.waterColor = waterColor;
		this.lifePerformance = lifePerformance;
		this.feedNum = feedNum;
		this.feedWeight = feedWeight;
		this.eatCondition = eatCondition;
		this.waterQuality = waterQuality;
		this.deathType = deathType;
		this.deathNum = deathNum;
		this.deathWeight = deathWeight;
		this.note = note;
		this.logId = logId;
		this.eatConditionID = eatConditionID;
		this.lifePceID = lifePceID;
		this.waterCorID = waterCorID;
		this.weatherID = weatherID;
		this.deathId = deathId;
		this.feedId = feedId;
		this.deviceId = deviceId;
		this.pondId = pondId;
		this.pondIDs = pondIDs;
	}

}
