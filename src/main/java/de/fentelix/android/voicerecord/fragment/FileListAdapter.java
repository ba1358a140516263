/*
 * Adapter that turns a list of RecordEntry objects into rows for a list view, one row per entry in
 * list order. getView fills the name, the formatted file time, the location line and the picture
 * marker from the entry at that position. Because the adapter holds the caller's list, changes to
 * that list show after the view refreshes.
 */
package de.fentelix.android.voicerecord.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.fentelix.android.voicerecord.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows one files_row per recording: name, time, location and picture marker.
 */
public class FileListAdapter extends BaseAdapter {
  private Context context;
  private List<RecordEntry> entries;

  public FileListAdapter(Context context, List<RecordEntry> entries) {
    this.context = context;
    this.entries = entries;
  }

  public int getCount() {
    return entries.size();
  }

  public Object getItem(int position) {
    return entries.get(position);
  }

  /**
   * The id is the position, which onItemClick uses as the list index.
   */
  public long getItemId(int position) {
    return position;
  }

  /**
   * The location line shows latitude, longitude and provider, and the picture marker shows, only
   * where the entry has them.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses the recycled row when there is one and inflates files_row only otherwise, so every
    // field below must be set each time.
    View row = convertView;
    if(row == null) {
      row = LayoutInflater.from(context).inflate(R.layout.files_row, parent, false);
    }
    RecordEntry entry = entries.get(position);
    ((ImageView)row.findViewById(R.id.fileImageType)).setImageResource(R.drawable.file);
    ((TextView)row.findViewById(R.id.textName)).setText(entry.getFile().getName());
    ((TextView)row.findViewById(R.id.textInfo)).setText(
        DateFormat.getDateTimeInstance().format(new Date(entry.getFileTime())));
    TextView textLoc = (TextView)row.findViewById(R.id.textLoc);
    // Visibility is set both ways because a recycled row may come from an entry with or without a
    // location.
    textLoc.setVisibility(entry.hasLocation() ? View.VISIBLE : View.GONE);
    // The text is set even when the line is hidden; it only shows for entries with a location.
    textLoc.setText(entry.getLocationLatitude() + ", " + entry.getLocationLongitude() + " (" +
                    entry.getLocationProvider() + ")");
    // Set both ways for the same reason as the location line.
    row.findViewById(R.id.textPicture).setVisibility(entry.hasPicture() ? View.VISIBLE : View.GONE);
    return row;
  }
}
