/*
 * Shows a mission notice built from a JSON string with msgBoxType, msgTitle and msgBody. Type 1
 * shows a single yes button; any other type shows a row with confirm and check, and check opens
 * MissionActivity. Every handled click dismisses the dialog.
 */
package com.ralvavio.ulala.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.me.MissionActivity;

import org.json.JSONObject;

public class MissionDownDialog extends Dialog implements View.OnClickListener{
    private String json;

    public MissionDownDialog(Context context, String json) {
        super(context, R.style.dialog_mission_down);
        this.json = json;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_mission_down);
        LinearLayout actionRow = (LinearLayout) findViewById(R.id.ll_action_1);
        View yes = findViewById(R.id.yes);
        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);

        View confirm = findViewById(R.id.confirm);
        View check = findViewById(R.id.check);
        try {
            JSONObject msg = new JSONObject(json);
            // getInt and getString throw on a missing key, so the catch below skips the rest,
            // leaving the layout's own text and no click listeners set.
            int boxType = msg.getInt("msgBoxType");
            String titleText = msg.getString("msgTitle");
            String contentText = msg.getString("msgBody");

            // Both controls start in the layout and only one of them is shown for a given type.
            if (boxType == 1) {
                yes.setVisibility(View.VISIBLE);
                actionRow.setVisibility(View.GONE);
            } else {
                yes.setVisibility(View.GONE);
                actionRow.setVisibility(View.VISIBLE);
            }

            title.setText(titleText);
            content.setText(contentText);

            yes.setOnClickListener(this);
            check.setOnClickListener(this);
            confirm.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check:
                Intent missionIntent = new Intent(getContext(), MissionActivity.class);
                getContext().startActivity(missionIntent);
                break;

            default:
                break;
        }
        // Runs after the switch for every click, so yes, confirm and check all close the dialog.
        dismiss();
    }
}
