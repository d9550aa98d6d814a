package com.lanrevan.verification;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.lanrevan.storage.Logger;

public class ResendTimer
  extends CountDownTimer
{
  private Context context;
  Button sendButton;
  
  public ResendTimer(long millisInFuture, long countDownInterval, Context context, Button sendButton)
  {
    super(millisInFuture, countDownInterval);
    this.context = context;
    this.sendButton = sendButton;
  }
  
  public void onFinish()
  {
    Logger.debug("timer finish");
    ((Activity)this.context).runOnUiThread(new ResendTimerFinishUpdate(this));
  }
  
  public void onTick(long millisUntilFinished)
  {
    ((Activity)this.context).runOnUiThread(new ResendTimerTickUpdate(this, millisUntilFinished));
  }
}
