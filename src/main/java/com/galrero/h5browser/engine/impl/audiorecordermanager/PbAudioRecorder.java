/*
 * Captures microphone PCM through AudioRecord on a background thread, appending raw bytes after a
 * 44-byte placeholder in a cache file, then fills in the WAV header once recording stops. Create
 * sets the sample rate for the next start, and start opens the recorder and file and launches the
 * worker. close or cancelRecord clears the recording flag, waits for the worker and releases the
 * recorder; close keeps the file as lastRecordPath, cancelRecord deletes it.
 */
package com.galrero.h5browser.engine.impl.audiorecordermanager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone for a page (pbE.SYS().startRecord/stopRecord) into a 16-bit mono WAV file
 * in the app's cache. Returns 0 on success and a negative number on failure.
 */
public class PbAudioRecorder {
    private static final PbAudioRecorder instance = new PbAudioRecorder();

    private int sampleRate = 44100;
    private AudioRecord audioRecord;
    private Thread worker;
    private volatile boolean recording = false;
    private File currentFile;
    private String lastRecordPath = "";

    public static PbAudioRecorder getInstance() {
        return instance;
    }

    public synchronized void Create(int sampleRate) {
        // Ignored while recording, because the header written at close uses sampleRate and must
        // match the rate the data was captured at.
        if (!recording) {
            this.sampleRate = sampleRate;
        }
    }

    public synchronized int start() {
        if (recording) {
            // -2 means a recording is already running; every other failure of start returns -1.
            return -2;
        }
        Context context = PbGlobalData.getInstance().getContext();
        if (context == null) {
            return -1;
        }
        int bufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufSize <= 0) {
            // getMinBufferSize returns a negative error code for unsupported settings; the
            // fallback at 44100 Hz is 44100 / 5 = 8820 bytes, 4410 16-bit samples or 0.1 s of mono
            // sound.
            bufSize = sampleRate / 5;
        }
        FileOutputStream fileOut = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                return -1;
            }
            currentFile = new File(context.getCacheDir(), "pbrecord_" + System.currentTimeMillis() + ".wav");
            final FileOutputStream out = new FileOutputStream(currentFile);
            fileOut = out;
            // Reserves 44 zero bytes for the WAV header, which writeWavHeader overwrites once the
            // data length is known.
            out.write(new byte[44]);
            audioRecord.startRecording();
            // Set before the worker starts so its loop runs; being volatile, the false written by
            // stopWorker reaches the worker thread.
            recording = true;
            final AudioRecord rec = audioRecord;
            final byte[] buffer = new byte[bufSize];
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker owns out and closes it when the loop ends, so close and
                        // cancelRecord never close the stream themselves.
                        while (recording) {
                            int n = rec.read(buffer, 0, buffer.length);
                            if (n > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
            worker.start();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Undoes a start that failed partway: the stream and the recorder opened so far are
            // closed and released, and the recording flag stays false.
            recording = false;
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ignored) {
                }
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return -1;
        }
    }

    private void stopWorker() {
        recording = false;
        if (worker != null) {
            try {
                // Waits at most 2 seconds for the worker to finish its last read and close the
                // file before the recorder is released and the header written.
                worker.join(2000);
            } catch (InterruptedException ignored) {
            }
            worker = null;
        }
        if (audioRecord != null) {
            try {
                // stop can throw if the recorder is not recording; release still runs afterwards.
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Ends the recording and keeps it as the last record.
     */
    public synchronized int close() {
        if (!recording || currentFile == null) {
            return -1;
        }
        stopWorker();
        try {
            writeWavHeader(currentFile, sampleRate);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        lastRecordPath = currentFile.getAbsolutePath();
        currentFile = null;
        return 0;
    }

    /**
     * Ends the recording and drops it.
     */
    public synchronized int cancelRecord() {
        if (!recording || currentFile == null) {
            return -1;
        }
        stopWorker();
        // The unfinished recording is deleted, while lastRecordPath keeps any earlier record.
        currentFile.delete();
        currentFile = null;
        return 0;
    }

    public synchronized String getLastRecordPath() {
        return lastRecordPath;
    }

    public synchronized void removeRecord(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        new File(path).delete();
        // lastRecordPath is cleared only when it names the file just deleted.
        if (path.equals(lastRecordPath)) {
            lastRecordPath = "";
        }
    }

    private static void writeWavHeader(File file, int sampleRate) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Audio bytes are the file length minus the header; e.g. one second at 44100 Hz gives
            // 88200 data bytes, a byteRate of 88200 and a RIFF size of 88236.
            long dataLen = raf.length() - 44;
            int byteRate = sampleRate * 2;
            raf.seek(0);
            raf.writeBytes("RIFF");
            // RandomAccessFile writes numbers big-endian, so each one is byte-reversed into the
            // little-endian order WAV uses.
            raf.writeInt(Integer.reverseBytes((int) (dataLen + 36)));
            raf.writeBytes("WAVEfmt ");
            raf.writeInt(Integer.reverseBytes(16));
            // Format code 1 (PCM) and channel count 1; the sample rate and byteRate follow, then
            // block align 2 and 16 bits per sample.
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeInt(Integer.reverseBytes(sampleRate));
            raf.writeInt(Integer.reverseBytes(byteRate));
            raf.writeShort(Short.reverseBytes((short) 2));
            raf.writeShort(Short.reverseBytes((short) 16));
            raf.writeBytes("data");
            raf.writeInt(Integer.reverseBytes((int) dataLen));
        }
    }
}
