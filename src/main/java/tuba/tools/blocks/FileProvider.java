/*
 * Presents a file as an editable byte sequence. Edits are kept as an ordered list of Insert,
 * RemoveBlock and ReplaceBlock records layered over the unchanged file. Each read translates a
 * position back through that list, newest first, to either an edit's own bytes or a file byte read
 * through a sliding buffer. maxPosition holds the last index of this edited view; insert,
 * deleteRange, write, loadChanges and undo adjust it, and getLength and every read depend on it.
 * save writes the view back into the working file, saveAs writes it to another file, and
 * saveChanges and loadChanges store the edit list itself as a gzip stream. When the file cannot be
 * read or written directly, the constructor uses the RootHelper to remount it, set its mode to 666
 * or edit a cache copy, and restorePermissions puts the mode and mount back.
 */
package tuba.tools.blocks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import tuba.tools.HexEditorApplication;
import tuba.tools.R;
import tuba.tools.analytics.AnalyticsHelper;
import tuba.tools.codec.HexException;
import tuba.tools.codec.HexUtils;
import tuba.tools.codec.StorageChecker;
import tuba.tools.shell.FileMountInfo;
import tuba.tools.shell.RootHelper;

public class FileProvider implements Serializable {

  public static final String TAG = FileProvider.class.getSimpleName();

  /**
   * Working file that reads and save use; after prepareWritableFile it may be a cache copy, with
   * the real file kept in originalFile.
   */
  private File file;
  private File originalFile;
  /**
   * Edit records in the order they were made; getByte and readBytes walk them from the last back,
   * since each record's positions refer to the view as it stood when it was added.
   */
  private ArrayList changes;
  /**
   * Index of the last byte of the edited view, so -1 for an empty file with no edits; getLength
   * returns this plus one.
   */
  private long maxPosition;
  /**
   * File offset where buffer starts; buffer holds raw file bytes from here, not the edited view.
   */
  private long bufferOffset;
  private byte[] buffer;
  /**
   * Transient, so a deserialized provider has null here and openReader reopens the file on the
   * first read.
   */
  private transient RandomAccessFile randomAccessFile;
  private transient ProgressListener listener;
  /**
   * Set by cancel and checked between chunks by writeTo and save; saveAs and save reset it when
   * they start.
   */
  private AtomicBoolean cancelled = new AtomicBoolean(false);
  /**
   * Mode recorded before a chmod to 666, put back by restoreAccess or restoreTargetAccess; null
   * means there is nothing to restore.
   */
  private String savedOctalAccess = null;
  /**
   * Mount as it was before prepareWritableFile remounted it read-write; ensureWritable does not
   * set it.
   */
  private FileMountInfo savedMountInfo = null;
  private boolean searching;
  private boolean stopped;

  public FileProvider(File file) throws IOException, HexException {
    this(file, 0);
  }

  public FileProvider(File file, int bufferUnits) throws IOException, HexException {
    this.searching = false;
    this.file = file;
    // A zero count selects 200 units, and the buffer is twice the count, so 400 bytes by default.
    if (bufferUnits == 0) bufferUnits = 200;
    // Must run before openReader, because it may swap this.file for a cache copy that the reader
    // then opens.
    prepareWritableFile();

    this.bufferOffset = 0;

    this.buffer = new byte[bufferUnits * 2];
    this.changes = new ArrayList();
    // openReader also sets maxPosition from the file length and fills the buffer from offset 0.
    this.randomAccessFile = openReader();
  }

  /**
   * Save data to the tmp file and then move it to the desired file
   */
  private void saveWithTempFile(File file) throws HexException {
    RootHelper rh = RootHelper.getInstance();
    Context context = HexEditorApplication.getInstance();
    FileMountInfo mountPoint;
    try {
      mountPoint = rh.getMountPoint(context, file.getAbsolutePath());
      // Only a read-write mount gets the copy; on a read-only mount nothing is written and no
      // exception is thrown.
      if (mountPoint.isRw()) {
        Log.d(TAG, "Using TMP file workaround");
        String tmpLocation = tempFilePath(file);
        File tmpFile = new File(tmpLocation);

        // The whole edited view goes into a cache file the process can write, and the RootHelper
        // then copies it onto the target.
        writeTo(0, tmpFile, true, false);

        try {
          rh.copy(context, tmpLocation, file.getAbsolutePath());
        } catch (IOException e) {
          throw new HexException(e.getMessage());
        } finally {
          // The cache file is removed whether or not the root copy worked.
          tmpFile.delete();
        }
      }
    } catch (IOException e1) {
      // Only the mount lookup's IOException reaches here; a failed copy is already a HexException
      // with its own message.
      AnalyticsHelper.reportException(e1, "saveFileAs tmp file workaround failed");
      throw new HexException(context.getString(R.string.cant_save_file) + " : " + file.getAbsolutePath());
    }

  }

  private String tempFilePath(File file) {
    Context context = HexEditorApplication.getInstance();

    String tmpFileDirectory = null;
    if (new StorageChecker().isExternalStorageAvailable()) {
      File externalCacheDir = context.getExternalCacheDir();
      if (externalCacheDir != null && externalCacheDir.exists()) {
        tmpFileDirectory = externalCacheDir.getAbsolutePath();
      }
    }

    // java.io.File.canWrite is false for a path that does not exist, so the external cache is kept
    // only when tmp_<name> already exists there and is writable; otherwise the internal cache
    // directory is used.
    if (TextUtils.isEmpty(tmpFileDirectory) || !new File(tmpFileDirectory + "/tmp_" +
        file.getName()).canWrite()) {
      tmpFileDirectory = context.getCacheDir().getAbsolutePath();
    }
    return tmpFileDirectory + "/tmp_" + file.getName();

  }

  private void writeTo(long offset, File dest, boolean createFile, boolean inverse)
      throws HexException {
    // Writes view bytes from offset to getLength() into dest at matching positions; progress 0 is
    // reported first and 100 in the finally block, even on failure or cancel.
    if (listener != null) listener.onProgress(0);
    HexEditorApplication app = HexEditorApplication.getInstance();
    // If createNewFile throws, the RootHelper creates the file instead; an existing file is kept
    // and overwritten in place.
    if (createFile) try {
      dest.createNewFile();
    } catch (IOException e) {
      try {
        RootHelper.getInstance().createNewFile(app, dest.getCanonicalPath());
      } catch (IOException e1) {
        e1.printStackTrace();
        throw new HexException(e1);
      }

    }
    long current = offset;
    RandomAccessFile output = null;
    try {
      output = new RandomAccessFile(dest, "rw");
      // 2 MiB per read; readBytes may return fewer because it stops at each edit boundary, so both
      // loops advance by what actually came back.
      int step = 2 * 1024 * 1024;
      long saved = 0;
      if (!inverse) {
        // Progress is bytes written divided by one percent of the span, floored at 1: a
        // 1,000,000-byte view gives denom 10,000, and 500,000 written bytes report 50.
        long denom = (getLength() - offset) / 100;

        if (denom <= 0) {
          denom = 1;
        }
        do {
          if (current >= getLength()) {
            break;
          }
          byte b[] = readBytes(current, step);
          output.seek(current);
          output.write(b);
          current += b.length;
          if (listener != null) {
            listener.onProgress((int) ((saved += b.length) / denom));
          }
          if (cancelled.get()) break;
        } while (true);

      } else {
        long maxPos = getLength();

        long denom = (maxPos - offset) / 100;
        if (denom <= 0) {
          denom = 1;
        }

        // Writes step-sized chunks from the end toward offset, cutting the last chunk to start at
        // offset. With 5 MiB and offset 0, chunks go at 3 MiB and 1 MiB; then pos is -1 MiB, so
        // size becomes 1 MiB at pos 0, and the loop ends as pos + step reaches 0.
        long pos = maxPos - step;
        do {
          int size = step;
          if (pos < current) {
            size -= current - pos;
            pos = current;
          }
          byte b[] = new byte[size];
          // Repeated reads fill the chunk, because each readBytes call may stop short at an edit
          // boundary.
          for (int j = 0; j < size; ) {
            byte part[] = readBytes(pos + j, size - j);
            System.arraycopy(part, 0, b, j, part.length);
            j += part.length;
          }
          output.seek(pos);
          output.write(b);
          pos -= step;
          if (listener != null) {
            listener.onProgress((int) ((saved += size) / denom));
          }
          if (cancelled.get()) break;
        } while (pos + step > current);
      }

      // dest may be longer than the view, for example after removals, so it is cut to getLength();
      // it is also grown to that length when the loop stopped early.
      if (output.length() != getLength()) {
        output.setLength(getLength());
      }

    } catch (IOException e) {
      throw new HexException(e.getMessage());
    } finally {
      if (listener != null) listener.onProgress(100);
      HexUtils.closeQuietly(output);
    }
  }

  /**
   * Returns whether file can be opened for writing, escalating through the RootHelper when a plain
   * open fails.
   */
  private boolean ensureWritable(final File file) {
    //try to open random access for write, if we get exception this means that we don't have right
    try {
      // Opening in "rw" mode also creates a missing file when the directory allows it.
      RandomAccessFile raf = new RandomAccessFile(file, "rw");
      raf.close();
      return true;
    } catch (Exception e) {
      HexEditorApplication app = HexEditorApplication.getInstance();

      try {
        RootHelper rh = RootHelper.getInstance();
        FileMountInfo mp = rh.getMountPoint(app, file.getAbsolutePath());
        // Unlike prepareWritableFile, the previous mount is not kept in savedMountInfo, so
        // restoreAccess does not remount it.
        if (!mp.isRw()) {
          FileMountInfo info = mp.copy();
          info.setRw(true);
          rh.remount(app, info);
        }
        if (!file.exists()) {
          rh.createNewFile(app, file);
        }

        // Overwrites savedOctalAccess; saveAs and saveChanges put the edited file's value back
        // afterwards.
        savedOctalAccess = rh.getOctalFileAccess(app, file.getAbsolutePath());
        rh.setOctalFileAccess(app, file.getAbsolutePath(), "666");
        // The result comes from canWrite after the chmod, so a root step that did not take effect
        // yields false.
        return file.canWrite();

      } catch (IOException e1) {
        return false;
      }
    }
  }

  private void restoreAccess(File restoringFile) throws HexException {
    HexEditorApplication application = HexEditorApplication.getInstance();

    try {
      RootHelper rh = RootHelper.getInstance();
      if (savedOctalAccess != null) {
        rh.setOctalFileAccess(application, restoringFile.getAbsolutePath(), savedOctalAccess);
        // Each saved value is cleared once applied, so a second call does nothing.
        savedOctalAccess = null;
      }
      if (savedMountInfo != null) {
        rh.remount(application, savedMountInfo);
        savedMountInfo = null;
      }

    } catch (IOException e) {
      e.printStackTrace();
      throw new HexException(e);
    }
  }

  private RandomAccessFile openReader() throws IOException {
    // Opens lazily: in the constructor and, after close or deserialization, on the first read.
    // maxPosition is recomputed from the file length each time the reader is opened.
    if (this.randomAccessFile == null) {
      this.randomAccessFile = new RandomAccessFile(this.file, "r");
      this.maxPosition = this.randomAccessFile.length() - 1;
      this.randomAccessFile.seek(this.bufferOffset);
      this.randomAccessFile.read(this.buffer);
    }
    return this.randomAccessFile;
  }

  private void prepareWritableFile() throws HexException {
    HexEditorApplication app = HexEditorApplication.getInstance();
    try {
      RootHelper rh = RootHelper.getInstance();
      // Nothing is changed when the file is already readable and writable.
      if (!file.canRead() || !file.canWrite()) {
        savedMountInfo = rh.getMountPoint(app, file.getAbsolutePath());
        if (!savedMountInfo.isRw()) {
          FileMountInfo info = savedMountInfo.copy();
          info.setRw(true);
          rh.remount(app, info);
        }

        savedOctalAccess = rh.getOctalFileAccess(app, file.getAbsolutePath());
        rh.setOctalFileAccess(app, file.getAbsolutePath(), "666");

        // Still not accessible after the chmod: the file is root-copied to the cache path, its
        // mode is restored at once, and ownByFile hands the copy to this process. From here on
        // edits work on the copy, and save copies it back to originalFile.
        if (!file.canRead() || !file.canWrite()) {
          String tmpLocation = tempFilePath(file);

          rh.copy(app, file.getAbsolutePath(), tmpLocation);
          rh.setOctalFileAccess(app, file.getAbsolutePath(), savedOctalAccess);
          rh.ownByFile(app, tmpLocation);

          File tmpFile = new File(tmpLocation);
          if (!tmpFile.canRead()) {
            throw new HexException(file.getAbsolutePath());
          }
          originalFile = file;
          this.file = tmpFile;
        }
      }


    } catch (IOException e) {
      e.printStackTrace();
      throw new HexException(e);
    }
  }

  public synchronized byte getByte(long position) {
    // Positions outside the view read as 0.
    if (position < 0 || position > this.maxPosition) {
      return 0;
    }


    // Walks edits newest first, turning a view position into one in the view before each edit. An
    // Insert or ReplaceBlock covering the position supplies the byte. Past an Insert the position
    // moves down by its length, and at or after a RemoveBlock's start it moves up by its length.
    // For example, with a 4-byte removal at 5 as the only edit, position 6 reads file byte 10.
    if (this.changes.size() > 0) {
      for (int i = changes.size() - 1; i >= 0; i--) {
        Change change = (Change) changes.get(i);
        try {
          if (change instanceof Insert) {
            Insert insert = (Insert) change;
            if (HexUtils.inRange(position, insert.getStart(), insert.getEnd())) {
              return insert.data[(int) (position - insert.getStart())];
            } else if (position > insert.getEnd()) {
              position -= insert.getLength();
            }
          } else if (change instanceof RemoveBlock) {
            RemoveBlock deleteBlock = (RemoveBlock) change;
            if (position >= deleteBlock.getStart()) {
              position += deleteBlock.getLength();
            }
          } else if (change instanceof ReplaceBlock) {
            ReplaceBlock replaceBlock = (ReplaceBlock) change;
            if (HexUtils.inRange(position, replaceBlock.getStart(), replaceBlock.getEnd())) {
              return replaceBlock.data[(int) (position - replaceBlock.getStart())];
            }
          }
        } catch (ArrayIndexOutOfBoundsException ex) {
          Log.d(TAG, "start = " + change.getStart());
          Log.d(TAG, "end = " + change.getEnd());
          Log.d(TAG, "Length = " + change.getLength());
          System.exit(0);
        }

      }
    }
    // The mapped position is a raw file offset. Reading past the window restarts it at that
    // position. Reading below it slides it back half a window, or restarts it at the position when
    // that is more than half a window below, clamped at 0. With the 400-byte default and offset
    // 1000, position 900 gives offset 800 and position 700 gives 700.
    int bufferHalf = this.buffer.length / 2;
    if (position >= this.bufferOffset + this.buffer.length) {
      if (position > this.bufferOffset + bufferHalf) {
        this.bufferOffset = position;
      } else {
        this.bufferOffset += bufferHalf;
      }
      try {
        RandomAccessFile raf = openReader();
        raf.seek(bufferOffset);
        // Zero fill makes bytes past the file's end read as 0, such as the gap left by writing or
        // inserting beyond the end.
        Arrays.fill(this.buffer, (byte) 0);
        raf.read(this.buffer);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else if (position < this.bufferOffset) {
      if (position < this.bufferOffset - bufferHalf) {
        this.bufferOffset = position;
      } else {
        this.bufferOffset -= bufferHalf;
      }
      if (this.bufferOffset < 0) {
        this.bufferOffset = 0;
      }
      try {
        RandomAccessFile raf = openReader();
        raf.seek(this.bufferOffset);
        Arrays.fill(this.buffer, (byte) 0);
        raf.read(this.buffer);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    int offset = (int) (position - this.bufferOffset);
    try {
      if (offset >= buffer.length) {
        throw new IllegalStateException("Some shit happens, need to debug this : \n" +
            "position = " + position + "\n" +
            "currentFileOffset = " + bufferOffset + "\n" +
            "buffer.length = " + buffer.length + "\n" +
            "file.length = " + randomAccessFile.length() + "\n" +
            "maxPosition = " + maxPosition
        );
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return this.buffer[offset];
  }

  public long search(long startPosition, byte[] pattern, boolean backward) {
    long maxPosition = getLength();

    // The pattern must be shorter than the view and the start must lie inside it, or -1 comes back
    // at once.
    if (pattern.length == 0 || pattern.length >= maxPosition || startPosition >= maxPosition) {
      return -1;
    }
    // stopped is cleared here, so stop() only ends a search that is already running.
    this.stopped = false;
    this.searching = true;
    search:
    while (!this.stopped) {
      // Compares the pattern with the bytes from startPosition; on a mismatch startPosition moves
      // one step and matching restarts. Forward, the last start tried still leaves room for the
      // pattern: with a 10-byte view and a 3-byte pattern it is 7. Backward, the scan ends once
      // the start drops below 0.
      int matches = 0;

      do {
        if (matches >= pattern.length || this.stopped) {
          if (backward) {
            startPosition--;
            if (startPosition < 0) {
              break search;
            }
          } else if (pattern.length + startPosition < maxPosition) {
            startPosition++;
          } else {
            break search;
          }
          break;
        }
        if (getByte(startPosition + matches) != pattern[matches]) {
          if (backward) {
            startPosition--;
            if (startPosition < 0) {
              break search;
            }
          } else if (pattern.length + startPosition < maxPosition) {
            startPosition++;
          } else {
            break search;
          }
          break;
        }
        // Returns the start of the first match, and startPosition itself counts as a candidate.
        if (matches == pattern.length - 1) {
          this.searching = false;
          return startPosition;
        }
        matches++;
      } while (true);
    }
    this.searching = false;
    return -1;
  }

  public void close() {
    try {
      // Drops the reader and every edit, and ignores IOExceptions from close; a later read reopens
      // the file through openReader.
      if (this.randomAccessFile != null) {
        this.randomAccessFile.close();
        this.randomAccessFile = null;
      }
      this.changes.clear();
    } catch (IOException ex) {
    }
  }

  public void deleteRange(long start, long end) {
    // The block records the current maxPosition, and the view shrinks by its length.
    RemoveBlock delete = new RemoveBlock(start, end, this.maxPosition);

    this.changes.add(delete);
    this.maxPosition -= delete.getLength();
  }

  public void write(long position, byte[] value) {
    overwrite(position, value);
    // Unlike overwrite, this grows the view when the bytes reach past its end: with maxPosition
    // 99, 4 bytes at 98 make it 101.
    this.maxPosition = Math.max(this.maxPosition, position + value.length - 1);

  }

  public void saveAs(File file) throws HexException {
    cancelled.set(false);
    // The edited file's mode is set aside so ensureWritable can record the target's mode;
    // restoreTargetAccess swaps them back even if writing fails.
    String editedAccess = savedOctalAccess;
    savedOctalAccess = null;
    try {
      // A writable target gets the full view directly; otherwise it goes through a cache file and
      // a root copy.
      if (ensureWritable(file)) {
        writeTo(0, file, true, false);
      } else {
        //workaround
        saveWithTempFile(file);
      }
    } finally {
      restoreTargetAccess(file, editedAccess);
    }

  }

  /**
   * Callers clear savedOctalAccess first, so that ensureWritable records the target's own mode
   * there before setting 666. This puts that mode back on the target, and the edited file's mode
   * back in savedOctalAccess for restorePermissions.
   */
  private void restoreTargetAccess(File target, String editedAccess) throws HexException {
    String targetAccess = savedOctalAccess;
    savedOctalAccess = editedAccess;
    if (targetAccess != null) {
      try {
        RootHelper.getInstance().setOctalFileAccess(HexEditorApplication.getInstance(),
            target.getAbsolutePath(), targetAccess);
      } catch (IOException e) {
        throw new HexException(e);
      }
    }
  }


  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }

  public synchronized byte[] readBytes(long start, int size) {
    // Returns null for a start outside the view. Otherwise it returns at most size bytes, cut at
    // the view end and at the first edit boundary, so every array comes from one source and
    // callers loop for more.
    if (start < 0 || start > this.maxPosition) {
      return null;
    }
    long end = start + size;
    byte[] output;

    // With a 1000-byte view, readBytes(990, 100) yields 10 bytes.
    if (end > getLength())
      end = getLength();

    // Uses the same newest-first translation as getByte, and also pulls end back to the start of
    // an Insert, RemoveBlock or ReplaceBlock that begins inside the run, so the raw read below
    // never crosses an edit.
    if (this.changes.size() > 0) {
      for (int i = changes.size() - 1; i >= 0; i--) {
        Change change = (Change) changes.get(i);
        if (change instanceof Insert) {
          Insert insert = (Insert) change;
          // When start lies inside an Insert, the rest of its data, up to the run length, is the
          // whole result.
          if (HexUtils.inRange(start, insert.getStart(), insert.getEnd())) {
            int position = (int) (start - insert.getStart());
            int length = insert.data.length - position;
            if (length > (end - start)) {
              length = (int) (end - start);
            }
            output = new byte[length];
            System.arraycopy(insert.data, position, output, 0, output.length);
            return output;
          } else if (start > insert.getEnd()) {
            start -= insert.getLength();
            end -= insert.getLength();
          } else if (HexUtils.inRange(insert.getStart(), start, start + size - 1) && insert.getStart() < end) {
            end = insert.getStart();
          }
        } else if (change instanceof RemoveBlock) {
          RemoveBlock deleteBlock = (RemoveBlock) change;
          if (start < deleteBlock.getStart()) {
            if (HexUtils.inRange(deleteBlock.getStart(), start, start + size - 1) && deleteBlock.getStart() < end) {
              end = deleteBlock.getStart();
            }
          } else {
            start += deleteBlock.getLength();
            end += deleteBlock.getLength();
          }
        } else if (change instanceof ReplaceBlock) {
          ReplaceBlock replaceBlock = (ReplaceBlock) change;
          if (HexUtils.inRange(start, replaceBlock.getStart(), replaceBlock.getEnd())) {
            int position = (int) (start - replaceBlock.getStart());
            int length = replaceBlock.data.length - position;
            if (length > (end - start)) {
              length = (int) (end - start);
            }
            output = new byte[length];
            System.arraycopy(replaceBlock.data, position, output, 0, output.length);
            return output;
          } else if (HexUtils.inRange(replaceBlock.getStart(), start, start + size) && replaceBlock.getStart() < end) {
            end = replaceBlock.getStart();
          }
        }
      }
    }

    // A start beyond the raw file, possible after a write past the end, leaves the array
    // zero-filled; a short read leaves the tail as zeros.
    output = new byte[(int) (end - start)];
    try {
      RandomAccessFile raf = openReader();
      if (start <= raf.length()) {
        raf.seek(start);
        raf.read(output);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return output;
  }

  public void restorePermissions() throws HexException {
    // Mode and mount were changed on the real file, so when a cache copy is being edited the
    // restore targets originalFile.
    if (originalFile != null) {
      restoreAccess(originalFile);
    } else {
      restoreAccess(file);
    }
  }

  public void insert(long position, byte[] value) {
    Insert insert = new Insert(position, value, this.maxPosition);
    this.changes.add(insert);
    // Inserting past the end first grows the view to position - 1, so the gap becomes part of it:
    // with maxPosition 99, 5 bytes at 120 give 119 and then 124.
    if (position > this.maxPosition) this.maxPosition = position - 1;
    this.maxPosition += insert.getLength();
  }


  public void saveChanges(File file) throws HexException {

    GZIPOutputStream output = null;
    String editedAccess = savedOctalAccess;
    savedOctalAccess = null;
    try {
      // ensureWritable runs only when the target is not already writable.
      if (!file.canWrite()) {
        if (!ensureWritable(file)) {
          throw new HexException(R.string.cant_save_file);
        }

      }

      // Each edit's toBytes goes into one gzip stream in list order; loadChanges reads the same
      // stream back.
      output = new GZIPOutputStream(new FileOutputStream(file));
      Iterator iter = this.changes.iterator();

      while (iter.hasNext()) {
        Change change = (Change) iter.next();
        byte[] bytes = change.toBytes();
        output.write(bytes, 0, bytes.length);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new HexException(R.string.cant_save_file);
    } finally {
      HexUtils.closeQuietly(output);
      // Runs after the stream is closed, and even when writing failed.
      restoreTargetAccess(file, editedAccess);
    }
  }

  public void overwrite(long position, byte[] value) {
    // maxPosition is left unchanged, so bytes past the end stay outside the view; write() is the
    // variant that extends it.
    ReplaceBlock overwrite = new ReplaceBlock(position, value, this.maxPosition);
    this.changes.add(overwrite);
  }


  public void loadChanges(File file) throws HexException {
    List loadedChanges = new ArrayList();
    // Replays the stream against the raw file length and rebuilds maxPosition the way insert,
    // deleteRange and write would; edits made so far are not counted.
    long offset = this.file.length() - 1;
    Context context = HexEditorApplication.getInstance();
    DataInputStream di = null;


    try {
      int diffType;
      di = new DataInputStream(new GZIPInputStream(new FileInputStream(file)));
      while ((di.available() != 0)) {
        diffType = di.readByte();
        // Tag bytes -15, -14 and -13 select Insert, RemoveBlock and ReplaceBlock; any other tag is
        // a format error.
        switch (diffType) {
          case -15:
            Insert insert = Insert.read(di);
            loadedChanges.add(insert);
            if (offset < insert.getStart()) {
              // An Insert beyond the end first moves offset to its start minus one: with a
              // 100-byte file, 5 bytes at 120 give 119, then 124.
              offset += insert.getStart() - offset - 1;
            }
            offset += insert.getLength();
            break;
          case -14:
            RemoveBlock delete = RemoveBlock.read(di);
            // A removal must end inside the view built so far, or the stream is rejected.
            if (offset >= delete.getEnd()) {
              loadedChanges.add(delete);
              offset -= delete.getLength();
              break;
            }
            throw new HexException(context.getString(R.string.diff_format_error));
          case -13:
            ReplaceBlock ow = ReplaceBlock.read(di);
            if (ow.getEnd() > offset) {
              offset = ow.getEnd();
            }
            loadedChanges.add(ow);
            break;
          default:
            throw new HexException(context.getString(R.string.diff_format_error));
        }
        if (offset < 0) {
          new Exception().printStackTrace();
          throw new HexException(context.getString(R.string.diff_format_error));
        }
      }
      // Edits are replaced only after the whole stream parses, so a bad file leaves the current
      // edits and length as they were.
      this.changes.clear();
      this.changes.addAll(loadedChanges);
      this.maxPosition = offset;
    } catch (IOException ex) {
      throw new HexException(context.getString(R.string.diff_format_error), ex);
    } finally {
      HexUtils.closeQuietly(di);
    }
  }

  public boolean hasChanges() {
    return this.changes != null && !this.changes.isEmpty();
  }

  /**
   * Undoing an Insert or a ReplaceBlock restores the maxPosition stored with it, which drops what a
   * write past the end added, and undoing a RemoveBlock adds its length back.
   */
  public void undo() {
    if (!this.changes.isEmpty()) {
      Change change = (Change) this.changes.get(this.changes.size() - 1);
      if (change instanceof Insert || change instanceof ReplaceBlock) {
        this.maxPosition = change.getPreviousMaxPosition();
      } else if (change instanceof RemoveBlock) {
        this.maxPosition += change.getLength();
      }
      if (this.changes.size() >= 1) {
        this.changes.remove(this.changes.size() - 1);
      }
    }
  }

  public String getFilePath() {
    // Reports the real file even while a cache copy is being edited; getPath returns the copy's
    // path.
    if (originalFile != null) {
      return originalFile.getAbsolutePath();
    }

    return this.file.getAbsolutePath();
  }

  public long getLength() {
    return this.maxPosition + 1;
  }

  public void save() throws HexException {
    // With no edits it throws instead of rewriting the file.
    if (this.changes.isEmpty()) {
      throw new HexException(HexEditorApplication.getInstance().getString(R.string.nothing_to_save));
    }
    long minPos;
    Context context = HexEditorApplication.getInstance();
    cancelled.set(false);
    RandomAccessFile output = null;
    try {
      output = new RandomAccessFile(this.file, "rw");
      ReplaceBlock write;

      // minPos stays Long.MAX_VALUE only when every edit is a ReplaceBlock, since those are
      // skipped.
      minPos = Long.MAX_VALUE;
      for (Object obj : changes) {
        Change change = (Change) obj;
        if (change instanceof ReplaceBlock) {
          continue;
        }
        if (change.getStart() < minPos) {
          minPos = change.getStart();
        }
      }
      if (minPos == Long.MAX_VALUE) {
        // With only overwrites, each is written in place in list order, so later ones win where
        // they overlap, and the file is lengthened for any that end past it.
        Iterator iter = this.changes.iterator();
        while (iter.hasNext()) {
          Change change = (Change) iter.next();
          long end = change.getEnd();
          // if we are going to write behind last position of file, do it
          if (output.length() < end + 1) {
            output.setLength(end + 1);
          }
          output.seek(change.getStart());
          write = (ReplaceBlock) change;
          output.write(write.data);
          // A cancel returns with the edits still recorded; the finally block still closes the
          // file and restores permissions.
          if (cancelled.get()) return;
        }

      } else {
        // Inserts and removals shift bytes both ways, so the edited view goes to a cache file
        // first and is then copied over the file.
        File tmpFile = new File(tempFilePath(file));
        try {
          writeTo(0, tmpFile, true, false);
          if (cancelled.get()) return;
          RootHelper.getInstance().copy(context, tmpFile.getAbsolutePath(), file.getAbsolutePath());
        } finally {
          tmpFile.delete();
        }
      }


      // Edits are cleared only after the bytes are on disk, and the buffer is then refilled from
      // the file at the same offset.
      this.changes.clear();
      // reload the read buffer
      RandomAccessFile reader = openReader();
      reader.seek(this.bufferOffset);
      reader.read(this.buffer);

      // When a cache copy was edited, it is copied back over the real file.
      if (originalFile != null) {
        RootHelper rh = RootHelper.getInstance();
        rh.copy(context, file.getAbsolutePath(), originalFile.getAbsolutePath());
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw new HexException(context.getString(R.string.io_error) + " : " + ex.getMessage());
    } finally {
      HexUtils.closeQuietly(output);
      // Permissions and mount are restored after every save, including a failed one.
      restorePermissions();
    }
  }

  public String getPath() {
    return this.file.getPath();
  }

  public void stop() {
    // Read by search's loops to end a running scan.
    this.stopped = true;
  }

  public void cancel() {
    // Checked by writeTo after each chunk and by save between overwrites.
    this.cancelled.set(true);
  }

  public boolean hasEdits() {
    return this.changes.size() != 0;
  }
}
