/*
 * A dialog listing the room's admins, each row with an avatar, a name and a delete button. The
 * constructor wires the list and adapter, then asks DataService for the admins; the callback
 * replaces the shared admins list and refreshes the adapter. A delete calls removeRoomAdmin and,
 * on success, drops that user from the same list. Any error code from either call is shown as a
 * toast.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.BaseModel;
import com.ralvavio.ulala.model.TouristInfoList;
import com.ralvavio.ulala.util.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RoomAdminDialog extends ActivityDialog implements View.OnClickListener {

  private BaseAdapter adapter;

  /**
   * Backing data for AdminAdapter. It changes only in service callbacks, each followed by
   * notifyDataSetChanged.
   */
  private List<UserInfo> admins = new ArrayList<UserInfo>();

  public RoomAdminDialog(Activity activity) {
    super(activity);

    // The adapter must exist before loadAdmins, because the load callback notifies it.
    initList();

    loadAdmins();
  }


  private void removeAdmin(final long userId) {
    DataService.getInstance(UApp.getContext()).removeRoomAdmin(userId,
            new ServiceCallback<BaseModel>() {
              @Override
              public void onFinished(BaseModel result) {
                super.onFinished(result);
                BaseModel baseModel = result;
                // An error code of 0 means success. Only the first user with a matching id is
                // removed, and the break stops the for-each right after the removal so it never
                // iterates a list it has just changed.
                if (baseModel.getErrCode() == 0) {
                  for (UserInfo user : admins) {
                    if (user.getUserId() == userId) {
                      admins.remove(user);
                      break;
                    }
                  }

                  adapter.notifyDataSetChanged();

                } else {
                  ToastHelper.showToast(activity, baseModel.getErrMsg());
                }

              }
            });
  }

  @Override
  public void initContentView() {
    setContentView(R.layout.layout_edit_roomadmin);
  }

  private void initList() {
    findViewById(R.id.back).setOnClickListener(this);


    ListView listView = (ListView) findViewById(R.id.listview);
    adapter = new AdminAdapter();
    listView.setAdapter(adapter);
  }

  private void loadAdmins() {
    DataService.getInstance(UApp.getContext()).getRoomAdmins(
            new ServiceCallback<TouristInfoList>() {
              @Override
              public void onFinished(TouristInfoList result) {
                super.onFinished(result);
                TouristInfoList res = result;
                // On an error the current rows stay as they are. A null list on success also
                // leaves them unchanged.
                if (res.getErrCode() != 0) {
                  ToastHelper.showToast(activity, res.getErrMsg());
                } else {
                  if (res.getList() != null) {
                    // Clearing before adding replaces the rows, so a reload never duplicates
                    // admins.
                    admins.clear();
                    admins.addAll(res.getList());
                    adapter.notifyDataSetChanged();

                  }
                }
              }
            });
  }

  private class AdminAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return admins.size();
    }

    @Override
    public Object getItem(int position) {
      return admins.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Inflates only when there is no view to recycle, and keeps the child views in an
      // AdminHolder stored as the view's tag.
      if (convertView == null) {
        convertView = activity.getLayoutInflater().inflate(R.layout.item_room_admin, null);
        AdminHolder holder = new AdminHolder();
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.del);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avator);
        convertView.setTag(holder);
      }

      AdminHolder holder = (AdminHolder) convertView.getTag();
      try{
        final UserInfo user = (UserInfo) getItem(position);
        if (URLUtil.isValidUrl(user.getHeadImgUrl())) {
          holder.avatar.setImageURI(Uri.parse(user.getHeadImgUrl()));
        } else {
          holder.avatar.setImageResource(R.drawable.default_head);
        }

        holder.nameView.setText(user.getNickName());

        // The click listener is set on every bind, so a recycled row always deletes the user it
        // currently shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            removeAdmin(user.getUserId());
          }
        });
      }catch(Exception x){}

      return convertView;
    }
  }

  private static class AdminHolder {
    TextView nameView;
    ImageView deleteButton;
    SimpleDraweeView avatar;
  }

  /**
   * Only the back button is handled, and it closes the dialog.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        dismiss();
        break;

      default:
        break;
    }

  }
}
