/*
 * Fetches the curated content for the choice screen (banners, habits and an activity promotion)
 * and turns each reply into entity objects. The request methods post to the ChoiceNote path with
 * the caller's listener and tag, sending either a fixed ver value or a page number. The matching
 * parse methods read the envelope through API.aParse and build Banner, ChoiceHabit or HomePromote
 * objects. The list parsers print and skip any element that raises JSONException.
 */
package com.ralneria.zz.api;

import android.support.annotation.NonNull;

import com.ralneria.zz.entity.Banner;
import com.ralneria.zz.entity.ChoiceHabit;
import com.ralneria.zz.entity.ChoiceNote;
import com.ralneria.zz.entity.HomePromote;
import com.ralneria.zz.networks.RequestManager;
import com.ralneria.zz.networks.RequestParams;
import com.ralneria.zz.networks.RequestResultListener;
import com.ralneria.zz.util.DataBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoiceNoteAPI extends API {
    private final static String URL = "http://api.service.example/app/v2.php/ChoiceNote/";

    public static void getBannerAndHabit(RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("ver", "pact");
        RequestManager.post(URL + "listBannersAndHabits", params, listener, string);
    }

    /**
     * Parses the same reply twice, once for data.banners and once for data.habits. It then fills a
     * ChoiceNote with both lists and the raw JSON. All three fields are set only when the banners
     * part parses successfully; otherwise the ChoiceNote comes back as constructed.
     */
    public static ChoiceNote parseBannerAndHabit(String strJSon) {
        ChoiceNote choiceNote = new ChoiceNote();
        DataBean bean0 = aParse(strJSon, "banners");
        DataBean bean1 = aParse(strJSon, "habits");
        if (bean0.mFlag) {
            JSONArray ja = (JSONArray) bean0.mData;
            ArrayList<Banner> banners = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    banners.add(new Banner(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // These assignments only change the local beans; the parsed lists reach the caller
            // through choiceNote.
            bean0.mData = banners;
            choiceNote.setBanners(banners);
            ja = (JSONArray) bean1.mData;
            ArrayList<ChoiceHabit> choiceHabits = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    choiceHabits.add(new ChoiceHabit(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean1.mData = choiceHabits;
            choiceNote.setHabits(choiceHabits);
            choiceNote.setChoiceJson(strJSon);
        }
        return choiceNote;
    }

    public static void choiceHabitList(int page, RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("page", page);
        RequestManager.post(URL + "listChoiceHabit", params, listener, string);
    }

    @NonNull
    public static DataBean parseChoiceHabitList(String json) {
        DataBean bean = aParse(json, "habits");
        bean.json = json;
        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            ArrayList<ChoiceHabit> lifes = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                try {
                    lifes.add(new ChoiceHabit(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bean.mData = lifes;
        }
        return bean;
    }

    /**
     * Synchronized on the ChoiceNoteAPI class, so concurrent callers post this request one at a
     * time.
     */
    public static synchronized void choiceActivity(RequestResultListener listener, String string) {
        RequestParams params = new RequestParams("ver", "pact");
        RequestManager.post(URL + "activity", params, listener, string);
    }

    /**
     * Only the first element of data.activity becomes a HomePromote. If the array is empty or that
     * element is not an object, mFlag is set to false, so callers see a failure instead of a raw
     * array.
     */
    public static DataBean parseActivity(String strJSon) {
        DataBean bean = aParse(strJSon, "activity");
        if (bean.mFlag) {
            JSONArray ja = (JSONArray) bean.mData;
            try {
                HomePromote homePromote = new HomePromote(ja.getJSONObject(0));
                bean.mData = homePromote;
            } catch (JSONException e) {
                e.printStackTrace();
                bean.mFlag = false;
            }
        }
        return bean;
    }
}
