package com.lanrevan.verification;

import android.widget.Button;
import android.widget.ProgressBar;

class SendCodeFailureUpdate
  implements Runnable
{
  final SendCodeTask outerTask;
  private final ProgressBar progressBar;
  private final Button sendButton;
  
  SendCodeFailureUpdate(SendCodeTask taskObject, ProgressBar progressBar, Button sendButton)
  {
    this.outerTask = taskObject;
    this.progressBar = progressBar;
    this.sendButton = sendButton;
  }
  
  public void run()
  {
    this.progressBar.setVisibility(8);
    this.sendButton.setText("Send");
  }
}
