/*
 * A single bullet-chat row built from one UlalaMsg, showing the sender's avatar, nickname, message
 * text and, for levelled users, a level badge. Callers stamp and read an entry time through
 * setInTime and getInTime, and the measure pass widens the row so the message fits on one line.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.xmpp.UlalaMsg;

public class BulletMsgView extends LinearLayout {

  /**
   * Only stored and returned here; the class itself never reads it.
   */
  private long inTime;

  private UserAvator avatarView;
  private TextView msgView;

  public long getInTime() {
    return inTime;
  }

  public BulletMsgView(Context context, UlalaMsg msg) {
    super(context);

    inflate(context, R.layout.bullet_msg, this);

    TextView nickNameView = (TextView) findViewById(R.id.name);
    msgView = (TextView) findViewById(R.id.msg);
    avatarView = (UserAvator) findViewById(R.id.avator);
    ImageView levelTagView = (ImageView) findViewById(R.id.level_tag);

    UserInfo user = msg.getSenderUserInfo();
    avatarView.setUser(user);

    nickNameView.setText(msg.getNickName());
    msgView.setText(msg.getMsgContent());
    // The badge is shown only for a level above zero, and its drawable is looked up by name, so
    // level 3 resolves to the drawable named level_3.
    if(user.getLevel() > 0) {
      int levelResId = context.getResources().getIdentifier("level_"
              + user.getLevel(), "drawable", context.getPackageName());
      levelTagView.setVisibility(VISIBLE);
      levelTagView.setImageResource(levelResId);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measuring with UNSPECIFIED specs gives the text's natural one-line width, which is then
    // pinned.
    msgView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    msgView.setWidth(msgView.getMeasuredWidth());

    // Row width is the horizontal padding, plus the avatar's current laid-out width, plus the
    // message's one-line width measured just above.
    int fixWidth = getPaddingLeft() + getPaddingRight() + avatarView.getWidth() +
            msgView.getMeasuredWidth();

    int fixHeight = View.MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(fixWidth, fixHeight);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setInTime(long inTime) {
    this.inTime = inTime;
  }
}
