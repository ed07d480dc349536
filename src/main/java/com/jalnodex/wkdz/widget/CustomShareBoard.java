/*
 * Shows a bottom-anchored dialog where the user picks one of five social channels, then hands the
 * caller's title, text, image and link to the Umeng ShareAction. Callers fill the fields through
 * the setters before the user taps a channel. show() inflates the layout and routes every row to
 * onClick, which starts performShare and then dismisses. performShare uses a bundled drawable when
 * no image URL is set; otherwise it loads the URL and tags the link with a channel code. The Umeng
 * callback reports success to the optional ShareCompleteListener with those same codes, and it
 * toasts on error or cancel.
 */
package com.jalnodex.wkdz.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnodex.wkdz.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class CustomShareBoard extends Dialog implements View.OnClickListener {
	private Activity context;
	private String mImageUrl = null;
	private String mTitle = null;
	private String mContent = null;
	private String mLink = null;
	private ShareCompleteListener listener;
	
    /**
     * On success each of the five platforms maps to the same short code that performShare appends
     * to links. Any other platform, or a null listener, is ignored. Error and cancel only show a
     * toast built from the platform name and never reach the listener.
     */
    private UMShareListener umShareListener = new UMShareListener() {
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (listener != null) {
				if (platform.equals(SHARE_MEDIA.QQ)) {
					listener.updateShareAction("qq");
				}else if (platform.equals(SHARE_MEDIA.QZONE)) {
					listener.updateShareAction("qzone");
				}else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
					listener.updateShareAction("wx");
				}else if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
					listener.updateShareAction("pyq");
				}else if (platform.equals(SHARE_MEDIA.SINA)) {
					listener.updateShareAction("weibo");
				}
			}
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The Activity is kept because both performShare's ShareAction and the toasts are built from
	 * it.
	 */
	public CustomShareBoard(Activity context) {
		super(context,R.style.my_dialog);
		this.context = context;
	}
	
	public void setImageUrl(String imageUrl){
		this.mImageUrl = imageUrl;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public void setContent(String content){
		this.mContent = content;
	}
	
	public void setLink(String link){
		this.mLink = link;
	}
	
	public void setShareContent(){
		
	}

	@Override
	public void show() {
		super.show();
		// Every call to show inflates a fresh layout and wires the listeners again, after
		// super.show() has made the window available.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_hp_menu_share, null);
		view.findViewById(R.id.ll_menu_share_weixin).setOnClickListener(this);//微信好友
		view.findViewById(R.id.ll_menu_share_wxcircle).setOnClickListener(this);//微信朋友圈
		view.findViewById(R.id.ll_menu_share_sina).setOnClickListener(this);//新浪微博
		view.findViewById(R.id.ll_menu_share_qq).setOnClickListener(this);//QQ好友
		view.findViewById(R.id.ll_menu_share_qzone).setOnClickListener(this);//QQ空间
		view.findViewById(R.id.cancle_share).setOnClickListener(this);
		setContentView(view);
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		// Under BOTTOM gravity, y is an offset from the bottom edge. Width is set to the screen's
		// pixel width so the panel spans the full display.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -20; // 新位置Y坐标
		lp.width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

		lp.alpha = 9f; // 透明度
		window.setAttributes(lp);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_menu_share_weixin://微信好友
			performShare(SHARE_MEDIA.WEIXIN);
			this.dismiss();
			break;
		case R.id.ll_menu_share_wxcircle://微信朋友圈
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			this.dismiss();
			break;
		case R.id.ll_menu_share_sina://新浪微博
			performShare(SHARE_MEDIA.SINA);
			this.dismiss();
			break;
		case R.id.ll_menu_share_qq://QQ好友
			performShare(SHARE_MEDIA.QQ);
			this.dismiss();
			break;
		case R.id.ll_menu_share_qzone://QQ空间
			performShare(SHARE_MEDIA.QZONE);
			this.dismiss();
			break;
		default:
			this.dismiss();
			break;
		}
	}
	
	/**
	 * The link starts as mLink exactly as set. It is only rewritten when an image URL exists, so a
	 * share with the bundled drawable keeps the untagged link.
	 */
	private void performShare(SHARE_MEDIA platform){
		UMImage image;
		String link = mLink;
		if (mImageUrl == null) {
			image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_xw_share_st));
		}else{
			image = new UMImage(context, mImageUrl);
			// A source tag is appended to the shared link, for example "a/b" becomes "a/b?from=wx"
			// and "a/b?c=1" becomes "a/b?c=1&from=wx"; mLink itself is kept. A null or empty link is
			// left alone.
			String from = mLink != null && mLink.contains("?") ? "&from=" : "?from=";
			if (platform == SHARE_MEDIA.QQ ) {
				if (mLink != null && !mLink.equals("")) {
					link = mLink + from + "qq";
				}
			}else if (platform == SHARE_MEDIA.QZONE) {
				if (mLink != null && !mLink.equals("")) {
					link = mLink + from + "qzone";
				}
			}else if (platform == SHARE_MEDIA.WEIXIN) {
				if (mLink != null && !mLink.equals("")) {
					link = mLink + from + "wx";
				}
			}else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				if (mLink != null && !mLink.equals("")) {
					link = mLink + from + "pyq";
				}
			}else if (platform == SHARE_MEDIA.SINA) {
				if (mLink != null && !mLink.equals("")) {
					link = mLink + from + "weibo";
				}
			}
			// String.valueOf lets a null link log as "null" instead of throwing.
			Log.e("分享的链接:", String.valueOf(link));
		}

		// The title and link may be null. The text falls back to a fixed default only when
		// mContent is null, not when it is empty.
		new ShareAction(context).setPlatform(platform)
				.setCallback(umShareListener).withTitle(mTitle)
				.withText(mContent == null ? "享玩" : mContent)
				.withMedia(image).withTargetUrl(link).share();
	}
	
	public void setShareCompleteListener(ShareCompleteListener l){
		listener = l;
	}
	
	/**
	 * Receives the channel code ("qq", "qzone", "wx", "pyq" or "weibo") of a successful share.
	 */
	public interface ShareCompleteListener{
		void updateShareAction(String channel );
	}

}
