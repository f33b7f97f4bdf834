/*
 * Routes a notification broadcast to an activity in a new task. When the from extra is
 * "LogInformationActivity", MissionPlanningInfomationActivity opens with the id extra. Otherwise,
 * HomeActivity opens if AVImClientManager has no client, and ChatActivity opens if it does, with
 * the chat extras copied over.
 */
package tech.belrovik.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tech.belrovik.shuangkuai.HomeActivity;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.shuangkuai.communicate.MissionPlanningInfomationActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The from check comes first, so the log-info screen opens even when no chat client
		// exists.
		if (intent != null && "LogInformationActivity".equals(intent.getStringExtra("from"))) {
			gotoLogInfo(context, intent.getStringExtra("id"));
		} else if (AVImClientManager.getInstance().getClient() == null) {
			gotoLoginActivity(context);
		} else {
			gotoSingleChatActivity(context, intent);
		}
	}

	private void gotoLogInfo(Context context, String id) {
		final Intent startActivityIntent = new Intent(context, MissionPlanningInfomationActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-activity
		// context.
		startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityIntent.putExtra("id", id);
		context.startActivity(startActivityIntent);
	}
	private void gotoLoginActivity(Context context) {
		final Intent startActivityIntent = new Intent(context, HomeActivity.class);
		startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startActivityIntent);

	}

	private void gotoSingleChatActivity(Context context, Intent intent) {
		final Intent startActivityIntent = new Intent(context, ChatActivity.class);
		startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Copies each chat extra from the incoming intent; an absent string extra arrives as null.
		startActivityIntent.putExtra(Constants.MEMBER_ID, intent.getStringExtra(Constants.MEMBER_ID));
		startActivityIntent.putExtra(Constants.CONVERSATION_ID, intent.getStringExtra(Constants.CONVERSATION_ID));
		startActivityIntent.putExtra("conv", intent.getStringExtra("conv"));
		startActivityIntent.putExtra("name", intent.getStringExtra("name"));
		// is2Home defaults to false when the broadcast omits it.
		startActivityIntent.putExtra("is2Home", intent.getBooleanExtra("is2Home", false));
		context.startActivity(startActivityIntent);
	}
}
