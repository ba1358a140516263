/*
 * Callback contract that receives PCM byte chunks flagged as silent or not, and a notice when an
 * ExtAudioRecorder stops.
 */
package de.fentelix.android.voicerecord.audio;

public interface PcmDataListener {
	public abstract void receivePcmData(byte[] data, boolean silent);
	public abstract void onRecorderStop(ExtAudioRecorder recorder);
}
