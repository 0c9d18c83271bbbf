/*
 * Lists chat contacts. Each row shows a User's nickname or username, a digest and time of the last
 * message in that user's Easemob conversation, and the user's avatar. Message text is read from
 * EMChatManager at bind time, getMessageDigest reduces the last message to one line by type, and
 * SmileUtils turns that line into a spannable with emoticons. Avatars load through the shared
 * Universal Image Loader with rounded corners.
 */
package com.dornelio.fasttao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.bean.User;
import com.dornelio.fasttao.utils.SmileUtils;
import com.dornelio.fasttao.views.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TabMessageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<User> mList = new ArrayList<User>();

	/**
	 * Swaps in the given list by reference; null keeps the current list, but the list is notified
	 * either way.
	 */
	public void setData(List<User> items) {
		if (items != null)
			mList = items;
		notifyDataSetChanged();
	}

	public TabMessageAdapter(Context mContext, List<User> list) {
		this.mContext = mContext;
		this.mList = list;

		mImageLoader = ImageLoader.getInstance();
		// Every load state shows the big user icon, so a missing or failed avatar falls back to
		// it.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_icon_big)
				.showImageForEmptyUri(R.drawable.user_icon_big)
				.showImageOnFail(R.drawable.user_icon_big)
				.cacheInMemory(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		// Initializes the process-wide ImageLoader singleton with a default configuration built
		// from this context.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public User getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null or empty batch is ignored, and the batch is emptied after copying. It must differ
	 * from mList, which is cleared first.
	 */
	public void initData(List<User> tempList) {
		if (tempList != null && tempList.size() != 0) {
			this.mList.clear();
			this.mList.addAll(tempList);
			tempList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends a page of users, e.g. 15 rows plus a batch of 5 gives getCount 20.
	 */
	public void addMoreData(List<User> tempList) {
		if (tempList != null && tempList.size() != 0) {
			this.mList.addAll(tempList);
			tempList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_msg_item_layout,
					null);
			holder = new ViewHolder();

			holder.iconImageView = (RoundImageView) convertView
					.findViewById(R.id.listItem_icon_ImageView);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.listItem_name_TextView);
			holder.content = (TextView) convertView
					.findViewById(R.id.listItem_content_TextView);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.listItem_time_TextView);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		User user = getItem(position);

		String username = user.getUsername();

		// The conversation is looked up by username on each bind, so the digest and time come from
		// the latest stored message.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(username);
		// An empty or null nick falls back to the username.
		holder.nameTextView.setText(TextUtils.isEmpty(user.getNick()) ? username : user.getNick());
		// A user with no messages gets empty content and time, which also clears text left by a
		// recycled row.
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			holder.content.setText(
					SmileUtils.getSmiledText(mContext,
							getMessageDigest(lastMessage, mContext)),
					TextView.BufferType.SPANNABLE);

			// The last message's time in milliseconds is wrapped in a Date and formatted by the
			// Easemob DateUtils.
			holder.timeTextView.setText(DateUtils
					.getTimestampString(new Date(lastMessage.getMsgTime())));

		} else {
			holder.content.setText("");
			holder.timeTextView.setText("");
		}

		ImageOptions imageOptions = new ImageOptions();

		imageOptions.round = 100;

		// The header is the avatar URL. An empty one shows the options' placeholder and cancels a
		// load still pending for the recycled row.
		if (!TextUtils.isEmpty(user.getHeader())) {

			mImageLoader.displayImage(user.getHeader(), holder.iconImageView, options);
		} else {
			mImageLoader.displayImage(null, holder.iconImageView, options);
		}
		return convertView;
	}

	/**
	 * Set once in the constructor and shared by every getView call.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	final class ViewHolder {
		RoundImageView iconImageView;
		TextView nameTextView;
		TextView content;
		TextView timeTextView;
	}

	/**
	 * 获取字符串资源
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 获取消息摘要
	 * 
	 * @param message
	 * @param context
	 * @return
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			// A received location formats location_recv with the sender's id and returns at once;
			// a sent location uses the plain location prefix.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getStrng(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			// An image digest is the picture label followed directly by the file name, e.g. the
			// label then "photo.jpg".
			digest = getStrng(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getStrng(context, R.string.video);
			break;
		case TXT: // 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			// A text message uses its raw body, which getView then passes through SmileUtils.
			digest = txtBody.getMessage();
			break;
		case FILE: // 普通文件消息
			digest = getStrng(context, R.string.file);
			break;
		// Any other type logs to standard error and yields an empty digest.
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

}
