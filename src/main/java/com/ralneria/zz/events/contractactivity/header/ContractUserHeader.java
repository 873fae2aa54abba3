/*
 * A header view that inflates its own layout, shows three check-in counts and lists up to three
 * contract notices, each row with an appeal link. updateCheckinStatis writes the counts into the
 * summary TextViews. updateNotice fills rows one, two and three from the first three list entries
 * in order; it hides the whole notice area for a null or empty list and hides rows past the list's
 * end. Clicking an appeal link starts ContractAppealActivity through the Activity given to the
 * single-argument constructor.
 */
package com.ralneria.zz.events.contractactivity.header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.zz.R;
import com.ralneria.zz.events.contractactivity.activity.ContractAppealActivity;
import com.ralneria.zz.events.contractactivity.entity.ContractCheckinStatis;
import com.ralneria.zz.events.contractactivity.entity.ContractNotice;

import java.util.List;

public class ContractUserHeader extends RelativeLayout {


    /**
     * The container for all three notice rows; its visibility alone decides whether any notice
     * shows.
     */
    @BindView(R.id.notice_layout)
    LinearLayout noticeLayout;
    @BindView(R.id.task_icon1)
    ImageView taskIcon1;
    @BindView(R.id.task_content1)
    TextView taskContent1;
    @BindView(R.id.task_appeal1)
    TextView taskAppeal1;
    /**
     * Each numbered row wrapper groups one notice's content text and appeal link; updateNotice
     * switches it between VISIBLE and GONE by list size.
     */
    @BindView(R.id.notice_layout1)
    LinearLayout noticeLayout1;
    @BindView(R.id.task_icon2)
    ImageView taskIcon2;
    @BindView(R.id.task_content2)
    TextView taskContent2;
    @BindView(R.id.task_appeal2)
    TextView taskAppeal2;
    @BindView(R.id.notice_layout2)
    LinearLayout noticeLayout2;
    @BindView(R.id.task_icon3)
    ImageView taskIcon3;
    @BindView(R.id.task_content3)
    TextView taskContent3;
    @BindView(R.id.task_appeal3)
    TextView taskAppeal3;
    @BindView(R.id.notice_layout3)
    LinearLayout noticeLayout3;
    @BindView(R.id.task_period)
    TextView taskPeriod;
    @BindView(R.id.task_success)
    TextView taskSuccess;
    @BindView(R.id.task_holiday)
    TextView taskHoliday;

    /**
     * Read only by the appeal click listeners, which call startActivityForResult on it; only the
     * Activity constructor assigns it.
     */
    private Activity mActivity;

    /**
     * The chained call inflates and binds the layout before mActivity is assigned; initView does
     * not read mActivity.
     */
    public ContractUserHeader(Activity activity) {
        this(activity, null);
        mActivity = activity;
    }

    public ContractUserHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContractUserHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this view as the parent attaches the layout as the header's children, then
     * the generated ContractUserHeader$$ViewBinder fills the annotated fields.
     */
    public void initView() {
        View view = inflate(getContext(), R.layout.header_contract_user, this);
        ButterKnife.bind(this, view);
    }


    public void updateCheckinStatis(ContractCheckinStatis statis) {
        // Concatenating with "" makes each value a String, so the CharSequence overload of setText
        // is used; an int passed directly would be read as a string resource ID.
        taskPeriod.setText("" + statis.getPeriod());
        taskSuccess.setText("" + statis.getCheckinOk());
        taskHoliday.setText("" + statis.getVacation());
    }

    /**
     * Rows are filled by position: entry 0 goes to row 1, entry 1 to row 2, entry 2 to row 3, and
     * later entries are ignored. For example, a two-entry list shows the container and rows 1 and
     * 2 and sets row 3 to GONE.
     */
    public void updateNotice(List<ContractNotice> noticeList) {
        if (noticeList != null && noticeList.size() > 0) {
            noticeLayout.setVisibility(VISIBLE);
            if (noticeList.size() > 0) {

                // Declared final so the click listener below can capture it; the listener reads
                // the notice's ids at click time.
                final ContractNotice contractNotice1 = noticeList.get(0);

                noticeLayout1.setVisibility(VISIBLE);
                taskContent1.setText(contractNotice1.getContent());


                // only notices of type 1 or 8 can be appealed; status 10 means already appealed
                if (contractNotice1.getType()==1 || contractNotice1.getType()==8) {
                    taskAppeal1.setVisibility(VISIBLE);
                    // Each branch sets text, colour, clickability and listener, so a row reused
                    // across calls fully replaces the state left by the previous notice.
                    if (contractNotice1.getStatus()==10) {
                        taskAppeal1.setText("已经申诉");
                        taskAppeal1.setTextColor(getContext().getResources().getColor(R.color.habit_pager_title_color));
                        // Both calls are needed because the row may still carry the listener and
                        // clickable flag from an earlier appealable notice.
                        taskAppeal1.setClickable(false);
                        taskAppeal1.setOnClickListener(null);
                    } else {
                        taskAppeal1.setText("点击申诉");
                        taskAppeal1.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                        taskAppeal1.setClickable(true);
                        // The intent carries four ids from this notice, and request code 0 means
                        // the hosting Activity receives the result in its onActivityResult.
                        taskAppeal1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), ContractAppealActivity.class);
                                intent.putExtra("noteId", contractNotice1.getMindnoteId());
                                intent.putExtra("checkId", contractNotice1.getCheckinId());
                                intent.putExtra("pactId", contractNotice1.getPactId());
                                intent.putExtra("noticeId", contractNotice1.getId());
                                mActivity.startActivityForResult(intent, 0);
                            }
                        });
                    }
                } else {
                    // INVISIBLE rather than GONE, so the link still takes up its space in the row.
                    taskAppeal1.setVisibility(INVISIBLE);

                }
                // Rows 2 and 3 repeat row 1's logic with their own views and captured notice, so a
                // change to the appeal rules has to be made in all three blocks.
                if (noticeList.size() > 1) {
                    final ContractNotice contractNotice2 = noticeList.get(1);
                    noticeLayout2.setVisibility(VISIBLE);
                    taskContent2.setText(contractNotice2.getContent());
                    if (contractNotice2.getType()==1||contractNotice2.getType()==8 ) {
                        taskAppeal2.setVisibility(VISIBLE);
                        if (contractNotice2.getStatus()==10) {
                            taskAppeal2.setText("已经申诉");
                            taskAppeal2.setTextColor(getContext().getResources().getColor(R.color.habit_pager_title_color));
                            taskAppeal2.setClickable(false);
                            taskAppeal2.setOnClickListener(null);
                        } else {
                            taskAppeal2.setText("点击申诉");
                            taskAppeal2.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                            taskAppeal2.setClickable(true);
                            taskAppeal2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), ContractAppealActivity.class);
                                    intent.putExtra("noteId", contractNotice2.getMindnoteId());
                                    intent.putExtra("checkId", contractNotice2.getCheckinId());
                                    intent.putExtra("pactId", contractNotice2.getPactId());
                                    intent.putExtra("noticeId", contractNotice2.getId());
                                    mActivity.startActivityForResult(intent, 0);
                                }
                            });
                        }
                    } else {
                        taskAppeal2.setVisibility(INVISIBLE);
                    }

                    if (noticeList.size() > 2) {
                        final ContractNotice contractNotice3 = noticeList.get(2);
                        noticeLayout3.setVisibility(VISIBLE);
                        taskContent3.setText(contractNotice3.getContent());
                        if (contractNotice3.getType()==1||contractNotice3.getType()==8) {
                            taskAppeal3.setVisibility(VISIBLE);
                            if (contractNotice3.getStatus()==10) {
                                taskAppeal3.setText("已经申诉");
                                taskAppeal3.setTextColor(getContext().getResources().getColor(R.color.habit_pager_title_color));
                                taskAppeal3.setClickable(false);
                                taskAppeal3.setOnClickListener(null);
                            } else {
                                taskAppeal3.setText("点击申诉");
                                taskAppeal3.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                                taskAppeal3.setClickable(true);
                                taskAppeal3.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), ContractAppealActivity.class);
                                        intent.putExtra("noteId", contractNotice3.getMindnoteId());
                                        intent.putExtra("checkId", contractNotice3.getCheckinId());
                                        intent.putExtra("pactId", contractNotice3.getPactId());
                                        intent.putExtra("noticeId", contractNotice3.getId());
                                        mActivity.startActivityForResult(intent, 0);
                                    }
                                });
                            }
                        } else {
                            taskAppeal3.setVisibility(INVISIBLE);
                        }
                    } else {
                        // Exactly two entries: row 3 is hidden so a third notice from an earlier
                        // call does not linger.
                        noticeLayout3.setVisibility(GONE);
                    }

                } else {
                    // A single notice hides rows 2 and 3, which may still show entries from an
                    // earlier, longer list.
                    noticeLayout2.setVisibility(GONE);
                    noticeLayout3.setVisibility(GONE);
                }
            } else {
                noticeLayout1.setVisibility(GONE);
            }
        } else {
            // Hides every row at once; the rows keep their own visibility, which the next
            // non-empty call overwrites.
            noticeLayout.setVisibility(GONE);
        }

    }
}
