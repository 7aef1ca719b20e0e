/*
 * Binds the comment text view of a list item. The constructor finds the view, enables link taps
 * and attaches the click handler. setData parses the comment content, then either hides the view
 * or shows the rich text, with images drawn through the supplied getter.
 */
package cn.bratania.sports.plank.maopao.item;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.bratania.sports.plank.Global;
import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.common.HtmlContent;
import cn.bratania.sports.plank.model.TaskObject;

/**
 * 公共的冒泡的评论区域
 *
 */
public class ContentAreaBase {
	protected Html.ImageGetter imageGetter;
	protected TextView content;

	public ContentAreaBase(View item, View.OnClickListener onCclick,
			Html.ImageGetter imageGetter) {
		content = (TextView) item.findViewById(R.id.comment);
		// Without this movement method, links in the HTML text would not respond to taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setOnClickListener(onCclick);
		this.imageGetter = imageGetter;

	}

	/**
	 * 评论内容赋值，内容为空时隐藏
	 */
	public void setData(TaskObject.TaskComment data) {
		Global.MessageParse parse = HtmlContent.parseReplacePhoto(data.content);

		// An empty parse result hides the view and leaves its tag unchanged.
		if (parse.text.isEmpty()) {
			content.setVisibility(View.GONE);
		} else {
			// The click listener receives this view, so it can read the comment from the tag.
			content.setTag(data);
			content.setVisibility(View.VISIBLE);
			// 匹配 表情图片 和富文本
			CharSequence textCharSequence = Global.changeHyperlinkColor(
					parse.text, imageGetter, Global.tagHandler);
			content.setText(textCharSequence);
		}

	}
	

}
