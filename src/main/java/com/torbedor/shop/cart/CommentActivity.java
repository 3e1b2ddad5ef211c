/*
 * Checks that the comment text is not blank, then posts the rating and text with the stored access
 * token to the comment URL built for this order number. The network callback alone decides the
 * outcome: success shows a toast, sets RESULT_OK and closes the screen, while failure shows the
 * server's message and leaves the form open for another try.
 */
package com.torbedor.shop.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.utils.GetMessage;
import com.torbedor.shejianmall.utils.GetToken;
import com.torbedor.web.api.PostOderLoader;
import com.torbedor.web.modle.Order;
import com.torbedor.web.util.CL;
import com.torbedor.web.util.CallBackHandler;

import org.json.JSONObject;

/**
 * Rates a finished order and comments on it. RESULT_OK on success lets OrderDetailActivity hide its
 * evaluate button.
 */
public class CommentActivity extends Activity implements View.OnClickListener {

	/**
	 * The application context, used for toasts so they still show after finish.
	 */
	Context context;
	private String number;
	private RatingBar rating;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		context = getApplicationContext();
		number = getIntent().getStringExtra("number");
		rating = (RatingBar) findViewById(R.id.comment_rating);
		content = (EditText) findViewById(R.id.comment_content);
		findViewById(R.id.comment_back).setOnClickListener(this);
		findViewById(R.id.comment_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_back:
			finish();
			break;
		case R.id.comment_submit:
			String text = content.getText().toString().trim();
			// Text made only of spaces trims to empty and is rejected before any request.
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(context, "请填写评价内容", Toast.LENGTH_SHORT).show();
				return;
			}
			String url = CL.BASEURL + CL.COMMENT;
			// Every occurrence of the text "number" in the URL is replaced by the order number.
			url = url.replace("number", number);
			RequestParams params = new RequestParams();
			params.put("access_token", GetToken.getToken(context));
			// The cast drops half stars, so 3.5 is sent as 3.
			params.put("comment[rating]", (int) rating.getRating());
			params.put("comment[content]", text);
			PostOderLoader.postOder(url, params, context, new CallBackHandler<Order>() {

				@Override
				public void onSuccess(Order t) {
					Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
					// Set before finish, so the caller receives it.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(JSONObject errorResponse) {
					Toast.makeText(context, GetMessage.getMessage(errorResponse), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}
}
