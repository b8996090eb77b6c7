/*
 * Wraps the platform SpeechRecognizer as a small state machine that native code drives:
 * CreateListening (0→1), StartListening (1→2), StopListening (3→1) and DestroyListening (1→0).
 * Each call checks status on the calling thread, posts the recognizer work to the main looper and
 * updates status at once, before the posted work has run. The object is its own
 * RecognitionListener. Its callbacks move status (speech start sets 3; end of speech sets 1; an
 * error sets 1 unless status is 0) and forward text with a numeric type code to native
 * OnGetResultCallback.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

public class MessiahSpeechRecognizer implements RecognitionListener {
    /**
     * Set in the constructor, so getInstance() works right after construction; CreateListening
     * also registers this instance as the recognizer's listener.
     */
    public static MessiahSpeechRecognizer instance;
    private static Activity m_activity;
    private boolean isRecognitionAvailable = false;
    private int status = 0; //0=初始， 1=已创建Listening， 2=正在Listening， 3=正在SpeechInput
    private SpeechRecognizer mRecognizer;

    static {
        System.loadLibrary("Game");
    }

    public MessiahSpeechRecognizer(Activity activity) {
        m_activity = activity;
        instance = this;
        isRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(m_activity);
        Log.d("Messiah SR", "isRecognitionAvailable: " + String.valueOf(isRecognitionAvailable));
    }
    
    public static MessiahSpeechRecognizer getInstance() {
        Log.d("Messiah SR", "getInstance");
        if (instance == null) {
            Log.d("Messiah SR", "instance is null");
        }
        return instance;
    }
    
    public void initialize() {
        NativeRegisterClass();
    }

    public boolean IsRecognitionAvailable() {
        return isRecognitionAvailable;
    }

    /**
     * The language tag in llan goes straight into EXTRA_LANGUAGE, and partial results are
     * requested so onPartialResults can report text while the user speaks.
     */
    public void StartListening(final String llan) {
        if (status != 1) {
            Log.d("Messiah SR", "StartListening fail: status=" + String.valueOf(status));
            return;
        }

        Handler mainHandler = new Handler(m_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent =  new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        llan);
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                mRecognizer.startListening(intent);
                Log.d("Messiah SR","startListening");
            }
        });
        // Status moves to 2 at once, so a second StartListening is rejected even before the posted
        // start has run.
        status = 2;
    }

    public void StopListening() 
    {
        // Status 3 is reached only through onBeginningOfSpeech, so a stop before any speech is
        // detected is rejected; until then the session leaves state 2 only through onEndOfSpeech
        // or onError.
        if (status != 3) {
            Log.d("Messiah SR", "StopListening fail: status=" + String.valueOf(status));
            return;
        }

        Handler mainHandler = new Handler(m_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecognizer.stopListening();
                Log.d("Messiah SR","stopListening");
            }
        });
        status = 1;
    }

    public void CreateListening()
    {
        if (!isRecognitionAvailable) {
            Log.d("Messiah SR", "CreateListening fail: isRecognitionAvailable=False");
            return;
        }

        if (status != 0) {
            Log.d("Messiah SR", "CreateListening fail: status=" + String.valueOf(status));
            return;
        }

        Handler mainHandler = new Handler(m_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRecognitionAvailable) {
                    mRecognizer =
                            SpeechRecognizer.createSpeechRecognizer(m_activity);
                }
                // Creation and listener binding happen on the main looper, the same one the other
                // posted calls use, so all of them run in the order they were posted.
                mRecognizer.setRecognitionListener(instance);
                Log.d("Messiah SR","createSpeechRecognizer");
            }
        });
        status = 1;
    }

    public void DestroyListening()
    {
        // Allowed only between sessions (status 1); while listening or during speech it is
        // rejected, and afterwards CreateListening may be called again.
        if (status != 1) {
            Log.d("Messiah SR", "DestroyListening fail: status=" + String.valueOf(status));
            return;
        }

        Handler mainHandler = new Handler(m_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecognizer.destroy();
                Log.d("Messiah SR","destroy");
            }
        });
        status = 0;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.d("Messiah SR", "onReadyForSpeech");
        // Type codes sent to native: 7 ready, 6 speech began, 4 speech ended, 3 error, 2 event, 1
        // final result, 0 partial result.
        OnGetResultCallback("onReadyForSpeech", 7);
    }
    
    @Override
    public void onBeginningOfSpeech() {
        Log.d("Messiah SR", "onBeginningOfSpeech");
        OnGetResultCallback("onBeginningOfSpeech", 6);
        status = 3;
    }
    
    @Override
    public void onRmsChanged(float rmsdB) {
    }
    
    @Override
    public void onBufferReceived(byte[] buffer) {
    }
    
    @Override
    public void onEndOfSpeech() {
        Log.d("Messiah SR", "onEndOfSpeech");
        OnGetResultCallback("onEndOfSpeech", 4);
        // Returning to 1 lets a new StartListening follow without recreating the recognizer.
        status = 1;
    }
    
    @Override
    public void onError(int error) {
        String resultString = "onError: error=" + String.valueOf(error);
        Log.d("Messiah SR", resultString);
        OnGetResultCallback(resultString, 3);
        // Status stays 0 if the recognizer was already destroyed; otherwise it returns to 1 so
        // listening can start again.
        if (status != 0) {
            status = 1;
        }
    }
    
    @Override
    public void onResults(Bundle results) {
        Log.d("Messiah SR", "onResults");
        ArrayList<String> resultArray = null;
        // Only the first entry of the final results is forwarded; a null or empty list sends
        // nothing.
        resultArray = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(resultArray!=null&&resultArray.size() > 0){
            OnGetResultCallback(resultArray.get(0),1);
        }
    }
    
    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.d("Messiah SR", "onPartialResults");
        ArrayList<String> resultArray = null;
        // Partial text is read from the UNSTABLE_TEXT extra rather than RESULTS_RECOGNITION, and
        // again only its first entry is forwarded.
        resultArray = partialResults.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
        if(resultArray!=null&&resultArray.size() > 0){
            OnGetResultCallback(resultArray.get(0), 0);
        }
    }
    
    @Override
    public void onEvent(int eventType, Bundle params) {
        // The whole Bundle is flattened with toString() into the message text.
        String resultString = "onEvent: " + String.valueOf(eventType) + "; params: " + params.toString();
        Log.d("Messiah SR", resultString);
        OnGetResultCallback(resultString, 2);
    }

    public static native void NativeRegisterClass();
    public static native void OnGetResultCallback(String input, int resultType);
}
