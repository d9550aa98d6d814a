package com.lanrevan.verification;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanrevan.storage.Logger;

class SendCodeProgressUpdate
  implements Runnable
{
  private final Activity activity;
  private final EditText codeField;
  final SendCodeCallback outerCallback;
  private final ProgressBar progressBar;
  private final Button sendButton;
  private final int status;
  
  SendCodeProgressUpdate(SendCodeCallback callback, ProgressBar progressBar, int status, Activity activity, Button sendButton, EditText editText)
  {
    this.outerCallback = callback;
    this.progressBar = progressBar;
    this.status = status;
    this.activity = activity;
    this.sendButton = sendButton;
    this.codeField = editText;
  }
  
  public void run()
  {
    this.progressBar.setVisibility(8);
    if (this.status == 1)
    {
      Logger.debug("---------Verification.SEND_SUCCESS");
      Verification.resendTimer = new ResendTimer(120000L, 1000L, this.activity, this.sendButton);
      this.sendButton.setClickable(false);
      Verification.resendTimer.start();
      this.codeField.requestFocus();
    }
    else
    {
      this.sendButton.setText("Send");
    }
  }
}
