/*
 * Adapter for the existing goods categories on the edit screen. Each row shows a read-only name
 * and a box that, when tapped, sends a delete request for that category. On status 1 the category
 * is removed from the shared list and the rows are refreshed. Any other outcome shows a toast with
 * the server's message or a default one.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.GoodsCategoryBean;
import com.dornelio.fasttao.common.Configs;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑商品分类页中已有的（可编辑的）分类。行布局与新增行（AddClassItem）相同：
 * 名称只读，点行首的删除框即向服务器删除该分类，成功后从列表移除。
 */
public class AddOrDelGoodsAdapter extends BaseAdapter {
	private List<GoodsCategoryBean> list;
	private Context context;
	private LayoutInflater mInflater;

	public AddOrDelGoodsAdapter(Context context, List<GoodsCategoryBean> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GoodsCategoryBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_or_del_good_listview_item, null);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			holder.title = (EditText) convertView.findViewById(R.id.item_tv);
			// 已有分类只显示名称，不可编辑
			holder.title.setFocusable(false);
			holder.title.setKeyListener(null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsCategoryBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		// The box works as a delete button rather than a selection, so a recycled row always
		// starts unchecked.
		holder.cb.setChecked(false);
		// The listener is replaced on every bind so that it captures the category of the current
		// position, not the one a recycled row showed before.
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckBox) v).setChecked(false);
				delClassifyTask(bean);
			}
		});
		return convertView;
	}

	private void delClassifyTask(final GoodsCategoryBean bean) {
		RequestParams params = new RequestParams();
		params.put("store_id", SettingLoader.getCurrentStoreId(context));
		params.put("gcategory_id", bean.getGcategory_id());
		params.put("oauth_token", UserManager.getUserToken(context));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(context));
		BaseActivity.client.post(Configs.DELGOODSCLASSIFY, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so a failed request, an empty body or unparsable JSON all end in the
			// toast branch.
			private int resultCode = -1;
			private String msg = "删除失败";

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.optString("msg", msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Network failure overrides whatever message was set, so the toast explains that
				// the network is unavailable.
				msg = "您的手机网络不可用，请检查后再试";
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (resultCode == 1) {
					// Removes the first element equal to bean from the list, which is shared with
					// the caller, then redraws the rows.
					list.remove(bean);
					notifyDataSetChanged();
				} else {
					ToastUtils.showShort(context, msg);
				}
			}
		});
	}

	static class ViewHolder {
		CheckBox cb;
		EditText title;
	}
}
