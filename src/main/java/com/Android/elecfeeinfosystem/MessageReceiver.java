/*
 * On each broadcast, fetches up to MSG_COUNT unread messages for every enabled category (1 to 4,
 * matching Message.type) from the server, saves each through DBHelper and reports the fetched ids
 * back as read. Categories run one after another, and a failure in one is caught inside
 * receiveMessage so the rest still run.
 */
package com.Android.elecfeeinfosystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.entity.Message;
import com.Android.elecfeeinfosystem.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定时推送消息接收：按开关取各类未读消息，存入本地库并标记已读
 */
public class MessageReceiver extends BroadcastReceiver {

	private static final int MSG_COUNT = 10;//每次取消息条数

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppData.switchElecFeeMsg) {
			receiveMessage(1);
		}
		if (AppData.switchElecQuaMsg) {
			receiveMessage(2);
		}
		if (AppData.switchAlertMsg) {
			receiveMessage(3);
		}
		if (AppData.switchPublicMsg) {
			receiveMessage(4);
		}
	}

	private void receiveMessage(int msgType) {
		try {
			JSONObject jsonObject = URLCommon.getInstance(AppData.imei,
					AppData.OS_TYPE, AppData.VERSION).doPushInfoList(MSG_COUNT, msgType);
			// getString throws when reCode is absent; the catch below swallows that and skips this
			// category.
			if (jsonObject != null && "0000".equals(jsonObject.getString("reCode"))) {
				JSONArray detailList = jsonObject.getJSONArray("detailList");
				List<String> idsList = new ArrayList<String>();
				for (int i = 0; i < detailList.length(); i++) {
					JSONObject detail = detailList.getJSONObject(i);
					Message msg = new Message();
					msg.setId(detail.getString("id"));
					msg.setType(String.valueOf(msgType));
					msg.setContent(detail.getString("content"));
					msg.setCreateDate(detail.getString("createDate"));
					DBHelper.getInstance().insertMessage(msg);
					// Ids are collected even when insertMessage skips a duplicate, so already
					// stored messages are still marked read.
					idsList.add(detail.getString("id"));
				}
				// If parsing fails partway, the read call is skipped, so messages saved so far
				// stay unread on the server and come back next time, where DBHelper drops the
				// repeats.
				if (!idsList.isEmpty()) {
					//标记为已读
					URLCommon.getInstance(AppData.imei, AppData.OS_TYPE,
							AppData.VERSION).doPushRead(idsList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
