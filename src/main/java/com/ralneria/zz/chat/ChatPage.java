/*
 * The conversation partner is parsed from the intent in analyzeIntent. It must be set before the
 * title, the conversation lookup and every send read it. initView marks the whole conversation
 * read before MessageAdapter2 loads it, then scrolls to the newest message. initOthers wires the
 * send button, the two smiley toggle icons and the smiley grid's insert and delete. Sends go
 * through the static sendText, which notice senders share without needing a page. This page's
 * sends refresh the list through mSendCallBack on both success and failure. Blacklisting asks the
 * server first and blocks the user in the IM only after the server succeeds. Only then does it
 * return a result and close.
 */
package com.ralneria.zz.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.ralneria.zz.R;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.page.ViewPagerExpression;
import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.uiframework.template.TitleBannerTemplate;
import com.ralneria.zz.uiframework.widget.BeautifulListViewDialog;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;

/**
 * Chat with the user given by the "extra_friend_string" extra (ZZUser.toString()). The
 * conversation is shown through MessageAdapter2; the bar below sends text, with smileys picked from
 * ViewPagerExpression. The banner's more button puts the user on the blacklist and closes the chat,
 * returning "userId" so the conversation list drops that user.
 */
public class ChatPage extends BasePage {
	/**
	 * Tag attached to the blacklist request, named after this class.
	 */
	private static final String TAG = ChatPage.class.getSimpleName();

	/**
	 * Read by the title, the conversation lookup, each send and the blacklist call.
	 */
	private ZZUser mToChatUser;
	private ListView mListView;
	private EditText mInputField;
	private ViewPagerExpression mExpressionContainer;
	private View mEmoticonsNormal;
	private View mEmoticonsChecked;
	private MessageAdapter2 mAdapter;

	public ChatPage(Context context) {
		super(context);
	}

	/**
	 * Sends content, one of ZZChatManager.NOTICE_TEXTS, to the user whose IM name is imUser, to
	 * tell them of a comment, like or follow.
	 */
	public static void sendCommentOrLikeText(String content, String imUser) {
		// Passes no callback, so nothing on any page refreshes when a notice goes out; it needs no
		// ChatPage instance.
		sendText(content, imUser, null);
	}

	private static void sendText(String content, String imUser, EMCallBack callBack) {
		// getInstance signs the chat in as the current user, who becomes the sender
		ZZChatManager.getInstance();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// "type" 0 is plain chat text for MessageAdapter2; 1 and 2 are official cards
		message.setAttribute("type", 0);
		message.setReceipt(imUser);
		// The result arrives later on callBack; mSendCallBack switches back to the UI thread
		// itself before touching views.
		EMChatManager.getInstance().sendMessage(message, callBack);
	}

	@Override
	public void analyzeIntent() {
		super.analyzeIntent();
		mToChatUser = ZZUser.fromString(getIntent().getStringExtra("extra_friend_string"));
	}

	@Override
	public BaseTemplate createTemplate() {
		// The banner title is the partner's nickname; the right-hand icon opens the one-item
		// action dialog.
		TitleBannerTemplate template = new TitleBannerTemplate(getContext(), mToChatUser.getNickName());
		template.setRightImgIc(R.drawable.ic_banner_more);
		template.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BeautifulListViewDialog(getActivity(), new String[] { getString(R.string.add_to_blacklist) },
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The position is not checked, because the dialog lists only the
								// blacklist item.
								addToBlackList();
							}
						}).show();
			}
		});
		return template;
	}

	@Override
	public View createView() {
		return inflateView(R.layout.activity_chat, null);
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (ListView) findViewById(R.id.listview);
		mInputField = (EditText) findViewById(R.id.text_input);
		mExpressionContainer = (ViewPagerExpression) findViewById(R.id.ll_bottom_bar_face_container);
		mEmoticonsNormal = findViewById(R.id.iv_emoticons_normal);
		mEmoticonsChecked = findViewById(R.id.iv_emoticons_checked);
		// The two smiley icons sit in the same place and swap by visibility; the grid starts
		// hidden, so the keyboard is the first input.
		mEmoticonsChecked.setVisibility(View.INVISIBLE);
		mExpressionContainer.setVisibility(View.GONE);

		// Marking everything read before the adapter is built means this chat's unread count is
		// zero once the chat opens. getInstance also signs the chat in again if the account
		// changed.
		ZZChatManager.getInstance().getConversation(mToChatUser.getIMUser()).markAllMessagesAsRead();
		mAdapter = new MessageAdapter2(getActivity(), mToChatUser, 1);
		mListView.setAdapter(mAdapter);
		// Starts at the newest message, the end of the list.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	protected void initOthers() {
		super.initOthers();
		findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mInputField.getText().toString();
				// Input that is only whitespace is ignored, but other input is sent untrimmed,
				// spaces included.
				if (TextUtils.isEmpty(content.trim())) {
					return;
				}
				sendText(content, mToChatUser.getIMUser(), mSendCallBack);
				// The field is cleared at once without waiting for the send result.
				mInputField.setText("");
			}
		});
		mEmoticonsNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard goes away first, so the smiley grid takes its place instead of
				// stacking under it.
				Tool.hideKeyBoard(mInputField);
				mEmoticonsNormal.setVisibility(View.INVISIBLE);
				mEmoticonsChecked.setVisibility(View.VISIBLE);
				mExpressionContainer.setVisibility(View.VISIBLE);
			}
		});
		mEmoticonsChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpressionContainer.setVisibility(View.GONE);
				mEmoticonsNormal.setVisibility(View.VISIBLE);
				mEmoticonsChecked.setVisibility(View.INVISIBLE);
				Tool.showKeyBoard(mInputField);
			}
		});
		mExpressionContainer.setOnGridClickListener(new ViewPagerExpression.OnGridClickListener() {
			@Override
			public void onGridClick(boolean isBig, String name) {
				int start = mInputField.getSelectionStart();
				// The grid's delete cell is told apart from smileys by its name; with the cursor
				// at 0 it does nothing.
				if (!SmileyParser.DELETE_EXPRESSION.equals(name)) {
					mInputField.getEditableText().insert(start, SmileyParser.replace(name, mInputField.getTextSize()));
				} else if (start > 0) {
					// a whole "[name]" smiley before the cursor goes at once, else one character
					String before = mInputField.getText().toString().substring(0, start);
					int open = before.lastIndexOf("[");
					// For example, with "hi[smile]" and the cursor at 9, open is 2 and the text
					// ends in "]". If "[smile]" is a SmileyParser key, characters 2 to 9 go,
					// leaving "hi"; otherwise only the "]" at 8 is removed.
					boolean smiley = open != -1 && before.endsWith("]")
							&& SmileyParser.containsKey(before.substring(open));
					mInputField.getEditableText().delete(smiley ? open : start - 1, start);
				}
			}
		});
	}

	/**
	 * Both outcomes refresh, so the adapter redraws the message with its new send status either
	 * way.
	 */
	private final EMCallBack mSendCallBack = new EMCallBack() {
		@Override
		public void onSuccess() {
			refreshOnUiThread();
		}

		@Override
		public void onError(int code, String message) {
			refreshOnUiThread();
		}

		@Override
		public void onProgress(int progress, String status) {
			// text goes in one piece: there is no progress to show
		}
	};

	private void refreshOnUiThread() {
		// Send callbacks may run off the UI thread, and the adapter and ListView must only be
		// touched on it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.refresh();
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		});
	}

	private void addToBlackList() {
		// The server call comes first, and the IM block happens only after the server accepts it.
		// Any failing step shows the same toast and leaves the chat open.
		UserAPI.addBlacklist(mToChatUser.getId(), new RequestResultListener() {
			@Override
			public void requestSuccess(String json) {
				DataBean bean = UserAPI.aParse(json);
				// mFlag false means the server answered but refused the request.
				if (!bean.mFlag) {
					Tool.showToast("加入黑名单失败");
					return;
				}
				try {
					EMContactManager.getInstance().addUserToBlackList(mToChatUser.getIMUser());
				} catch (EaseMobException e) {
					e.printStackTrace();
					Tool.showToast("加入黑名单失败");
					return;
				}
				Tool.showToast("已加入黑名单");
				Intent data = new Intent();
				data.putExtra("userId", mToChatUser.getId());
				// RESULT_OK is set only after both the server and the IM blacklists succeed.
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}

			@Override
			public void requestError(VolleyError error) {
				Tool.showToast("加入黑名单失败");
			}
		}, TAG);
	}
}
