/*
 * Discover page fragment. onCreateView sets up a horizontal tab list and a vertical content list,
 * then loadModels fetches the config at MODEL_LIST. The data array in the response becomes the
 * types list and a TabAdapter over it, and tab 0 is selected at once. A tab tap swaps that type's
 * groups into the content adapter, and a module tap builds an intent for the ".find.normal"
 * action. types is the state shared by the callback and both click handlers, and it stays empty
 * until a response arrives.
 */
package com.quavovik.tm_own_find.view.discover_new;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.impl.TMIConfigModelImpl;
import com.quavovik.tm_own_find.Adapter.ContentAdapter;
import com.quavovik.tm_own_find.Adapter.TabAdapter;
import com.quavovik.tm_own_find.Listener.OnItemClickListener;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.FindModelTypeNameListData;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现（新）：上方为分类标签，下方为所选分类的模块分组；点击模块打开原生页面或 H5 页面
 */
public class DiscoverNewFragment extends TMFragment implements OnItemClickListener, DiscoverContract.DiscoverItemClickListener {

    public static final String MODEL_LIST = "fcfind/Model/getModelList";

    private RecyclerView tabRv;
    private ContentAdapter contentAdapter;
    /**
     * Replaced whole by each response; tab positions index into it.
     */
    private List<FindModelTypeNameListData> types = new ArrayList<>();
    private final Gson gson = new Gson();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_new, container, false);
        tabRv = view.findViewById(R.id.discover_tab_rv);
        tabRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerView contentRv = view.findViewById(R.id.discover_content_rv);
        contentRv.setLayoutManager(new LinearLayoutManager(getContext()));
        contentAdapter = new ContentAdapter(getContext());
        contentAdapter.setDiscoverItemClickListener(this);
        contentRv.setAdapter(contentAdapter);
        loadModels();
        return view;
    }

    private void loadModels() {
        TMIConfigModelImpl.getInstance(getContext()).getConfig(MODEL_LIST, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject json = gson.fromJson(response, JsonObject.class);
                // Ignores a response that arrives after the fragment has lost its context, or one
                // without a data array.
                if (getContext() == null || json == null || !json.has("data") || !json.get("data").isJsonArray()) {
                    return;
                }
                types = gson.fromJson(json.get("data"), new TypeToken<List<FindModelTypeNameListData>>() {
                }.getType());
                TabAdapter tabAdapter = new TabAdapter(getContext(), types);
                tabAdapter.setOnItemClickListener(DiscoverNewFragment.this);
                tabRv.setAdapter(tabAdapter);
                if (!types.isEmpty()) {
                    // Selecting the first tab fills the content list without a tap.
                    OnItemClick(0);
                }
            }
        });
    }

    @Override
    public void OnItemClick(int position) {
        FindModelTypeNameListData type = types.get(position);
        // A type without groups clears the content list instead of passing null.
        contentAdapter.setContent(type.getModel_list() == null ? new ArrayList<>() : type.getModel_list());
    }

    @Override
    public void onItemClick(DiscoverModelItem item) {
        // A module without src does nothing when tapped.
        if (TextUtils.isEmpty(item.getSrc())) {
            return;
        }
        Intent intent = new Intent(getActivity().getPackageName() + ".find.normal");
        intent.putExtra("model_name", item.getModelName());
        // Type 1 (native) passes src unchanged; type 2 (H5) makes a relative src absolute by
        // prefixing BASE_URL, while any src starting with "http", https included, is kept as is.
        if (item.isNative()) {
            intent.putExtra("type", 1);
            intent.putExtra("url", item.getSrc());
        } else {
            intent.putExtra("type", 2);
            intent.putExtra("url", item.getSrc().startsWith("http") ? item.getSrc() : TMServerConfig.BASE_URL + item.getSrc());
        }
        // param is added only when it is non-empty.
        if (!TextUtils.isEmpty(item.getParam())) {
            intent.putExtra("param", item.getParam());
        }
        startActivity(intent);
    }
}
