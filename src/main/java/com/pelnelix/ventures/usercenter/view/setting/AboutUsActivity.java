/*
 * Shows an "about us" screen: onCreate inflates the layout, sets the title and starts the article
 * request, and the response callback parses the JSON and fills the content view with rendered
 * HTML. Tapping the header back container closes the screen.
 */
package com.pelnelix.ventures.usercenter.view.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

// 关于我们
public class AboutUsActivity extends UCBaseActivity implements View.OnClickListener {

    private TextView textVi;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView tvTitle = findViewById(R.id.title_tv);
        tvTitle.setText("关于我们");

        // This must be assigned before getAboutTxt runs, because the response callback writes into
        // this field.
        textVi = (TextView) findViewById(R.id.about_us_content_tv);

        getAboutTxt();

    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        // Only the back container is handled here; the base class gets every click first.
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
    }

    private void getAboutTxt( ) {

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("file_name", "About.txt");

       TMLoginedUserAjaxModelImpl.getInstance(this).getAboutUsArticle(new RxStringCallback() {
           @Override
           public void onNext(Object tag, String response) {
               JsonObject json = new Gson().fromJson(response, JsonObject.class);
               // Text is set only when the reply parses to an object whose "data" is an object; an
               // empty reply leaves the view unchanged. Example: {"data":{"content":"<b>Hi</b>"}}
               // shows a bold "Hi".
               if (json != null && json.has("data") && json.get("data").isJsonObject()) {
                   textVi.setText(Html.fromHtml(json.getAsJsonObject("data").get("content").getAsString()));
               }
           }
       });

    }
}
