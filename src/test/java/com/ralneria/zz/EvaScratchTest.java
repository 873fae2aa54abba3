package com.ralneria.zz;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralneria.zz.api.UserAPI;
import com.ralneria.zz.events.contractactivity.activity.ContractDescActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Throwaway: opens screens no job test reaches and surveys them. Not committed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EvaScratchTest {
	@Test
	public void desc() throws Exception {
		AppDriver.server();
		String account = "t9" + System.nanoTime() + "@zz.example";
		AppDriver.call(l -> UserAPI.register(account, "secret1", "t9" + System.nanoTime() % 100000, l, "t7"));
		AppDriver.signedIn(AppDriver.call(l -> UserAPI.login(account, "secret1", 0, l, "t7")));
		EvaSurvey.start("scratch");
		String habit = AppDriver.server().seed("habits", "{\"name\":\"早起\",\"classify_id\":1,\"description\":\"\",\"logo_url\":\"\"}").get("id").getAsString();
		JsonObject p = AppDriver.server().seed("pact", "{\"habit_id\":" + habit + ",\"classify\":1,\"money\":30,\"period\":21,\"vacation\":2,\"task_intro\":\"每天早上七点前起床打卡\"}");
		AppDriver app = AppDriver.open(ContractDescActivity.class, new Intent().putExtra("pactId", p.get("id").getAsInt()));
		app.run(2000);
		AppDriver app2 = AppDriver.open(ContractDescActivity.class, new Intent().putExtra("pactId", p.get("id").getAsInt()).putExtra("short", true));
		app2.run(2000);
		EvaSurvey.end("scratch");
	}
}
