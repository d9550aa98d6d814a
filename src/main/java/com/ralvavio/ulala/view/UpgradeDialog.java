/*
 * Shows a full-screen level-up dialog for a given level. It fills in the level texts, loads a
 * spinning back ring and a front icon chosen from the level, and writes the new level into the
 * stored user info. All of this is set up in the constructor, and the two decoded bitmaps are
 * recycled when the dialog stops. A tap anywhere closes it, but only after a second has passed
 * since construction.
 */
package com.ralvavio.ulala.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;

public class UpgradeDialog extends Dialog
{
  private int level;
  private Resources resources;
  private Context context;
  private ImageView frontView, backView;
  private Bitmap frontBitmap, backBitmap;
  private int frontSize, backSize;
  /**
   * Construction time in milliseconds, which the click handler uses to ignore early taps.
   */
  private long openTime;

  public UpgradeDialog(Context context, int level)
  {
    super(context, R.style.Transparent);
    this.context = context;
    this.resources = context.getResources();
    this.level = level;
    // Target pixel sizes, used both to decode the drawables at a scaled size and, for the ring, to
    // place its rotation pivot.
    frontSize = (int) resources.getDimension(R.dimen.width_upgrade_front);
    backSize = (int) resources.getDimension(R.dimen.width_upgrade_back);
    openTime = System.currentTimeMillis();
    initViews();
  }

  private void initViews()
  {
    View view = View.inflate(context, R.layout.layout_upgrade_dialog, null);
    setContentView(view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // ignore taps during the first second after opening
        if (System.currentTimeMillis() - openTime >= 1000)
          dismiss();
      }
    });
    backView = (ImageView) findViewById(R.id.iv_back);
    frontView = (ImageView) findViewById(R.id.iv_front);

    TextView levelView = (TextView) findViewById(R.id.level);
    TextView upgradeText = (TextView) findViewById(R.id.upgrade_text);
    levelView.setText(String.format(resources.getString(R.string.lv_d), level));
    upgradeText.setText(String.format(resources.getString(R.string.upgrade_to_level), level));

    loadBackIcon();
    loadFrontIcon();

    updateLevel();
  }

  private void updateLevel()
  {
    UserInfo userInfo = AppUtils.getUserInfo(context);
    userInfo.setLevel(level);
    AppUtils.saveUserInfo(null);
  }

  private void loadBackIcon()
  {
    // Only indexes 1 to 5 have matching drawables, named upgrade_back_1 to upgrade_back_5; any
    // other index leaves the image empty and no animation runs.
    int index = AppUtils.getLevelForCount(level);
    if (index < 1)
      return;
    if (index > 5)
      return;
    int resId = resources.getIdentifier("upgrade_back_" + index, "drawable", context.getPackageName());
    backBitmap = BitmapUtil.decodeResourceScaled(resources, resId, backSize, backSize);
    backView.setImageBitmap(backBitmap);
    // The pivot is given in absolute pixels at half the decoded size, so a 200 px ring spins
    // around (100, 100), its centre.
    RotateAnimation animation = new RotateAnimation(0, 360, backSize / 2, backSize / 2);
    animation.setDuration(3000);
    animation.setRepeatMode(Animation.RESTART);
    // An infinite repeat count spins the ring endlessly, one turn every 3 s at a constant speed.
    animation.setRepeatCount(Animation.INFINITE);
    animation.setInterpolator(new LinearInterpolator());
    backView.startAnimation(animation);
  }

  private void loadFrontIcon()
  {
    int index = AppUtils.getLevelForCount(level);
    if (index < 1)
      return;
    if (index > 5)
      return;
    // Uses the same index range and naming scheme as the back icon, with the upgrade_front_
    // prefix.
    int resId = resources.getIdentifier("upgrade_front_" + index, "drawable", context.getPackageName());
    frontBitmap = BitmapUtil.decodeResourceScaled(resources, resId, frontSize, frontSize);
    frontView.setImageBitmap(frontBitmap);
  }


  @Override
  protected void onStop()
  {
    super.onStop();
    // The bitmaps are freed once the dialog is no longer visible, so the views must not draw them
    // after this point.
    BitmapUtil.recycleBitmap(backBitmap);
    BitmapUtil.recycleBitmap(frontBitmap);
  }
}
