/*
 * Fills a list with recommended users, one row each, showing avatar, nickname, a habit line, a
 * follow or unfollow button and up to three note tiles. getView builds every row from the list
 * given to setData. The two buttons carry the row position as their tag. Their click listeners
 * fade one button into the other through followAnim, change the item's follow state locally, and
 * send the follow or unfollow request under the adapter's TAG. updateData copies a relation value
 * into the item with the same id and redraws the list.
 */
package com.ralneria.zz.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralneria.zz.R;
import com.ralneria.zz.api.FriendAPI;
import com.ralneria.zz.chat.ChatPage;
import com.ralneria.zz.entity.WorthAttentionUser;
import com.ralneria.zz.entity.ZZUser;
import com.ralneria.zz.localstore.UserGuideStore;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;
import com.ralneria.zz.util.SmileyParser;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ValuableUserAdapter extends BaseAdapter {

    private Context mContext;
    private List<WorthAttentionUser> mList;
    /**
     * Request tag handed to FriendAPI by followUser and cancelFollowUnser.
     */
    private String TAG;
    private Handler mHandler;

    public ValuableUserAdapter(Context context, String TAG) {

        mContext = context;
        mHandler = new Handler();
        // Each adapter sends its requests under its own tag.
        this.TAG = TAG;
    }

    public void setData(List<WorthAttentionUser> list) {

        mList = list;
    }

    public void addData(List<WorthAttentionUser> list) {
    }

    public List<WorthAttentionUser> getData() {

        return mList;
    }

    @Override
    public int getCount() {

        // Before setData is called, or after it is called with null, the list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public WorthAttentionUser getItem(int position) {

        // Expects setData to have been given a list; positions come from getCount, so they stay
        // within its size.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Item views are always inflated anew instead of being recycled.
        if(true) {
            holder = new ViewHolder();
            holder.mNotes = new TextView[3];
            holder.mLayouts = new RelativeLayout[3];
            holder.mDays = new TextView[3];

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_valuableuser_list, null);

            holder.mRecommendedTitle = (TextView) convertView.findViewById(R.id.recommended_title);

            holder.mAvatar = (ImageView) convertView.findViewById(R.id.valuable_user_avater);
            holder.mNickName = (TextView) convertView.findViewById(R.id.user_name);
            holder.mCheckInTimes = (TextView) convertView.findViewById(R.id.check_in_time);
            holder.mFollowBtn = (ImageView) convertView.findViewById(R.id.iv_follow);
            holder.mCancelFollowBtn = (ImageView) convertView.findViewById(R.id.iv_cancel_follow);

            holder.mNotesGroup = convertView.findViewById(R.id.add_friends_notes_group);

            holder.mLayouts[0] = (RelativeLayout) convertView.findViewById(R.id.add_friends_notelayout0);
            holder.mLayouts[1] = (RelativeLayout) convertView.findViewById(R.id.add_friends_notelayout1);
            holder.mLayouts[2] = (RelativeLayout) convertView.findViewById(R.id.add_friends_notelayout2);
            holder.mDays[0] = (TextView) convertView.findViewById(R.id.add_friends_date0);
            holder.mDays[1] = (TextView) convertView.findViewById(R.id.add_friends_date1);
            holder.mDays[2] = (TextView) convertView.findViewById(R.id.add_friends_date2);
            holder.mNotes[0] = (TextView) convertView.findViewById(R.id.add_friends_note0);
            holder.mNotes[1] = (TextView) convertView.findViewById(R.id.add_friends_note1);
            holder.mNotes[2] = (TextView) convertView.findViewById(R.id.add_friends_note2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Only the first row shows the recommended heading; every later row hides it.
        if(position == 0) {
            holder.mRecommendedTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mRecommendedTitle.setVisibility(View.GONE);
        }

        WorthAttentionUser user = getItem(position);

        // The default avatar shows until ImageLoader delivers the small avatar, clipped to 40 by
        // 40 dp.
        holder.mAvatar.setImageResource(R.drawable.avatar_default);
        ImageLoader.loadImage(user.getAvatarSmall(), holder.mAvatar, new ImageUtil.ClipRect(Tool.dip2px(40), Tool.dip2px(40)), true);

        holder.mNickName.setText(user.getNickName());
        String desc = user.getSignature();
        // The choice depends on the signature, but the text shown comes from the habit. With habit
        // name 跑步 and 12 check-ins, the line reads "坚持#跑步# 12天". With no signature, a fixed motto
        // string is shown instead.
        if(TextUtils.isEmpty(desc)) {
            holder.mCheckInTimes.setText(R.string.zz_motto_1);
        } else {
            holder.mCheckInTimes.setText("坚持#" + user.getmHabit().getmName() + "# " + user.getmHabit().getmCheckInTimes() + "天");
        }

        // Relation 0 or 3 shows the follow button, and 1 or 2 shows the cancel button. Any other
        // value hides both.
        int relation = getItem(position).getRelationWithMe();
        switch(relation) {
            case 0:
            case 3:
                holder.mFollowBtn.setVisibility(View.VISIBLE);
                holder.mCancelFollowBtn.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                holder.mFollowBtn.setVisibility(View.GONE);
                holder.mCancelFollowBtn.setVisibility(View.VISIBLE);
                break;
            default:
                holder.mFollowBtn.setVisibility(View.GONE);
                holder.mCancelFollowBtn.setVisibility(View.GONE);
        }

        // Each listener holds the opposite button, so a click can fade from the pressed button to
        // its partner.
        FollowClickListener mFollowClickListener = new FollowClickListener(holder.mCancelFollowBtn);
        holder.mFollowBtn.setOnClickListener(mFollowClickListener);

        CancelClickListener mCancelClickListener = new CancelClickListener(holder.mFollowBtn);
        holder.mCancelFollowBtn.setOnClickListener(mCancelClickListener);
        // onClick reads these position tags to find which item the button belongs to.
        holder.mFollowBtn.setTag(position);
        holder.mCancelFollowBtn.setTag(position);


        List<WorthAttentionUser.WorthMindNote> signsList = user.getmHabit().getmWorthMindNotes();

        // The notes group appears only when the habit has at least one note. Otherwise the whole
        // group is hidden.
        if(signsList != null && signsList.size() > 0) {
            holder.mNotesGroup.setVisibility(View.VISIBLE);
            // There are always three tiles. Each is first reset to the habit background with empty
            // texts. A tile whose index is at or past the note count is only reset, and its
            // visibility is left as inflated. For example, with two notes only tiles 0 and 1 are
            // filled.
            for(int k = 0; k < 3; k++) {
                holder.mLayouts[k].setBackgroundColor(mContext.getResources().getColor(R.color.bg_user_habit_color));
                holder.mNotes[k].setText("");
                holder.mDays[k].setText("");

                if(signsList.size() > k) {
                    holder.mLayouts[k].setVisibility(View.VISIBLE);
                    WorthAttentionUser.WorthMindNote note = signsList.get(k);

                    String path = note.getmMindPicSmall();
                    // A picture takes priority over text, and the literal string "null" counts as
                    // no picture. The tile image is clipped to a third of the screen width less 35
                    // dp, by 110 dp high. If dip2px(35) gives 105 on a 1080-pixel-wide screen,
                    // each tile is 325 pixels wide.
                    if(!TextUtils.isEmpty(path) && !path.equals("null")) {
                        ImageLoader.loadImage(path, holder.mLayouts[k], new ImageUtil.ClipRect((Tool.getScreenW() - Tool.dip2px(35)) / 3, Tool.dip2px(110)), false, false);
                        holder.mNotes[k].setText("");
                        holder.mNotes[k].setVisibility(View.GONE);
                        holder.mDays[k].setVisibility(View.GONE);
                    } else if(!TextUtils.isEmpty(signsList.get(k).getmMindNote())) {
                        holder.mNotes[k].setBackgroundColor(mContext.getResources().getColor(R.color.bg_user_habit_color));
                        holder.mDays[k].setBackgroundColor(mContext.getResources().getColor(R.color.bg_user_habit_color));
                        holder.mNotes[k].setVisibility(View.VISIBLE);
                        holder.mNotes[k].setText(SmileyParser.replace(note.getmMindNote(), holder.mNotes[k].getTextSize() / 1.15f));
                        holder.mDays[k].setVisibility(View.VISIBLE);
                        holder.mDays[k].setText("- " + ZZTool.timeFmtFromSecByDot(note.getmAddTime()) + " -");
                    } else {
                        holder.mNotes[k].setText("");
                        holder.mNotes[k].setVisibility(View.GONE);
                        holder.mDays[k].setVisibility(View.GONE);
                    }

                }
            }
        } else {
            holder.mNotesGroup.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView mRecommendedTitle;

        ImageView mAvatar;
        TextView mNickName;
        TextView mCheckInTimes;
        ImageView mFollowBtn;
        ImageView mCancelFollowBtn;

        View mNotesGroup;
        RelativeLayout[] mLayouts;
        TextView[] mDays;
        TextView[] mNotes;
    }

    /**
     * On success, parses the "user" part of the response. A non-zero status shows the server's
     * info message as a toast. Status 0 raises the current user's friend count and, when
     * bean.mFlag is set, wraps the data as a ZZUser and sends the care message to that user's IM
     * account. JSON failures are only printed.
     */
    private void followUser(long id) {

        FriendAPI.followUser(id, new RequestResultListener() {

            @Override
            public void requestSuccess(String res) {

                DataBean bean = FriendAPI.oParse(res, "user");
                try {
                    final JSONObject json = new JSONObject(bean.json);
                    int status = json.optInt("status");
                    if(status != 0) {
                        Tool.showToast(json.optString("info"));
                    } else {
                        ZZUser.getMe().plusFriendsCount();
                        if(bean.mFlag) {
                            bean.mData = new ZZUser((JSONObject) bean.mData);
                            ChatPage.sendCommentOrLikeText("zz#msg#type#care#", ((ZZUser) bean.mData).getIMUser());
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    /**
     * Any successful response lowers the current user's friend count; the response body is not
     * read.
     */
    private void cancelFollowUnser(long id) {

        FriendAPI.unFollowUser(id, new RequestResultListener() {

            @Override
            public void requestSuccess(String res) {

                ZZUser.getMe().minusFriendsCount();
            }

            @Override
            public void requestError(VolleyError error) {

            }
        }, TAG);
    }

    /**
     * 关注/取消关注按钮切换动画
     * @param from 淡出的按钮
     * @param to 淡入的按钮
     */
    public void followAnim(final View from, final View to) {

        // Clearing first stops any fade still running from an earlier click, so its fill state
        // cannot linger.
        from.clearAnimation();
        to.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // setFillAfter keeps the end alpha after the 300 ms run, until the animation is cleared.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);

        AlphaAnimation alphaAnimationb = new AlphaAnimation(0, 1);
        alphaAnimationb.setFillAfter(true);
        alphaAnimationb.setDuration(300);

        from.startAnimation(alphaAnimation);

        // The target is made visible and raised above its siblings before it fades in, so it shows
        // during the fade.
        to.setVisibility(View.VISIBLE);
        to.bringToFront();
        to.startAnimation(alphaAnimationb);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After the fade-out, the source button is hidden and both animations are cleared.
                // The buttons then rest at normal alpha, and only their visibility decides which
                // one shows.
                from.setVisibility(View.GONE);
                from.clearAnimation();
                to.clearAnimation();
            }
        });

    }

    /**
     * 关注用户击事件
     */
    public class FollowClickListener implements View.OnClickListener {

        /**
         * Holds the cancel button that this listener fades in after a follow click.
         */
        private ImageView mCancelFollowBtn;

        /**
         * Despite the parameter name, getView passes the cancel button here.
         */
        public FollowClickListener(ImageView followBtn) {

            mCancelFollowBtn = followBtn;
        }

        @Override
        public void onClick(View v) {

            // The button swap and the local item change happen right away, before the server
            // replies.
            followAnim(v, mCancelFollowBtn);

            // The position comes from the tag set in getView. The id is read from the same list
            // entry and passed to followUser.
            int position = (Integer) v.getTag();
            getItem(position).addFollow();
            ZZUser user = (ZZUser) getData().get(position);
            long id = user.getId();
            UserGuideStore.setHasShowGoToFirend(true);
            followUser(id);
        }
    }

    /**
     * 取消关注用户击事件
     */
    public class CancelClickListener implements View.OnClickListener {

        /**
         * Holds the follow button that this listener fades back in after a cancel click.
         */
        private ImageView mFollowBtn;

        public CancelClickListener(ImageView followBtn) {

            mFollowBtn = followBtn;
        }

        @Override
        public void onClick(View v) {

            // As with following, the button swap and the local cancelFollow run before the
            // unfollow request is sent.
            followAnim(v, mFollowBtn);
            int position = (Integer) v.getTag();
            getItem(position).cancelFollow();
            ZZUser user = (ZZUser) getData().get(position);
            long id = user.getId();
            UserGuideStore.setHasShowGoToFirend(true);
            cancelFollowUnser(id);
        }
    }

    /**
     * Matches items by id and copies only the relation value. It redraws and returns true at the
     * first match. It returns false for an empty list, a list never set, a null user, or no
     * matching id.
     */
    public boolean updateData(WorthAttentionUser user) {
        if (mList == null || mList.size() == 0 || user == null){
            return false;
        }
        for(int i=0;i<mList.size();i++){
            if (mList.get(i).getId() == user.getId()){
                mList.get(i).setmRelationWithMe(user.getRelationWithMe());
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }
}
