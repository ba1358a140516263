/*
 * Lists the .wav and .mp3 recordings of one directory, newest first, and runs per-recording
 * actions chosen from an options dialog. refresh posts updateListInfo to the handler, which
 * rebuilds fileList from the directory listing, using fillRecordEntry to read each recording's
 * metadata file and picture file, then sorts the list and notifies the adapter. fileList is shared
 * with the adapter and changed on the handler's thread, and background threads for delete, picture
 * removal and open send their UI work back through the handler. A recording, its metadata file,
 * its picture and its cached wav share one plain name under fixed /sdcard/voicerecord
 * subdirectories, so delete and rename act on them together. currentDir must be set through
 * setCurrentDirectory first, because updateListInfo does nothing while it is null.
 */
package de.fentelix.android.voicerecord.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.fentelix.android.voicerecord.Constants;
import de.fentelix.android.voicerecord.R;
import de.fentelix.android.voicerecord.VoiceRecordActivity;
import de.fentelix.android.voicerecord.convert.ConvertMP3;
import de.fentelix.android.voicerecord.convert.ConvertSTT;
import de.fentelix.android.voicerecord.dialog.MediaPlayerDialog;
import de.fentelix.android.voicerecord.util.CommonUtil;
import de.fentelix.android.voicerecord.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * This fragment displays a list of all recordings.
 * It also offers methods to perform actions on the list of recordings.
 */
public class FileListFragment extends Fragment implements AdapterView.OnItemClickListener {
  /**
   * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
   * always reads this same list object.
   */
  private List<RecordEntry> fileList;
  private FileListAdapter adapter;
  private ListView listView;
  /**
   * Root view from onCreateView; onActivityCreated looks up the info text and list view in it, so
   * it must already be inflated.
   */
  private View mainView;

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_files, null);
    return mainView;  
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Creates the base recording directory when missing; failures of mkdirs are ignored.
    File destDir = new File("/sdcard/voicerecord");
    if(!destDir.exists()) {
      destDir.mkdirs();
    }
    // mkdirs also creates the intermediate meta directory, which holds the per-recording
    // properties files.
    new File("/sdcard/voicerecord/meta/pictures").mkdirs();
    
    textInfo = (TextView)mainView.findViewById(R.id.info);

    // The list and adapter are built once per fragment instance; when the view is recreated they
    // are reused and attached to the new ListView without a new refresh.
    if(fileList == null) {
      fileList = new ArrayList<RecordEntry>();
      adapter = new FileListAdapter(getActivity(), fileList);
      // refresh only posts to the handler, so the directory is read after onActivityCreated has
      // returned.
      refresh();
    }
    listView = (ListView)mainView.findViewById(R.id.list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    
    // Observe the "meta/pictures" directory
    pictureObserver = new FileObserver("/sdcard/voicerecord/meta/pictures") {
       // Runs on the observer's own thread for every event type in the pictures directory; refresh
       // hands the reload to the handler.
       public void onEvent(int event, String path) {
          refresh();
       }
    };
    // Paired with stopWatching in onDestroyView, so each view lifetime has one active observer.
    pictureObserver.startWatching();
  }

  /**
   * Stops the picture observer of this view; onActivityCreated starts a new one.
   */
  public void onDestroyView() {
    super.onDestroyView();
    pictureObserver.stopWatching();
  }
  
  /**
   * Refreshes the list when a picture intent returns.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Reloads whatever the result code is, so a cancelled camera capture also reloads the list.
    if(requestCode == Constants.PICTURE_INTENT_REQUEST_CODE) {
      refresh();
    }
  }
  
  /** Click listener for ListView */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The click id is cast to int and used as the index into fileList; ".." and directory entries
    // change currentDir and reload, any other entry opens the options dialog.
    File f = fileList.get((int)id).getFile();
    if(f.getName().equals("..")) {
      // Moves to the parent of the current directory, e.g. /sdcard/voicerecord/a becomes
      // /sdcard/voicerecord.
      currentDir = new File(currentDir).getParentFile().getAbsolutePath();
      updateListInfo();
    } else if(f.isDirectory()) {
      currentDir = f.getAbsolutePath();
      updateListInfo();
    } else {
      showOptionsDialog((int)id);
    }
  }
  
  /**
   * Posts notifyDataSetChanged to the handler so it can be called from background threads; does
   * nothing before the adapter is created.
   */
  private void notifyAdapter() {
    if(adapter != null) {
      handler.post(new Runnable() {
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  public static FileListFragment newInstance() {
    return new FileListFragment();
  }
  
  public void setCurrentDirectory(String dir) {
    currentDir = dir;
  }

  /**
   * Shows the current directory path in the info line, posted so it may be called off the UI
   * thread.
   */
  private void updateInfoText() {
    handler.post(new Runnable() {
      public void run() {
        textInfo.setText(currentDir);
      }
    });
  }

  /**
   * Rebuilds the list from currentDir; subdirectories are skipped, and a missing or unreadable
   * directory makes listFiles return null, which leaves an empty list.
   */
  private void updateListInfo() {
    if(currentDir != null) {
      List<RecordEntry> entries = new ArrayList<RecordEntry>();
  
      File[] allFiles = new File(currentDir).listFiles(); 
      fileList.clear();
      if(allFiles != null) {
        for(File f: allFiles) {
          // Matching is on the exact lowercase suffix, so "memo.WAV" or "memo.ogg" is not listed.
          if(!f.isDirectory() && (f.getName().endsWith(".wav") || f.getName().endsWith(".mp3"))) {
            entries.add(fillRecordEntry(f));
          }
        }
      }
      // Entries are sorted in the separate list first and then added in one step to the cleared
      // fileList.
      orderFileList(entries);
      fileList.addAll(entries);
      notifyAdapter();
      updateInfoText();
    }
  }
  
  /**
   * No-op until onActivityCreated has created fileList; otherwise updateListInfo always runs on
   * the handler's thread.
   */
  public void refresh() {
    if(fileList != null) {
      handler.post(new Runnable() {
        public void run() {
          updateListInfo();
        }
      });
    }
  }
  
  private void orderFileList(List<RecordEntry> l) {
    Collections.sort(l, new Comparator<RecordEntry>() {
      public int compare(RecordEntry e1, RecordEntry e2) {
        // Sorts by file time descending, e.g. times 200 and 100 give the 200 entry first;
        // comparing instead of subtracting the two longs keeps the sign right for any values.
        return e1.getFileTime() > e2.getFileTime() ? -1 : (e1.getFileTime() < e2.getFileTime() ? 1 : 0);
      }
    });
  }

  /**
   * @param f a file
   * @return a filled RecordEntry
   */
  private RecordEntry fillRecordEntry(File f) {
    // Reads the metadata properties file of the recording to fill time, location and picture
    // flags; when the file is absent or loading or parsing throws, the file time falls back to
    // lastModified of the recording.
    boolean propsExist;
    RecordEntry entry = new RecordEntry();
    entry.setFile(f);
    
    String plainFileName = FileUtil.getPlainFileName(f);
    // The metadata file is named by the plain name alone, with no extension, inside the meta
    // directory.
    File propsFile = new File("/sdcard/voicerecord/meta/" + plainFileName);
    if(propsFile.exists()) {
      try {
        FileInputStream fis = new FileInputStream(propsFile);
        Properties props = new Properties();
        props.load(fis);
        fis.close();
        propsExist = true;
        
        // A stored file time takes precedence over the file system time, so a renamed or copied
        // recording keeps its recorded time.
        if(props.get(Constants.META_PROP_FILE_TIME) != null) {
          entry.setFileTime(Long.parseLong((String)props.get(Constants.META_PROP_FILE_TIME)));
        } else {
          entry.setFileTime(f.lastModified());
        }
        // Location is read only when a latitude is stored; longitude and accuracy are then parsed
        // too, and if either is missing the parse throws and the catch path is taken.
        if(props.get(Constants.META_PROP_LOCATION_LATITUDE) != null) {
          entry.setHasLocation(true);
          entry.setLocationLatitude(Double.parseDouble((String)props.get(Constants.META_PROP_LOCATION_LATITUDE)));
          entry.setLocationLongitude(Double.parseDouble((String)props.get(Constants.META_PROP_LOCATION_LONGITUDE)));
          entry.setLocationAccuracy(Float.parseFloat((String)props.get(Constants.META_PROP_LOCATION_ACCURACY)));
          entry.setLocationProvider((String)props.get(Constants.META_PROP_LOCATION_PROVIDER));
        }
      } catch(Exception e) {
        propsExist = false;
      }
    } else {
      propsExist = false;
    }
    if(!propsExist) {
      entry.setFileTime(f.lastModified());
    }
    // The picture flag depends only on whether pictures/<plain name>.jpg exists, independent of
    // the metadata file.
    if(new File("/sdcard/voicerecord/meta/pictures/" + plainFileName + ".jpg").exists()) {
      entry.setHasPicture(true);
    }
    return entry;
  }
  
  /**
   * Determine the MIME type for a file. This implementation uses the file extension. 
   * @param file file
   * @return the MIME type
   */
  private String getMimetypeFromFile(File file) {
    String ext = FileUtil.getFileExtension(file);
    // MimeTypeMap returns null for unknown extensions, hence the generic binary type fallback
    // below.
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    if(mimeType == null) {
      mimeType = "application/octet-stream";
    }
    return mimeType;
  }
  
  /**
   * Builds the action menu for one entry and dispatches the choice by comparing the chosen label
   * with each label constant, so the string resources must be distinct for each action to be
   * reachable.
   */
  private void showOptionsDialog(final int index) {
    final CharSequence STR_OPEN            = getText(R.string.open);
    final CharSequence STR_CONVERT         = getText(R.string.convert_mp3);
    final CharSequence STR_DELETE          = getText(R.string.delete);
    final CharSequence STR_SHARE           = getText(R.string.share);
    final CharSequence STR_RENAME          = getText(R.string.rename);
    final CharSequence STR_SHOW_LOCATION   = getText(R.string.show_location);
    final CharSequence STR_ATTACH_PICTURE  = getText(R.string.attach_picture);
    final CharSequence STR_SHOW_PICTURE    = getText(R.string.show_picture);
    final CharSequence STR_DELETE_PICTURE  = getText(R.string.delete_picture);
    final CharSequence STR_SET_RINGTONE    = getText(R.string.set_ringtone);
    final CharSequence STR_SPEECH_TO_TEXT  = getText(R.string.convert_stt);

    // Wav-only actions depend on this suffix check of the selected entry.
    boolean isWave = fileList.get(index).getFile().getName().endsWith(".wav");
    
    List<CharSequence> itemList = new ArrayList<CharSequence>();
    itemList.add(STR_OPEN);
    // MP3 conversion is offered only for wav recordings and only when an encoder location is
    // configured.
    if(isWave && Constants.MP3_ENCODE_LOCATION != null) {
      itemList.add(STR_CONVERT);
    }
    // Speech to text is offered when it is available and the recording is a wav or a cached wav
    // with the same plain name exists, e.g. memo.mp3 with cache/memo.wav.
    if(ConvertSTT.isSTTAvailable() && 
       (isWave || 
        new File("/sdcard/voicerecord/cache/" + FileUtil.getPlainFileName(fileList.get(index).getFile()) +
                 ".wav").exists())) {
      itemList.add(STR_SPEECH_TO_TEXT);
    }
    if(fileList.get(index).hasLocation()) {
      itemList.add(STR_SHOW_LOCATION);
    }
    // Show and delete picture replace attach picture when a picture exists, so exactly one of the
    // two picture branches applies.
    if(fileList.get(index).hasPicture()) {
      itemList.add(STR_SHOW_PICTURE);
      itemList.add(STR_DELETE_PICTURE);
    } else {
      itemList.add(STR_ATTACH_PICTURE);
    } 
    itemList.add(STR_SET_RINGTONE);
    itemList.add(STR_SHARE);
    itemList.add(STR_RENAME);
    itemList.add(STR_DELETE);
    
    // setItems needs an array; the clicked item index refers to this same array, so items[item] is
    // the chosen label.
    final CharSequence[] items = new CharSequence[itemList.size()];
    itemList.toArray(items);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getText(R.string.menu_files_title));
    builder.setIcon(R.drawable.ic_menu_manage);
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        if(items[item].equals(STR_OPEN)) {
          // The media player dialog is posted to the handler so it is created on the UI thread
          // although this block runs on a new thread.
          new Thread() {
            public void run() {
              File file = fileList.get(index).getFile();
              Intent intent = new Intent();
              intent.setAction(android.content.Intent.ACTION_VIEW);
              intent.setDataAndType(Uri.fromFile(file), getMimetypeFromFile(file));
              try {
                handler.post(new Runnable() {
                  public void run() {
                    MediaPlayerDialog dialog = new MediaPlayerDialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setFile(fileList.get(index).getFile());
                    dialog.show();
                  }
                });
              } catch(Exception e) {
                e.printStackTrace();
              }
            }
          }.start();
        } else if(items[item].equals(STR_DELETE)) {
          deleteEntry(fileList.get(index), index);
        } else if(items[item].equals(STR_CONVERT)){
          // The converter receives this fragment and the handler; it is given the recording's
          // File.
          new ConvertMP3(fragment, handler).convertToMP3(fileList.get(index).getFile());
        } else if(items[item].equals(STR_SHARE)) {
          sendShareIntent(fileList.get(index).getFile());
        } else if(items[item].equals(STR_RENAME)) {
           renameRecording(fileList.get(index).getFile());
        } else if(items[item].equals(STR_SHOW_LOCATION)) {
          showLocation(fileList.get(index));
        } else if(items[item].equals(STR_ATTACH_PICTURE)) {
          attachPicture(fileList.get(index));
        } else if(items[item].equals(STR_SHOW_PICTURE)) {
          showPicture(fileList.get(index));
        } else if(items[item].equals(STR_DELETE_PICTURE)) {
          deletePicture(fileList.get(index), index);
        } else if(items[item].equals(STR_SET_RINGTONE)) {
          setRingtone(fileList.get(index));
        } else if(items[item].equals(STR_SPEECH_TO_TEXT)) {
          new ConvertSTT(fragment, handler).convertToText(fileList.get(index).getFile());
        }
        
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Show a dialog with an OK and Cancel button.
   * @param title
   * @param body
   * @param iconId
   * @param okListener
   * @param cancelListener
   */
  private void showSelectDialog(final CharSequence title, 
                                final CharSequence body,
                                final int iconId,
                                final DialogInterface.OnClickListener okListener,
                                final DialogInterface.OnClickListener cancelListener) {
    // All dialog helpers post their building to the handler, so they may be called from background
    // threads such as the rename and delete workers.
    handler.post(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setIcon(iconId);
        builder.setMessage(body);
        builder.setPositiveButton(getText(R.string.button_ok), okListener);
        builder.setNegativeButton(getText(R.string.button_cancel), cancelListener);
        AlertDialog ad = builder.create();
        ad.show();
      }
    });
  }
  
  /**
   * Show a dialog
   * @param title
   * @param body
   * @param showOkButton if true show OK button
   */
  private void showDialog(final CharSequence title, 
                          final CharSequence body,
                          final boolean showOkButton) {
    // Without the OK button the dialog has no buttons and offers no listener.
    handler.post(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(body);
        if(showOkButton) {
          builder.setPositiveButton(getText(R.string.button_ok), null);
        }
        AlertDialog ad = builder.create();
        ad.show();
      }
    });
  }
  
  /**
   * Show a dialog with an OK button.
   * @param title
   * @param body
   * @param iconId
   * @param listener
   */
  private void showDialog(final CharSequence title, 
                          final CharSequence body,
                          final int iconId,
                          final DialogInterface.OnClickListener listener) {
    handler.post(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // An iconId of -1 means no icon is set.
        if(iconId != -1) {
          builder.setIcon(iconId);
        }
        builder.setMessage(body);
        builder.setPositiveButton(getText(R.string.button_ok), listener);
        AlertDialog ad = builder.create();
        ad.show();
      }
    });
  }
  
  /**
   * Show a dialog, which contains an input container (one line EditText).
   * @param title
   * @param body
   * @param input
   * @param iconId
   * @param okListener
   * @param cancelListener
   */
  private void showInputDialog(final CharSequence title, 
                               final CharSequence body,
                               final EditText input,
                               final int iconId,
                               final DialogInterface.OnClickListener okListener,
                               final DialogInterface.OnClickListener cancelListener) {
    handler.post(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null title or null input is simply skipped, so the same helper can show a plain
        // message with OK and Cancel.
        if(title != null) {
          builder.setTitle(title);
        }
        if(iconId != -1) {
          builder.setIcon(iconId);
        }
        builder.setMessage(body);
        if(input != null) {
          builder.setView(input);
        }
        builder.setPositiveButton(getText(R.string.button_ok), okListener);
        builder.setNegativeButton(getText(R.string.button_cancel), cancelListener);
        AlertDialog ad = builder.create();
        if(input != null) {
          // Forces the soft keyboard open when an input field is shown, so the rename text can be
          // typed at once.
          ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        ad.show();
      }
    });
  }

  /**
   * Sends the recording through a chooser with no title; the file is passed as a file URI in
   * EXTRA_STREAM.
   */
  public void sendShareIntent(File file) {
    String mimetype = getMimetypeFromFile(file);
    if(mimetype == null) {
      mimetype = "application/octet-stream";
    }
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    shareIntent.setType(mimetype);
    getActivity().startActivity(Intent.createChooser(shareIntent, null));
  }
  
  /**
   * Opens a one-line rename dialog prefilled with the plain name and fully selected; OK goes to
   * RenameClickListener and Cancel only hides the keyboard.
   */
  public void renameRecording(File file) {
    String plainFileName = FileUtil.getPlainFileName(file);
    final EditText input = new EditText(getActivity());
    input.setText(plainFileName);
    input.setSingleLine();
    input.setSelectAllOnFocus(true);
    
    RenameClickListener okListener = new RenameClickListener();
    okListener.setInput(input);
    okListener.setFile(file);
    
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        hideKeyboard(input);
      }
    };

    showInputDialog(getText(R.string.rename), getText(R.string.message_new_name),
                    input, -1, okListener, cancelListener);
  }
  
  /**
   * Asks for confirmation and, on OK, deletes the recording with its metadata, picture, cached wav
   * and media store rows on a new thread, then removes the entry at index from the list.
   */
  private void deleteEntry(final RecordEntry entry, final int index) {
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        new Thread() {
          public void run() {
            File file = entry.getFile();
            
            // Return values of the deletes are ignored, so missing auxiliary files are not an
            // error.
            file.delete();
            String plainFileName = FileUtil.getPlainFileName(file);
            new File("/sdcard/voicerecord/meta/" + plainFileName).delete();
            new File("/sdcard/voicerecord/meta/pictures/" + plainFileName + ".jpg").delete();
            new File("/sdcard/voicerecord/cache/" + plainFileName + ".wav").delete();

            // Delete MediaStore entry
            Uri uri = MediaStore.Audio.Media.getContentUriForPath("/sdcard/voicerecord");
            // Both paths of the plain name, so "/sdcard/voicerecord/memo" covers memo.wav and
            // memo.mp3, but not memo2.wav.
            String path = entry.getFile().getParent() + "/" + plainFileName;
            getActivity().getContentResolver().delete(uri, "_data = ? or _data = ?",
                                                      new String[] { path + ".wav", path + ".mp3" });
            // The list is changed on the handler's thread, where the adapter reads it.
            handler.post(new Runnable() {
              public void run() {
                try {
                  fileList.remove(index);
                } catch(IndexOutOfBoundsException e) {
                  Log.e(VoiceRecordActivity.TAG, "Could not remove entry: Index out of bounds");
                }
              }
            });
            // notifyAdapter posts after the removal runnable on the same handler, so the removal
            // runs first and the adapter sees the shortened list.
            FileUtil.rescanSdcard(fragment.getActivity());
            notifyAdapter();
          }
        }.start();
      }
    };
  
    // Cancel needs no action; the dialog simply closes.
    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    };
  
    File f = entry.getFile();
    String plainFileName = FileUtil.getPlainFileName(f);
    // The plain name is passed as the first MessageFormat argument of the confirmation text.
    String message = MessageFormat.format(getText(R.string.message_delete_file).toString(), 
                                          plainFileName);
    showSelectDialog(getText(R.string.dialog_title_confirm), message, R.drawable.dialog_question,
                     positiveListener, negativeListener);
  }
  
  /**
   * After confirmation deletes only pictures/<plain name>.jpg on a new thread, then refresh
   * reloads so the picture flag is recomputed; the picture observer also reacts to the deletion.
   */
  private void deletePicture(final RecordEntry entry, final int index) {
    final File file = entry.getFile();
    final String plainFileName = FileUtil.getPlainFileName(file);
    
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        new Thread() {
          public void run() {
            new File("/sdcard/voicerecord/meta/pictures/" + plainFileName + ".jpg").delete();
            refresh();
          }
        }.start();
      }
    };
  
    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    };
  
    String message = MessageFormat.format(getText(R.string.message_delete_picture).toString(), 
                                          plainFileName);
    showSelectDialog(getText(R.string.dialog_title_confirm), message, R.drawable.dialog_question,
                     positiveListener, negativeListener);
  }
  
  /**
   * @param entry a RecordEntry
   */
  private void showLocation(RecordEntry entry) {
    // Opens a map view for the stored coordinates, e.g. latitude 52.5 and longitude 13.4 give
    // "geo:0,0?q=52.5,13.4"; exceptions are only printed.
    String name = FileUtil.getPlainFileName(entry.getFile());
    try {
      String uri = "geo:0,0?q=" +
                   entry.getLocationLatitude() + 
                   "," +
                   entry.getLocationLongitude(); 
      
      // Returns null when the maps package is not installed, in which case no label is appended.
      Integer mapsVersion = CommonUtil.getMajorPackageVersion(getActivity(), 
                                                              "com.google.android.apps.maps");
      if(mapsVersion != null) {
        if(mapsVersion < 7) {
          // For maps major versions below 7 the recording name is appended as a label, HTML
          // entities decoded first and then URI-encoded, e.g. "...13.4(memo)".
          uri += "(" + Uri.encode(Html.fromHtml(name).toString()) + ")";
        }
      }
      Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(uri));
      try {
        startActivity(mapIntent);
      } catch(Exception e) {
        e.printStackTrace();
      }
    } catch(Exception e) {
       e.printStackTrace();
    }
  }
  
  /**
   * Start the camera app in order to attach a new picture of the voice note.
   * @param entry a RecordEntry
   */
  private void attachPicture(RecordEntry entry) {
    String name = FileUtil.getPlainFileName(entry.getFile());
 
    // The camera writes straight to pictures/<plain name>.jpg; the result brings onActivityResult,
    // which reloads the list.
    Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, 
                          Uri.fromFile(new File("/sdcard/voicerecord/meta/pictures/" + name + ".jpg")));
    try {
      startActivityForResult(cameraintent, Constants.PICTURE_INTENT_REQUEST_CODE);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  
  /**
   * Show an attached picture with an app for JPEGs.
   * @param entry a RecordEntry
   */
  public void showPicture(RecordEntry entry) {
    // The picture MIME type comes from the .jpg extension through getMimetypeFromFile.
    String name = FileUtil.getPlainFileName(entry.getFile());
    File file = new File("/sdcard/voicerecord/meta/pictures/" + name + ".jpg");
    try {
      Intent intent = new Intent();
      intent.setAction(android.content.Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(file), getMimetypeFromFile(file));
      startActivity(intent);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Set the ringtone.
   * @param entry a RecordEntry that should become the ringtone
   */
  public void setRingtone(RecordEntry entry) {
    // Replaces the recording's media store row with one marked as ringtone only and sets that row
    // as the default phone ringtone; the confirmation toast is shown whatever the outcome.
    String name = FileUtil.getPlainFileName(entry.getFile());
    Uri           uri       = null;
    ContentValues values    = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, entry.getFile().getAbsolutePath());
    values.put(MediaStore.MediaColumns.TITLE, name);
    values.put(MediaStore.MediaColumns.MIME_TYPE, getMimetypeFromFile(entry.getFile()));
    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
    values.put(MediaStore.Audio.Media.IS_ALARM, false);
    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
    
    // Remove the old MediaStore entry of the recording
    uri = MediaStore.Audio.Media.getContentUriForPath("/sdcard/voicerecord");
    // Removes the recording's own MediaStore audio row before inserting the new row below.
    getActivity().getContentResolver().delete(uri, 
                                              MediaStore.MediaColumns.DATA + " = ?",
                                              new String[] { entry.getFile().getAbsolutePath() });

    // The insert URI is chosen for the recording's own path, and the URI returned by insert is
    // used as the ringtone.
    uri = MediaStore.Audio.Media.getContentUriForPath(entry.getFile().getAbsolutePath());
    Uri newUri = getActivity().getContentResolver().insert(uri, values);
    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
    
    Toast.makeText(getActivity(), R.string.message_set_ringtone, Toast.LENGTH_SHORT).show();
  }
  
  /**
   * Hide the on screen keyboard.
   * @param input a EditText which has the focus
   */
  private void hideKeyboard(EditText input) {
    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
     .hideSoftInputFromWindow(input.getWindowToken(), 0); 
  }

  /**
   * Handles OK in the rename dialog; setInput and setFile must be called before the dialog is
   * shown, and with no input set the click does nothing.
   */
  class RenameClickListener implements DialogInterface.OnClickListener {
    private EditText input;
    private File file;
    
    public void setInput(EditText input) {
      this.input = input;
    }
    
    public void setFile(File file) {
      this.file = file;
    }
    
    public void onClick(DialogInterface dialog, int which) {
      if(input != null) {
        hideKeyboard(input);
        String plainFileName = FileUtil.getPlainFileName(file);
        String fileExt = FileUtil.getFileExtension(file);
        
        String name = input.getText().toString();
        // An unchanged name only hides the keyboard and leaves every file as it is.
        if(!name.equals(plainFileName)) {
          File wavFile = new File("/sdcard/voicerecord/" + name + ".wav");
          File mp3File = new File("/sdcard/voicerecord/" + name + ".mp3");
          // A name counts as taken if either a wav or an mp3 of that name exists in
          // /sdcard/voicerecord, e.g. renaming memo.mp3 to "x" is refused when x.wav exists; the
          // renamed file is always placed in /sdcard/voicerecord with its old extension.
          if(!wavFile.exists() && !mp3File.exists()) {
            // The old modification time is restored on the new file so entries without a stored
            // file time keep their place in the sort order.
            long savedLastModified = file.lastModified();
            File newFile = new File("/sdcard/voicerecord/" + name + "." + fileExt);
            file.renameTo(newFile);
            newFile.setLastModified(savedLastModified);
            
            // Rename auxiliary files
            File propsFile = new File("/sdcard/voicerecord/meta/" + plainFileName);
            File pictureFile = new File("/sdcard/voicerecord/meta/pictures/" + 
                                        plainFileName + ".jpg");
            File cacheFile = new File("/sdcard/voicerecord/cache/" + 
                                      plainFileName + ".wav");
            if(propsFile.exists()) {
              propsFile.renameTo(new File("/sdcard/voicerecord/meta/" + name));
            }
            if(pictureFile.exists()) {
              pictureFile.renameTo(new File("/sdcard/voicerecord/meta/pictures/" + 
                                            name + ".jpg"));
            }
            if(cacheFile.exists()) {
              cacheFile.renameTo(new File("/sdcard/voicerecord/cache/" + 
                                          name + ".wav"));
            }
            
            // refresh reloads the list from the directory, and rescanSdcard is given the
            // fragment's activity.
            refresh();
            FileUtil.rescanSdcard(fragment.getActivity());
          } else {
            // When the name is taken an info dialog is shown, and its OK reopens the rename dialog
            // for the same file.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                renameRecording(file);
              }
            };
            showDialog(getText(R.string.dialog_title_info),
                       getText(R.string.message_rename_name_exists),
                       -1, listener);
          }
        }
      }
    }
  }
  
  /** Posts work to the UI thread */
  private Handler handler = new Handler();
  /**
   * Reference to this fragment for inner and anonymous classes, which pass it to converters and
   * use its activity.
   */
  private FileListFragment fragment = this;
  private boolean progressVisible = false;
  /**
   * Info line that shows currentDir; set in onActivityCreated and updated through the handler.
   */
  private TextView textInfo;
  /**
   * Directory whose recordings are listed; null until setCurrentDirectory is called, and changed
   * by clicks on directory or ".." entries.
   */
  private String currentDir;
  /** File observer for pictures, will trigger a "refresh()" after changes */
  private FileObserver pictureObserver;
}
