/*
 * List adapter for ChatItemModel items. It reports a header exactly when a ChatHeaderConfig was
 * supplied, and resolves shortcut pictures through AppShortcutUtils with the current messenger
 * instance.
 */
package us.zoom.proguard;

import android.content.Context;

/**
 * 具有 Header 的 Adapter
 */
public class ChatHeaderAdapter<T extends ChatItemModel>
		extends BaseListAdapter<T> {

	private ChatHeaderConfig headerConfig;

	public ChatHeaderAdapter(Context context) {
		super(context);
	}

	public ChatHeaderAdapter(Context context, ChatHeaderConfig headerCfg) {
		this(context);
		this.headerConfig = headerCfg;
	}

	@Override
	public boolean hasHeader() {
		return headerConfig != null;
	}

	@Override
	protected String getChatAppShortCutPicture(Object object) {
		return AppShortcutUtils.getChatAppShortCutPicture(ChatSessionProvider.getMessengerInst(), object);
	}
}
