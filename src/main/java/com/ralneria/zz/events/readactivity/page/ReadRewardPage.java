/*
 * A page with a plain BaseTemplate whose createView returns null, so it adds no content view of
 * its own.
 */
package com.ralneria.zz.events.readactivity.page;

import android.content.Context;
import android.view.View;

import com.ralneria.zz.uiframework.page.BasePage;
import com.ralneria.zz.uiframework.template.BaseTemplate;

public class ReadRewardPage extends BasePage
{

    public ReadRewardPage(Context context)
    {
        super(context);
    }

    @Override
    public View createView()
    {
        return  null;
    }

    @Override
    public BaseTemplate createTemplate()
    {
        return new BaseTemplate(getContext());
    }

    
}
