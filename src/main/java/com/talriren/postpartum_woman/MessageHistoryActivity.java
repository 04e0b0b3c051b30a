/*
 * Shows the content of each message that the NIM message service returns for one session id, one
 * plain row per message, with a back button that closes the screen. The session id arrives through
 * the intent extra written by start.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息历史记录: the messages kept for one chat session, oldest first.
 */
public class MessageHistoryActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_SESSION_ID = "sessionId";

    /**
     * Builds an explicit intent carrying the session id under EXTRA_SESSION_ID and starts the
     * screen from the given context.
     */
    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_history);
        findViewById(R.id.back).setOnClickListener(this);
        String sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // The query returns a list directly, so it runs on the main thread while the screen is
        // built, and rows follow the order of that list.
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageList(sessionId);
        List<String> rows = new ArrayList<>();
        for (IMMessage message : messages) {
            // Each row is the message's getContent string, passed unchanged to the ArrayAdapter.
            rows.add(message.getContent());
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
