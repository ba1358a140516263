package de.fentelix.android.voicerecord.fragment;

import java.io.File;

/**
 * One recording file with its timestamp and optional location data. The location fields keep their
 * defaults of 0 and null unless set, so check hasLocation() before reading them.
 */
public class RecordEntry {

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

	public void setHasLocation(boolean hasGPS) {
		this.hasLocation = hasGPS;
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

	/**
	 * Despite its name, this fills the value returned by getLocationAccuracy.
	 */
	public void setGpsAccuracy(float gpsAccuracy) {
		this.locationAccuracy = gpsAccuracy;
	}

	public String getLocationProvider() {
		return locationProvider;
	}

	public void setLocationProvider(String gpsProvider) {
		this.locationProvider = gpsProvider;
	}

	public double getLocationLatitude() {
		return locationLatitude;
	}

	public void setLocationLatitude(double gpsLatitude) {
		this.locationLatitude = gpsLatitude;
	}

	public double getLocationLongitude() {
		return locationLongitude;
	}

	public void setLocationLongitude(double gpsLongtude) {
		this.locationLongitude = gpsLongtude;
	}

}
