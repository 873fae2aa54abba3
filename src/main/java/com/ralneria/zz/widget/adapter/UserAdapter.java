/*
 * Binds a list of ZZUser rows (avatar, badge, nickname, signature) to a list view and drives the
 * two buttons on each row in one of three modes fixed at construction. When FROM equals
 * BLACKLISTPAGE, the right button removes that user from the chat service blacklist and from the
 * server blacklist, and the row is dropped once the server replies with status 0. Otherwise, if
 * follow buttons are enabled, FollowClickListener and CancelClickListener pass a shared 3-second
 * repeat-click guard and then call followUser or cancelFollowUser. Their success callbacks update
 * the row's user, swap the buttons with followAnim and post a message that MyHandler routes back
 * to handleMessage for a redraw. With neither mode, both buttons stay hidden.
 */
package com.ralneria.zz.widget.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.HiThread;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are read through getData, so mData must be set with setData or updateListView before rows
 * are drawn; getCount reports 0 until then.
 */
public final class UserAdapter extends BaseAdapter {
    public static final String INITIATE_CHAT_LAYOUT = "initiate_chat_layout";
    /**
     * What codes posted by followUser and cancelFollowUser; handleMessage treats both the same
     * way.
     */
    private static final int MSG_FOLLOW_OK = 1;
    private static final int MSG_UNFOLLOW_OK = 2;
    /**
     * FROM is compared with this value in onClick and getView to select blacklist mode; the first
     * constructor must receive this exact string to enable it.
     */
    private static String BLACKLISTPAGE = "BlackListPage";

    private Context mContext;
    private List<ZZUser> mData;
    /**
     * Only the second constructor sets this, so with the first constructor and any other FROM,
     * getView hides both buttons.
     */
    private boolean isFollowBtnVisable = false;
    /**
     * position, oldTime and newTime form the repeat-click guard shared by every row and by both
     * follow listeners: position is the last clicked row index, oldTime marks when clicks on it
     * began to count, and newTime is the latest same-row click.
     */
    private int position = 0;
    long oldTime = 0, newTime = 0;
    private View.OnClickListener mListener;

    /**
     * FROM and TAG belong to each UserAdapter and hold the mode and request tag given to its
     * constructor.
     */
    private String FROM;
    private String TAG;

    /**
     * Created on the constructing thread, so the constructor must run on a thread with a Looper;
     * messages sent from request callbacks are then handled on that thread.
     */
    private Handler mHandler;

    /**
     * Reaches the adapter only through a WeakReference, so a queued message does not keep the
     * adapter and its Context alive; once the adapter is collected, its messages are dropped.
     */
    private static final class MyHandler extends Handler {
        private WeakReference<UserAdapter> mAdapterRef;

        public MyHandler(UserAdapter adapter) {
            mAdapterRef = new WeakReference<UserAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mAdapterRef != null) {
                UserAdapter adapter = mAdapterRef.get();
                if (adapter != null)
                    adapter.handleMessage(msg);
            }
        }
    }

    public UserAdapter(Context context, String data, String tag) {
        mContext = context;
        mHandler = new MyHandler(this);
        FROM = "";
        // Overwrites the empty default; this string alone selects blacklist mode, and
        // isFollowBtnVisable stays false with this constructor.
        FROM = data;
        TAG = tag;
        initClickListener();
    }

    /*
     * 是否显示关注按钮
     */
    public UserAdapter(Context context, boolean isFollowBtnVisable, String tag) {
        mContext = context;
        mHandler = new MyHandler(this);
        this.isFollowBtnVisable = isFollowBtnVisable;
        // An empty FROM never matches BLACKLISTPAGE, so this constructor always gives follow mode.
        FROM = "";
        TAG = tag;
        initClickListener();
    }

    private void initClickListener() {
        // One listener serves every row; getView attaches it only in blacklist mode, where it also
        // sets the button's tag to the row's ZZUser, which is read back here.
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FROM.equals(BLACKLISTPAGE)) {
                    final ZZUser user = (ZZUser) v.getTag();
                    final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {

                                // The chat-service blacklist removal runs on its own thread, and
                                // its outcome is only logged; it does not affect the server call
                                // or the toasts shown.
                                new HiThread() {

                                    @Override
                                    public void run() {
                                        try {
                                            EMContactManager.getInstance().deleteUserFromBlackList(
                                                    user.getIMUser());
                                        } catch (EaseMobException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }.start();

                                // The server request is queued under TAG; its reply, not this
                                // task's result, decides whether the row is removed.
                                UserAPI.removeBlackList(user.getId(), new RequestResultListener() {

                                    @Override
                                    public void requestSuccess(String response) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            int status = object.optInt("status");

                                            if (status != 0) {
                                                Tool.showToast("移除失败");
                                            } else {
                                                Toast.makeText(mContext, "移除成功", Toast.LENGTH_SHORT)
                                                        .show();
                                                int size = getData().size();
                                                // remove(Object) drops one equal element per call,
                                                // so repeating it once per list element removes
                                                // every copy of user; a list of 4 holding user twice
                                                // ends with 2 elements.
                                                for (int i = 0, j = size; j > 0; i++, j--) {
                                                    mData.remove(user);
                                                }
                                                notifyDataSetChanged();

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void requestError(VolleyError error) {
                                        Toast.makeText(mContext, "移除失败", Toast.LENGTH_SHORT)
                                                .show();

                                    }
                                }, TAG);
                                // true means only that both operations were started; an exception
                                // while starting them yields false and the failure toast.
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            // This runs as soon as the request is queued; the row leaves the
                            // list only when the server accepts the removal.
                            if (!aBoolean) {
                                Tool.showToast("操作失败...");
                            }
                        }
                    };

                    task.execute();
                }
            }
        };
    }

    /** ***********************************************关注动画效果**************************************************** */
    public void followAnim(final View fromView, final View toView) {
        // Clearing first stops any fade still running from an earlier click on these views.
        fromView.clearAnimation();
        toView.clearAnimation();
        AlphaAnimation hideAlpha = new AlphaAnimation(1f, 0f);
        // setFillAfter keeps fromView at alpha 0 after its fade until the end listener hides it.
        hideAlpha.setFillAfter(true);
        hideAlpha.setDuration(300);

        AlphaAnimation showAlpha = new AlphaAnimation(0f, 1f);
        showAlpha.setFillAfter(true);
        showAlpha.setDuration(300);
        fromView.startAnimation(hideAlpha);
        // toView is made visible and brought to the front so it is drawn over fromView while both
        // occupy the row.
        toView.setVisibility(View.VISIBLE);
        toView.bringToFront();
        toView.startAnimation(showAlpha);
        showAlpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE takes over from the kept alpha 0, and clearing both animations drops the
                // filled-after transforms, so a later setVisibility(VISIBLE) from getView shows
                // the button at full opacity.
                fromView.setVisibility(View.GONE);
                fromView.clearAnimation();
                toView.clearAnimation();
            }
        });
    }

    /**
     * index is the row position at click time. The user at that position is captured when the
     * request is made.
     */
    public void followUser(final View v, final ImageView mCancelFollowBtn, final long id,
            final int index) {
        final ZZUser target = getItem(index);
        FriendAPI.followUser(id, new RequestResultListener() {

            @Override
            public void requestSuccess(String response) {
                // oParse is given the key "user"; its json field supplies the status, and mFlag,
                // mData and mInfo are used below.
                DataBean dataBean = FriendAPI.oParse(response, "user");
                try {
                    JSONObject object = new JSONObject(dataBean.json);
                    int status = object.optInt("status");
                    if (status != 0) {
                        Tool.showToast(object.optString("info"));
                    } else {
                        // Copies newTime, the latest click recorded by a same-row guard check,
                        // into oldTime, so later clicks on the same row are measured from it.
                        oldTime = newTime;
                        target.addFollow();
                        followAnim(v, mCancelFollowBtn);
                        // The redraw is posted rather than done here, so notifyDataSetChanged runs
                        // from the handler after this callback returns.
                        mHandler.sendEmptyMessage(MSG_FOLLOW_OK);

                        // 修改个人model中关注的人数
                        ZZUser.getMe().plusFriendsCount();
                        // 给被关注的用户发送关注消息
                        if (dataBean.mFlag) {
                            // mData arrives as a JSONObject and is wrapped in a ZZUser so that its
                            // IM id can address the chat text.
                            dataBean.mData = new ZZUser((JSONObject) dataBean.mData);
                            ChatPage.sendCommentOrLikeText("zz#msg#type#care#",
                                    ((ZZUser) dataBean.mData).getIMUser());
                        } else {
                            // The follow has already been applied locally here; only the chat text
                            // is skipped and the server's info is shown.
                            Tool.showToast(dataBean.mInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    public void cancelFollowUser(final View v, final ImageView mFollowBtn, final long id,
            final int index) {
        final ZZUser target = getItem(index);
        FriendAPI.unFollowUser(id, new RequestResultListener() {

            @Override
            public void requestSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status != 0) {
                        Tool.showToast(object.optString("info"));
                    } else {
                        // Unlike followUser, the reply is parsed directly with JSONObject and no
                        // chat text is sent.
                        oldTime = newTime;
                        // 修改个人model中关注的人数
                        ZZUser.getMe().minusFriendsCount();
                        target.cancelFollow();
                        followAnim(v, mFollowBtn);
                        mHandler.sendEmptyMessage(MSG_UNFOLLOW_OK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    /**
     * Replaces the list reference and redraws; setData does the same without notifying, so callers
     * of setData must call notifyDataSetChanged themselves.
     */
    public void updateListView(List<ZZUser> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Both replies only redraw: the user was already updated when the reply arrived.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FOLLOW_OK:
            case MSG_UNFOLLOW_OK:
                notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    public List<ZZUser> getData() {
        return mData;
    }

    public void setData(List<ZZUser> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of calling getItem.
        return getData() == null ? 0 : getData().size();
    }

    @Override
    public ZZUser getItem(int position) {
        return getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift; BaseAdapter reports them as not
        // stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view with no ViewHolder tag is inflated anew as well.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            // Inflated with the application context and no parent, so the layout root's layout_
            // attributes are not applied from a parent.
            convertView = LayoutInflater.from(ZZApplication.getContext()).inflate(
                    R.layout.lvi_user, null);
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_avator);
            holder.mAvatar_auth_v = (ImageView) convertView.findViewById(R.id.avatar_auth_v);
            holder.mNickName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mSignature = (TextView) convertView.findViewById(R.id.tv_user_signature);
            holder.mFollowBtn = (ImageView) convertView.findViewById(R.id.iv_user_follow);
            holder.mCancelFollowBtn = (ImageView) convertView
                    .findViewById(R.id.iv_cancel_user_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ZZUser user = getItem(position);

        // Type 2 shows the badge; any other type, or a null user, hides it while keeping its
        // space.
        if (null != user && (user.getType() == 2)) {
            holder.mAvatar_auth_v.setVisibility(View.VISIBLE);
        } else {
            holder.mAvatar_auth_v.setVisibility(View.INVISIBLE);
        }

        // 用户头像
        holder.mAvatar.setImageResource(R.drawable.avatar_default);
        // The default avatar set just before clears any image left by a recycled row until the
        // loader delivers the user's small avatar, clipped to 48 dp square.
        ImageLoader.loadImage(user.getAvatarSmall(), holder.mAvatar, new ImageUtil.ClipRect(Tool
                .dip2px(48), Tool.dip2px(48)), true);
        // 昵称
        holder.mNickName.setText(user.getNickName());
        // 签名
        String signature = user.getSignature();
        // A null or empty signature falls back to the string resource.
        if (TextUtils.isEmpty(signature)) {
            holder.mSignature.setText(R.string.zz_motto_1);
        } else {
            holder.mSignature.setText(signature);
        }

        if (FROM.equals(BLACKLISTPAGE)) {
            holder.mFollowBtn.setVisibility(View.GONE);
            holder.mCancelFollowBtn.setVisibility(View.VISIBLE);
            // The cancel button doubles as the remove-from-blacklist button; both buttons get the
            // ZZUser as tag, and only the cancel button gets mListener.
            holder.mCancelFollowBtn.setBackgroundResource(R.drawable.remove_blacklist);
            holder.mCancelFollowBtn.setOnClickListener(mListener);
            holder.mCancelFollowBtn.setTag(user);
            holder.mFollowBtn.setTag(user);
        } else {
            // Restores the unfollow drawable on every bind.
            holder.mCancelFollowBtn.setBackgroundResource(R.drawable.unfollow);
            // 关注按钮，其他关系什么都不显示
            if (isFollowBtnVisable) {
                int relationWithMe = user.getRelationWithMe();
                // Relation 0 or 3 shows the follow button, 1 or 2 shows the unfollow button, and
                // any other value hides both.
                if (relationWithMe == 0 || relationWithMe == 3) {
                    holder.mFollowBtn.setVisibility(View.VISIBLE);
                    holder.mCancelFollowBtn.setVisibility(View.GONE);
                } else if (relationWithMe == 1 || relationWithMe == 2) {
                    holder.mFollowBtn.setVisibility(View.GONE);
                    holder.mCancelFollowBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.mFollowBtn.setVisibility(View.GONE);
                    holder.mCancelFollowBtn.setVisibility(View.GONE);
                }
                // New listeners are made on each bind; each holds the sibling button so that
                // followAnim can fade from the clicked button to the other one.
                FollowClickListener mFollowClickListener = new FollowClickListener(
                        holder.mCancelFollowBtn);
                holder.mFollowBtn.setOnClickListener(mFollowClickListener);
                CancelClickListener mCancelClickListener = new CancelClickListener(
                        holder.mFollowBtn);
                holder.mCancelFollowBtn.setOnClickListener(mCancelClickListener);
                // Tags hold the row position as an Integer, which the listeners cast back;
                // rebinding a recycled row overwrites them with its new position.
                holder.mFollowBtn.setTag(position);
                holder.mCancelFollowBtn.setTag(position);
            } else {
                holder.mFollowBtn.setVisibility(View.GONE);
                holder.mCancelFollowBtn.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public boolean updateData(ZZUser user) {
        // Returns false without searching when there is no list, the list is empty or user is
        // null.
        if (mData == null || mData.size() == 0 || null == user) {
            return false;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getId() == user.getId()) {
                // Removing and then adding at the same index replaces the entry in place and keeps
                // row order; only the first id match is replaced.
                mData.remove(i);
                mData.add(i, user);
                notifyDataSetChanged();
                // 找到就更新
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the row's child views once per inflated row, so rebinding skips findViewById.
     */
    private class ViewHolder {
        public ImageView mAvatar;
        public ImageView mAvatar_auth_v;
        public TextView mNickName;
        public TextView mSignature;

        public ImageView mFollowBtn;
        public ImageView mCancelFollowBtn;
    }

    public class FollowClickListener implements View.OnClickListener {

        private ImageView mCancelFollowBtn;

        public FollowClickListener(ImageView v) {
            mCancelFollowBtn = v;
        }

        @Override
        public void onClick(View v) {
            // A click on a new row records it and proceeds. A same-row click within 3000 ms of
            // oldTime is refused: with oldTime 10000, a click at 12500 gives 2500 and a toast, and
            // one at 13500 gives 3500 and proceeds. Refused clicks update newTime but not oldTime.
            int index = (Integer) v.getTag();
            if (position != index) {
                position = index;
                oldTime = System.currentTimeMillis();
            } else {
                if (position == index) {
                    newTime = System.currentTimeMillis();
                    if (newTime - oldTime < 3000) {
                        Toast.makeText(mContext, "请不要频繁操作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            ZZUser user = getData().get(index);
            long id = user.getId();
            // Sets a stored guide flag on every click that passes the guard, before the request is
            // sent.
            UserGuideStore.setHasShowGoToFirend(true);
            followUser(v, mCancelFollowBtn, id, index);
        }
    }

    public class CancelClickListener implements View.OnClickListener {
        private ImageView mFollowBtn;

        public CancelClickListener(ImageView v) {
            mFollowBtn = v;
        }

        @Override
        public void onClick(View v) {
            // Same guard and shared fields as FollowClickListener, so an unfollow click on a row
            // within 3 seconds of a follow click on that row is refused.
            int index = (Integer) v.getTag();
            if (position != index) {
                position = index;
                oldTime = System.currentTimeMillis();
            } else {
                if (position == index) {
                    newTime = System.currentTimeMillis();
                    if (newTime - oldTime < 3000) {
                        Toast.makeText(mContext, "请不要频繁操作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            ZZUser user = getData().get(index);
            long id = user.getId();
            UserGuideStore.setHasShowGoToFirend(true);
            cancelFollowUser(v, mFollowBtn, id, index);
        }
    }

}
