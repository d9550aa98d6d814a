/*
 * Builds a user avatar from two children chosen by the user's level and role: a circular image
 * view, inflated from a layout picked by level or a star layout for role 40 and filled with the
 * user's head image, and a small icon pinned to the bottom-right corner. setUser clears the
 * children, then setAvator and setRoleIcon each configure and add their view, the icon last so it
 * draws over the image. onMeasure fixes the icon's side as a third of the width on the first
 * measure with a non-zero width. setUser(SimpleUserInfo) copies five fields into a new UserInfo
 * and hands it on.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.SimpleUserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 用户头像控件
 */
public class UserAvator extends PercentRelativeLayout {
	
	/**
	 * Replaced by a freshly inflated view on each setAvator; the one from initViews is only
	 * reached through setHeadImg before the first setUser.
	 */
	private SimpleDraweeView avatorView;
	private ImageView roleIconView;
	private UserInfo user;
	private Context context;
	
	/**
	 * 0 until the first measure with a positive width, then kept for the life of the view.
	 */
	int avatorSize;
	private Resources resources;
    
    public UserAvator(Context context) {
    	super(context);
    	this.context = context;
    	initViews();
    }
    
    public UserAvator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyStyle(context, attrs);
        initViews();
    }
    
    public UserAvator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyStyle(context, attrs);
        initViews();
    }
    
    private void applyStyle(Context context, AttributeSet attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.user_avator).recycle();
	}
    
    private void initViews() {
    	resources = context.getResources();
    	
    	// Inflated once with no parent and re-added on every setUser; this works because setUser's
    	// removeAllViews detaches it first, and adding a child that still has a parent throws.
    	roleIconView = (ImageView) View.inflate(context, R.layout.imageview_avator_role, null);
    	avatorView = (SimpleDraweeView) View.inflate(context, R.layout.simple_drawee_avator_0_, null);
    }
    
    private void setAvator(int level) {
    	// The converted value is what goes into the resource names below.
    	int circleLevel = AppUtils.getLevelForCount(level);
    	if(user != null) {
    		int layoutId;
    		try {
    			// role 40 uses the super star frame
    			if(user.getRole() == 40) {
    				layoutId = R.layout.simple_drawee_avator_star;
    			}
    			else {
    				// For a circle level of 3 this looks up "simple_drawee_avator_3_" by name; if
    				// no such layout exists getIdentifier returns 0, inflating that throws, and
    				// the catch leaves the view without an avatar.
    				String layoutName = "simple_drawee_avator_" + circleLevel + "_";
    				layoutId = resources.getIdentifier(layoutName, "layout", context.getPackageName());
    			}
    			avatorView = (SimpleDraweeView) View.inflate(context, layoutId, null);
    			// A URL that fails the check leaves the new view without an image URI.
    			if (URLUtil.isValidUrl(user.getHeadImgUrl())) {
    				avatorView.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(user.getHeadImgUrl(), AppUtils.ImageSize2.SMALL)));
    			}
    			// Fills the whole layout, so the icon added afterwards sits on top of it.
    			PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    			avatorView.setLayoutParams(params);
    			addView(avatorView);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    private void setRoleIcon(int level) {
   		int resId = 0;
   		int circleLevel = AppUtils.getLevelForCount(level);
   		// Role 40 always gets the star icon whatever the level; otherwise level 0 leaves resId at
   		// 0.
   		if(user.getRole() == 40) {
   			resId = R.drawable.super_star_userinfo;
   		} else if(circleLevel != 0) {
   			resId = resources.getIdentifier("level_icon_" + circleLevel + "_", "drawable", context.getPackageName());
   		}
   		try {
   			roleIconView.setVisibility(View.VISIBLE);
   			roleIconView.setImageResource(resId);
   		} catch (Exception e) {
   			e.printStackTrace();
   		}
    	
    	// Before the first measure avatorSize is 0, so the icon starts at zero size and onMeasure
    	// later resizes these same params.
    	PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(avatorSize, avatorSize);
        if(avatorSize != 0)
        {
	        lp.height = avatorSize;
	        lp.width = avatorSize;
        }
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_RIGHT);
        roleIconView.setLayoutParams(lp);
        addView(roleIconView);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Spec sizes are taken as given whatever the mode; the parent's onMeasure at the end
    	// measures the children and sets the final size again.
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	setMeasuredDimension(height ,  width);
    	if(width > 0 && avatorSize == 0) {
    		// E.g. a width of 90 px gives a 30 px icon.
    		avatorSize = width / 3;
	        // The icon has params only after setRoleIcon has run; they are resized in place.
	        if(roleIconView.getLayoutParams() != null)
	        {
	            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) roleIconView.getLayoutParams();
	            lp.width = avatorSize;
	            lp.height = avatorSize; 
	            roleIconView.setLayoutParams(lp);
	        }
    	}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Changes the image of the current avatar view, which after setUser is the level-chosen one.
     */
    public void setHeadImg(String url) {
    	if (URLUtil.isValidUrl(url)) {
			avatorView.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(url, AppUtils.ImageSize2.SMALL)));
		}
    }
    
    public void setUser(UserInfo user) {
    	// Runs before the null check, so setUser(null) empties the avatar.
    	removeAllViews();
    	if(user != null) {
    		this.user = user;
    		int actualLevel = user.getLevel();
    		setAvator(actualLevel);
    		setRoleIcon(actualLevel);
    	}
    }
    
    public void setUser(SimpleUserInfo simpleUserInfo) {
    	if(simpleUserInfo != null) {
    		UserInfo user = new UserInfo();
	    	user.setLevel(simpleUserInfo.getLevel());
	    	user.setRole(simpleUserInfo.getRole());
	    	user.setNickName(simpleUserInfo.getNickName());
	    	user.setHeadImgUrl(simpleUserInfo.getHeadImgUrl());
	    	user.setUserId(simpleUserInfo.getUserId());
	    	setUser(user);
    	}
    }

}
