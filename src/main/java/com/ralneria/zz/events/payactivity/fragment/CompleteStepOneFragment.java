/*
 * First step of a service purchase: a radio group of three choices sets a service id of 1 to 3,
 * and the banner's right button writes that id into the Wares from the arguments and opens
 * CompleteStepTwoFragment. Setup also shows a disclaimer dialog until the user has agreed once.
 * Abandoning that dialog, or destroying this fragment outside a configuration change, finishes the
 * host activity.
 */
package com.ralneria.zz.events.payactivity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ralneria.zz.R;
import com.ralneria.zz.events.payactivity.entity.Wares;
import com.ralneria.zz.events.payactivity.localstore.PAYInfoStore;
import com.ralneria.zz.events.payactivity.template.PayTitleBannerTemplate;
import com.ralneria.zz.events.payactivity.widget.PAYAllowDialog;
import com.ralneria.zz.uiframework.fragment.BaseFragment;
import com.ralneria.zz.uiframework.template.BaseTemplate;
import com.ralneria.zz.util.Tool;

public class CompleteStepOneFragment extends BaseFragment {

    private static final String TAG = "CompleteStepOneFragment";

    public static final String EXTRA_WARES = "extra_wares";

    /**
     * 0 means nothing is picked yet. Only the radio group listener sets it to 1, 2 or 3.
     */
    private int serviceId;
    /**
     * Read from the arguments in onCreate. This same object gets serviceId and is handed to step
     * two, so step two sees the choice.
     */
    private Wares wares;
    private RadioGroup payChoiceHome;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_complete_step_one;
    }

    @Override
    protected void initOthers() {

        ((PayTitleBannerTemplate) getTemplate()).setRightText("下一步");

        ((PayTitleBannerTemplate) getTemplate()).setTitle("服务定制");

        ((PayTitleBannerTemplate) getTemplate()).setOnRightTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The next-step button is clickable before any choice is made, so this guard keeps
                // serviceId 0 from moving on and shows a toast instead.
                if(serviceId == 0){
                    Tool.showToast("请选择一个叫早帮帮手...");
                }else {
                    wares.serviceId = serviceId;
                    CompleteStepTwoFragment fragment = CompleteStepTwoFragment.newInstance(wares);
                    // addToBackStack lets Back return to this step with its state intact.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, "CompleteStepTwoFragment").addToBackStack(null).commit();
                }

            }
        });


        // 弹出免责声明
        if (!PAYInfoStore.getAllow()) {
            // Shown only while the stored consent flag is false. Agreeing saves true so later
            // visits skip the dialog, while abandoning finishes the activity without saving
            // anything.
            final PAYAllowDialog dialog = new PAYAllowDialog(getActivity());
            dialog.setOnAgreeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PAYInfoStore.saveAllow(true);
                    dialog.dismiss();
                }
            });

            dialog.setOnAbandonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            dialog.show();
        }


    }

    @Override
    protected BaseTemplate createTemplate() {
        return new PayTitleBannerTemplate(getActivity());
    }

    @Override
    protected void initView() {


    }

    /**
     * onCreate reads the Wares from this bundle under EXTRA_WARES, so the fragment must be built
     * here for getArguments() to be non-null.
     */
    public static CompleteStepOneFragment newInstance(Wares wares){
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_WARES, wares);
        CompleteStepOneFragment fragment = new CompleteStepOneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wares = (Wares) getArguments().getSerializable(EXTRA_WARES);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        payChoiceHome = (RadioGroup) view.findViewById(R.id.choice_home);
        payChoiceHome.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, checking choice_1 gives serviceId 2. Any other id leaves serviceId
                // unchanged, but the right text is still recoloured to m1.
                switch (checkedId){
                    case R.id.choice_0:
                        serviceId = 1;
                        break;
                    case R.id.choice_1:
                        serviceId = 2;
                        break;
                    case R.id.choice_2:
                        serviceId = 3;
                        break;
                }
                ((PayTitleBannerTemplate) getTemplate()).getRightTv().setTextColor(getColor(R.color.m1));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A configuration change recreates the activity, so it is left running; any other
        // destruction of this fragment finishes the activity.
        if (!getActivity().isChangingConfigurations()) {
            getActivity().finish();
        }
    }

}
