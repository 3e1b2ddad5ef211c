package com.torbedor.shopping.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.CountTime;
import com.torbedor.web.modle.Comment;

import java.util.List;
import java.util.Map;

/**
 * Rows of shop comments: the writer's name, the rating, the time and the text.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> comments;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.widget_comment_item, parent, false);
		}
		Comment comment = comments.get(position);
		Map<String, String> user = comment.getUser();
		String name = user == null ? null : user.get("name");
		if ((name == null || name.length() == 0) && user != null) {
			name = user.get("login");
		}
		((TextView) convertView.findViewById(R.id.widget_comment_name))
				.setText(name == null || name.length() == 0 ? "匿名用户" : name);
		((RatingBar) convertView.findViewById(R.id.widget_comment_rate)).setRating(comment.getRate());
		String time = comment.getCreated_at() == null ? "" : comment.getCreated_at();
		try {
			time = CountTime.getTime(time);
		} catch (RuntimeException e) {
			// Not in the server's time format: shown as sent.
		}
		((TextView) convertView.findViewById(R.id.widget_comment_time)).setText(time);
		((TextView) convertView.findViewById(R.id.widget_comment_text)).setText(comment.getComment());
		return convertView;
	}
}
