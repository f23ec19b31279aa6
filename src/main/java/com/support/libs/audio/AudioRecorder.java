/*
 * Records microphone audio into a new AMR narrow-band file under the app temp directory through
 * one shared instance. start builds and starts a MediaRecorder, notifies the listener and sets the
 * flag that getVolume checks; stop releases the recorder, and cancel also deletes the file.
 * getOutputPath gives the file of the latest start until cancel clears it.
 */
package com.support.libs.audio;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.support.libs.storage.AppPaths;

import java.io.File;
import java.io.IOException;

public class AudioRecorder
{
    public static interface RecordListener
    {
        public abstract void onStarted();
    }

    public static AudioRecorder getInstance()
    {
        // Checked twice, the second time under the class lock, so concurrent first callers still
        // create one instance.
        if(instance == null)
            synchronized(AudioRecorder.class)
            {
                if(instance == null)
                    instance = new AudioRecorder();
            }
        return instance;
    }

    public void setListener(RecordListener recordListener)
    {
        listener = recordListener;
    }

    public void start()
    {
        try {
            // Cleared first so that a failed start leaves getVolume returning 1.
            recording = false;
            File cacheDir = new File(AppPaths.tempDir);
            if(!cacheDir.exists())
                cacheDir.mkdirs();
            // The file is named by the current time in milliseconds followed by ".amr", so each
            // start gets a new file.
            String fileName = (new StringBuilder()).append(System.currentTimeMillis()).append(".amr").toString();
            File outputFile = new File(cacheDir, fileName);
            outputPath = outputFile.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            // Set only after prepare and start return; an IOException or RuntimeException above is
            // printed and swallowed, so the listener is not called and recording stays false.
            recording = true;
            if(listener != null)
                listener.onStarted();
        }
        catch(RuntimeException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps amplitude 0..32767 onto 1..maxLevel; e.g. maxLevel=7 and amplitude 16384 gives 1 + 3 = 4.
     */
    public int getVolume(int maxLevel)
    {
        if(!recording)
            return 1;
        try
        {
            // Upper bound example: maxLevel 7 and amplitude 32767 give 229369 / 32768 = 6, plus 1
            // is 7, so dividing by 32768 keeps the result at most maxLevel.
            return 1 + (maxLevel * recorder.getMaxAmplitude()) / 32768;
        }
        catch(Exception exception)
        {
            // fall back to the minimum level
        }
        return 1;
    }

    public void stop()
    {
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    public void cancel()
    {
        // The file is deleted only after the recorder has been reset and released.
        stop();
        if(!TextUtils.isEmpty(outputPath))
        {
            new File(outputPath).delete();
            // Cleared so getOutputPath returns null after a cancel.
            outputPath = null;
        }
    }

    public String getOutputPath()
    {
        return outputPath;
    }

    private static AudioRecorder instance;
    public RecordListener listener;
    private MediaRecorder recorder;
    private boolean recording;
    private String outputPath;
}
