package com.torbedor.shopping.details;

import android.content.Context;
import android.widget.RatingBar;

import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.comon.CommonAdapter;
import com.torbedor.shejianmall.comon.ViewHolder;
import com.torbedor.shejianmall.utils.CountTime;
import com.torbedor.web.modle.Comment;

import java.util.List;

/**
 * Rows of shop comments: the writer's name, the rating, the time and the text.
 */
public class CommentAdapter extends CommonAdapter<Comment> {

	public CommentAdapter(Context context, List<Comment> comments) {
		super(context, comments, R.layout.widget_comment_item);
	}

	@Override
	public void convert(ViewHolder helper, Comment item) {
		helper.setText(R.id.widget_comment_name, item.getUser().get("name"));
		((RatingBar) helper.getView(R.id.widget_comment_rate)).setRating(item.getRate());
		helper.setText(R.id.widget_comment_time, CountTime.getTime(item.getCreated_at()));
		helper.setText(R.id.widget_comment_text, item.getComment());
	}
}
