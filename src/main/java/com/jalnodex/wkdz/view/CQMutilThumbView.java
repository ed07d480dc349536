/*
 * Shows up to three thumbnails from a list of image URLs, plus a total-count label when there are
 * more than three images. initView inflates the layout and binds three slots; the second and third
 * each also have a small marker view. setImages or setResource then fill the slots and toggle
 * visibility, and displayImage hands each URL to the shared Universal Image Loader.
 */
package com.jalnodex.wkdz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.widget.MyRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class CQMutilThumbView extends FrameLayout {
	private final int MAX_SHOW_PICITRUE = 3;
	private Context mContext = null;
	private TextView mtvNumber; // 显示图片个数textview
	private String mTid = "";

	private DisplayImageOptions options;
	/**
	 * Slot holders filled by initView. The array length fixes how many URLs are ever shown.
	 */
	private ImageInfo[] child = new ImageInfo[MAX_SHOW_PICITRUE];

	public CQMutilThumbView(Context context) {
		super(context);
		initView(context);
	}

	public CQMutilThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CQMutilThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setDisplayOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public void setTid(String tid) {
		mTid = tid;
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private void initView(Context context) {

		mContext = context;
		View view = View.inflate(context, R.layout.layout_cq_mutilthumb, this);
		child[0] = new ImageInfo();
		child[0].ivThumb = (MyRoundedImageView) view.findViewById(R.id.iv_pic);
		// Each thumbnail's tag is its slot index, readable from the clicked View.
		child[0].ivThumb.setTag(0);

		child[1] = new ImageInfo();
		child[1].ivThumb = (MyRoundedImageView) view.findViewById(R.id.iv_pic2);
		child[1].ivExt = (ImageView) view.findViewById(R.id.iv_smaallgif2);
		child[1].ivThumb.setTag(1);

		child[2] = new ImageInfo();
		child[2].ivThumb = (MyRoundedImageView) view.findViewById(R.id.iv_pic3);
		child[2].ivExt = (ImageView) view.findViewById(R.id.iv_smaallgif3);
		child[2].ivThumb.setTag(2);

		// 最后一个是显示数量
		mtvNumber = (TextView) view.findViewById(R.id.tv_image_number);

		setImagesOnClickListener(click); // 设置点击事件
	}

	private void setImagesOnClickListener(View.OnClickListener listener) {
		child[0].ivThumb.setOnClickListener(listener);
		child[1].ivThumb.setOnClickListener(listener);
		child[2].ivThumb.setOnClickListener(listener);
	}

	public void setImages(List<String> imglist, int imagecount) {

		if (imglist == null || imglist.size() == 0) {
			// GONE removes the whole view from layout when there is nothing to show, instead of
			// leaving empty space.
			this.setVisible(this, View.GONE);
			return;
		}
		this.setVisible(this, View.VISIBLE);

		int nshowimage = imglist.size();
		for (int i = 0; i < child.length; i++) {
			// Example: 2 URLs and imagecount 5 fill slots 0 and 1, make slot 2 INVISIBLE so the
			// others keep their positions, and show the label "共5张". URLs beyond the third are
			// ignored.
			if (i <= (nshowimage - 1)) {
				setVisible(child[i].ivThumb, View.VISIBLE);
				displayImage(imglist.get(i), child[i].ivThumb);
			} else {
				setVisible(child[i].ivThumb, View.INVISIBLE);
			}
			// 第一张图没有标记视图
			if (child[i].ivExt != null) {
				// Markers are hidden for every slot, filled or not.
				setVisible(child[i].ivExt, View.INVISIBLE);
			}
		}
		// The label uses the caller's imagecount, not the list size, so it appears only when more
		// than three images exist. With exactly three it stays hidden.
		if (imagecount > MAX_SHOW_PICITRUE) {
			setVisible(mtvNumber, View.VISIBLE);
			mtvNumber.setText("共" + imagecount + "张");
		} else {
			setVisible(mtvNumber, View.INVISIBLE);
		}
	}

	private void setVisible(View v, int visible) {
		if (v.getVisibility() != visible) {
			v.setVisibility(visible);
		}
	}

	public void setResource(List<String> images, final int imageCount) {
		if (images == null || images.size() == 0) {
			setVisible(this, View.GONE);
			return;
		}
		setVisible(this, View.VISIBLE);

		int imageSize = images.size();
		for (int i = 0; i < child.length; i++) {
			if (i <= (imageSize - 1)) {
				setVisible(child[i].ivThumb, View.VISIBLE);
				displayImage(images.get(i), child[i].ivThumb);
			} else {
				setVisible(child[i].ivThumb, View.INVISIBLE);
				// Unlike setImages, this hides markers only for empty slots. Slot 0, whose marker
				// is null, is never empty here because the list has at least one entry.
				setVisible(child[i].ivExt, View.INVISIBLE);
			}
		}

		if (imageCount > MAX_SHOW_PICITRUE) {
			setVisible(mtvNumber, View.VISIBLE);
			mtvNumber.setText("共" + imageCount + "张");
		} else {
			setVisible(mtvNumber, View.INVISIBLE);
		}
	}

	private void displayImage(String bwUrl, ImageView pivThumb) {
		ImageLoader imageLoader = ImageLoader.getInstance();

		if (imageLoader != null) {
			// false tells the loader not to check the view's actual size. If setDisplayOptions was
			// never called, options is null and the loader uses its configured defaults.
			ImageAware imageAware = new ImageViewAware(pivThumb, false);
			imageLoader.displayImage(bwUrl, imageAware, options);
		}
	}

	private class ImageInfo {
		public MyRoundedImageView ivThumb; // 图片
		public ImageView ivExt; // 是否为gif图片
	}
}
