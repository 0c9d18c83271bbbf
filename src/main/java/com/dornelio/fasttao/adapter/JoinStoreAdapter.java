/*
 * Shows pending store invitations in a list and lets the user accept or decline each one over
 * HTTP. getView fills a recycled row from the InviteBean at its position and wires the two buttons
 * to confirmJoinTask or refusedJoinTask. Each task posts the invite code with the user's tokens,
 * and its handler records the reply's status and msg in onSuccess, then acts on them in onFinish.
 * On status 1, accepting saves the store as current and opens MainTabActivity, while declining
 * opens SetStoreActivity; both then finish the hosting context, which must therefore be an
 * Activity.
 */
package com.dornelio.fasttao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dornelio.android.fasttao.MainTabActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.InviteBean;
import com.dornelio.fasttao.http.AsyncHttpClient;
import com.dornelio.fasttao.http.AsyncHttpResponseHandler;
import com.dornelio.fasttao.http.RequestParams;
import com.dornelio.fasttao.im.db.SettingLoader;
import com.dornelio.fasttao.ui.passport.SetStoreActivity;
import com.dornelio.fasttao.utils.ToastUtils;
import com.dornelio.fasttao.utils.UserManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinStoreAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance sends its requests through this one client.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient(); // 实例话对象
	
	private LayoutInflater mInflater = null;
	/**
	 * Holds the caller's list itself; addData and setData change it in place and do not call
	 * notifyDataSetChanged, so the caller must refresh the view after either one.
	 */
	private List<InviteBean> list = null;
	private Context context;
	private AQuery mAQuery = null;
	/**
	 * Passed to SetStoreActivity as "canSkip" after an invite is declined.
	 */
	private boolean hasStore;
	public JoinStoreAdapter(Context context,List<InviteBean> list,boolean hasStore) {
		this.list = list;
		this.context = context;
		this.hasStore = hasStore;
		mAQuery = new AQuery(this.context);
		mInflater = LayoutInflater.from(this.context);
	}
	public void addData(List<InviteBean> dataInfo){
		list.addAll(dataInfo);
	}
	
	public void setData(List<InviteBean> data){
		// Clears before adding, so the list ends up holding exactly the entries of data.
		this.list.clear();
		list.addAll(data);
	}
	
	public List<InviteBean> getDatas(){
		return list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InviteBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no view to recycle; otherwise the holder cached
		// in the view's tag is reused, skipping the findViewById lookups.
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.joinstore_list_item, null);
			holder = new ViewHolder();
			holder.goodname=(TextView)convertView.findViewById(R.id.goodname_textView);//标题
			holder.goods_imageview=(ImageView)convertView.findViewById(R.id.goods_imageview);
			holder.content_textView = (TextView)convertView.findViewById(R.id.content_textView);//内容
			holder.confirmBtn = (Button)convertView.findViewById(R.id.confirmBtn);
			holder.cancelBtn = (Button)convertView.findViewById(R.id.cancelBtn);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.goodname.setText(list.get(position).getStore_name());
		holder.content_textView.setText(list.get(position).getOwner_name()+"邀请您加入"+list.get(position).getStore_name()+", 您同意后将成为店铺店员，拥有该店铺的经营权，您可以在24小时内同意或拒绝.");
		// No image request is made when the logo URL is null or empty. Otherwise the image is
		// cached in memory and on file, with icon_addphoto as the fallback.
		if (!TextUtils.isEmpty(list.get(position).getStore_logo())) {
			mAQuery.id(holder.goods_imageview).image(list.get(position).getStore_logo(),true,true,0, R.drawable.icon_addphoto);
		}
		
		// Listeners are set again on every bind so that a recycled row acts on the invite now at
		// its position, not the one it first showed.
		holder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	confirmJoinTask(list.get(position));
            }
        });
		
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				refusedJoinTask(list.get(position).getInvite_code());
			}
		});
		
		return convertView;
	}
	
	public class ViewHolder {
		private TextView goodname;
		private Button confirmBtn;
		private ImageView goods_imageview;
		private TextView content_textView;
		private Button cancelBtn;
	}
	/**
	 * Accepts the invite. The bean is final because the handler later reads its store id and name.
	 */
	private void confirmJoinTask(final InviteBean inviteBean) {
		
		String baseURL = "https://api.shop.example/index.php?app=api&mod=Employee&act=acceptInvite";

		RequestParams params = new RequestParams();
		params.put("code", inviteBean.getInvite_code());
		params.put("oauth_token", UserManager.getUserToken(context));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(context));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			// Starts at -1, so a request that fails never reaches onSuccess and falls to the
			// default branch with an empty msg.
			private int resultCode = -1;
			private String msg = "";
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Status is read before msg. If msg is missing, getString throws and the
						// catch puts resultCode back to -1. Example: {"status":1} ends as -1,
						// while {"status":1,"msg":"ok"} ends as 1.
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.getString("msg");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				switch (resultCode) {
				case 0:// 失败
					ToastUtils.showShort(context, msg);
					break;
				case 1:
					// Saves the joined store as current before MainTabActivity starts, so the new
					// screen opens on that store.
					SettingLoader.setCurrentStoreId(context, inviteBean.getStore_id());
					SettingLoader.setCurrentStoreName(context, inviteBean.getStore_name());
					
					Intent intent = new Intent(context, MainTabActivity.class);
					context.startActivity(intent);
					((Activity)context).finish();
					ToastUtils.showShort(context, msg);
					break;
				default:
					ToastUtils.showShort(context, msg);
					break;
				}

			}
		});
	}
	/**
	 * Declines the invite. Only the code is needed, because a declined invite changes no saved
	 * store.
	 */
	private void refusedJoinTask(String invite_code) {
		
		
		String baseURL = "https://api.shop.example/index.php?app=api&mod=Employee&act=rejectInvite";

		RequestParams params = new RequestParams();
		params.put("code", invite_code);
		params.put("oauth_token", UserManager.getUserToken(context));
		params.put("oauth_token_secret", UserManager.getUserTokenSecret(context));
		client.post(baseURL, params, new AsyncHttpResponseHandler() {
			private int resultCode = -1;
			private String msg = "";
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						resultCode = jsonObject.getInt("status");
						msg = jsonObject.getString("msg");
					} catch (JSONException e) {
						resultCode = -1;
						e.printStackTrace();
					}
				} else {
					resultCode = -1;
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				switch (resultCode) {
				case 0:// 失败
					ToastUtils.showShort(context, msg);
					break;
				case 1:
					Intent intent = new Intent(context,SetStoreActivity.class);
					// Lets SetStoreActivity know whether the user already has a store and may skip
					// choosing one.
					intent.putExtra("canSkip", hasStore);
					context.startActivity(intent);
					ToastUtils.showShort(context, msg);
					((Activity)context).finish();
					break;
				default:
					ToastUtils.showShort(context, msg);
					break;
				}

			}
		});
	
	}
	
}
