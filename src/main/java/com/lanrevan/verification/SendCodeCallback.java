package com.lanrevan.verification;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

class SendCodeCallback
  implements Verification.VerifyListener
{
  private final Activity activity;
  private final EditText codeField;
  final SendCodeTask outerTask;
  private final ProgressBar progressBar;
  private final Button sendButton;
  
  SendCodeCallback(SendCodeTask taskObject, Activity activity, ProgressBar progressBar, Button sendButton, EditText codeField)
  {
    this.outerTask = taskObject;
    this.activity = activity;
    this.progressBar = progressBar;
    this.sendButton = sendButton;
    this.codeField = codeField;
  }
  
  public void onProgress(int status)
  {
    this.activity.runOnUiThread(new SendCodeProgressUpdate(this, this.progressBar, status, this.activity, this.sendButton, this.codeField));
  }
  
  public void onResult(int state, String message) {}
}
