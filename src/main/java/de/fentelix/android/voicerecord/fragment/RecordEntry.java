/*
 * Holds one recording file together with its time and an optional location fix. A new entry starts
 * with no location, no picture and all numbers at zero.
 */
package de.fentelix.android.voicerecord.fragment;

import java.io.File;

public class RecordEntry {

	/**
	 * The fields mirror the properties that RecorderFragment.saveMetadata writes: file time,
	 * latitude, longitude, accuracy and provider.
	 */
	private File file;
	private long fileTime = 0;
	private boolean hasLocation = false;
	private boolean hasPicture = false;
	private float locationAccuracy = 0;
	private String locationProvider = null;
	private double locationLatitude = 0;
	private double locationLongitude = 0;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public long getFileTime() {
		return fileTime;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	public boolean hasLocation() {
		return hasLocation;
	}

	/**
	 * The flag is independent of the four location fields: setting a coordinate does not set it.
	 * Callers must check hasLocation() before trusting the coordinates.
	 */
	public void setHasLocation(boolean hasLocation) {
		this.hasLocation = hasLocation;
	}

	public boolean hasPicture() {
		return hasPicture;
	}

	public void setHasPicture(boolean hasPicture) {
		this.hasPicture = hasPicture;
	}

	public float getLocationAccuracy() {
		return locationAccuracy;
	}

	public void setLocationAccuracy(float locationAccuracy) {
		this.locationAccuracy = locationAccuracy;
	}

	public String getLocationProvider() {
		return locationProvider;
	}

	public void setLocationProvider(String locationProvider) {
		this.locationProvider = locationProvider;
	}

	public double getLocationLatitude() {
		return locationLatitude;
	}

	public void setLocationLatitude(double locationLatitude) {
		this.locationLatitude = locationLatitude;
	}

	public double getLocationLongitude() {
		return locationLongitude;
	}

	public void setLocationLongitude(double locationLongitude) {
		this.locationLongitude = locationLongitude;
	}

}
