/*
 * Shows and edits the signed-in user's profile: nickname, sex, age, avatar, and whether WeChat and
 * QQ accounts are linked. On creation it draws cached values from AppPreference and asks
 * PersonInfoPresenterImpl for fresh data. onResp writes that data back to preferences and redraws
 * through loadLocation. Edits from the choice dialogs, the nickname screen and the photo
 * pick-then-crop chain update fields and set bchange; save sends them only while bchange is true,
 * and onUploadResp clears it. Linking goes through Umeng OAuth to get an openid and then
 * BindThirdPlatformPresenterImpl, whose onBind and onUnBind callbacks update the labels and stored
 * flags.
 */
package com.jalnodex.wkdz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnodex.wdkz.bean.personInfoRespBean;
import com.jalnodex.wdkz.bean.respBaseBean;
import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.base.BaseActivity;
import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.common.AppScheme;
import com.jalnodex.wkdz.presenter.BindThirdPlatformPresenterImpl;
import com.jalnodex.wkdz.presenter.PersonInfoPresenterImpl;
import com.jalnodex.wkdz.utils.Bimp;
import com.jalnodex.wkdz.utils.FileUtils;
import com.jalnodex.wkdz.view.IView;
import com.jalnodex.wkdz.widget.RoundedImageView;
import com.jalnodex.wkdz.widget.XWCustomDialog;
import com.jalnodex.wkdz.widget.XWDIYDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class XWUpdateInfoActivity extends BaseActivity implements
		OnClickListener, IView.IGetUserInfoView, IView.IBindThirdPlatformView {

	private PersonInfoPresenterImpl mPresenter;
	private BindThirdPlatformPresenterImpl mBindPresenter;
	private Dialog mDialog;

	private RoundedImageView ivAvatar;

	private TextView tvSave;
	private TextView tvSex;
	private TextView tvAge;
	private TextView tvNickName;
	private TextView tvMobile;
	private TextView tvBindWX;
	private TextView tvBindQQ;

	/**
	 * loginWay, uid and mobile are read from AppPreference in initViews. loginWay also keys the
	 * stored nickname and avatar, and blocks unbinding the platform the user logged in with.
	 */
	private String loginWay;
	private String uid;
	private String mobile;

	private String nickname;

	/**
	 * -1 means unset and shows the prompt text; 1 and 2 are the two choices with labels. save
	 * refuses to send while this is -1.
	 */
	private int sex = -1;

	/**
	 * Kept as text because it goes straight into the label and the upload map; it resets to "0"
	 * when no age is stored.
	 */
	private String age = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xw_personinfo);
		initViews();
		// Assigned after initViews because only the click handlers and onActivityResult use it,
		// and both run later.
		mShareAPI = UMShareAPI.get(this);
	}

	private void initViews() {
		loginWay = AppPreference.getUserLoginWay(this);
		uid = AppPreference.getUserId(this);
		mobile = AppPreference.getUserMobile(this);
		// The dialog kept here is the one shown and hidden by showProgress, hideProgress and
		// netWorkError.
		mLoadDialog = XWCustomDialog.showLoadingDialog(this);

		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.setavatar).setOnClickListener(this);
		findViewById(R.id.nickname).setOnClickListener(this);
		findViewById(R.id.sex).setOnClickListener(this);
		findViewById(R.id.age).setOnClickListener(this);
		findViewById(R.id.bindmobile).setOnClickListener(this);
		findViewById(R.id.bindwx).setOnClickListener(this);
		findViewById(R.id.bindqq).setOnClickListener(this);
		findViewById(R.id.tvsave).setOnClickListener(this);

		ivAvatar = (RoundedImageView) findViewById(R.id.avatar);
		tvNickName = (TextView) findViewById(R.id.tvnickname);
		tvSex = (TextView) findViewById(R.id.tvsex);
		tvMobile = (TextView) findViewById(R.id.tvmobile);
		tvAge = (TextView) findViewById(R.id.tvage);
		tvBindWX = (TextView) findViewById(R.id.tvwx);
		tvBindQQ = (TextView) findViewById(R.id.tvqq);

		mPresenter = new PersonInfoPresenterImpl(this);
		mBindPresenter = new BindThirdPlatformPresenterImpl(this);
		// loadLocation below first draws the cached values; when the fetched data arrives, onResp
		// stores it and calls loadLocation again.
		mPresenter.getPersonInfo(uid, loginWay);

		loadLocation();

		XWCustomDialog.showLoadingDialog(this);
	}

	/**
	 * Copies stored profile values into the fields and views; it is safe to call repeatedly
	 * because it only overwrites. With no nickname it shows the user id, or an empty string if
	 * that is null too.
	 */
	private void loadLocation() {
		nickname = AppPreference.getUserNickname(this, loginWay);
		String userId = AppPreference.getUserId(this);
		if (nickname == null || nickname.equals("")) {
			tvNickName.setText(userId == null ? "" : userId);
		} else {
			tvNickName.setText(nickname);
		}
		sex = AppPreference.getUserSex(this);
		// A stored sex code other than -1, 1 or 2 leaves the label as it was.
		if (sex == -1) {
			tvSex.setText("请选择");
		}

		if (sex == 1) {
			tvSex.setText("男");
		}

		if (sex == 2) {
			tvSex.setText("女");
		}
		// The stored age is read twice, once to test for null and once to keep it.
		if (AppPreference.getUserAge(this) == null) {
			tvAge.setText("请选择");
			age = "0";
		} else {
			age = AppPreference.getUserAge(this);
			tvAge.setText(age);
		}
		// Binding flags use the keys "wechat" and "QQ", the same strings passed to the bind
		// presenter and matched in onBind and onUnBind.
		if (AppPreference.getBinding(this, "wechat")) {
			tvBindWX.setText("解除绑定");
		} else {
			tvBindWX.setText("绑定");
		}

		if (AppPreference.getBinding(this, "QQ")) {
			tvBindQQ.setText("解除绑定");
		} else {
			tvBindQQ.setText("绑定");
		}

		tvMobile.setText(AppPreference.getUserMobile(this));
		String avatar = AppPreference.getUserAvatar(this, loginWay);
		if (avatar != null) {
			ImageLoader.getInstance().displayImage(avatar, ivAvatar);
		}

	}

	private void saveLoaction() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.tvsave:
			save();
			break;
		case R.id.setavatar:
			showSelectPhotoDialog();
			break;
		case R.id.nickname:
			// Passes the label text, which may be the user id fallback. The edited name comes back
			// in onActivityResult under EDIT_NICKNAME_REQUEST_CODE.
			Intent intent = new Intent(this, XWEditNickNameActivity.class);
			intent.putExtra("nickname", tvNickName.getText().toString());
			startActivityForResult(intent, EDIT_NICKNAME_REQUEST_CODE);
			break;
		case R.id.sex:
			mDialog = XWCustomDialog
					.showChooseSexDialog(this, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The chosen option's tag holds the Integer sex code. bchange is set
							// even if the code has no label.
							sex = (Integer) v.getTag();
							if (sex == 1) {
								tvSex.setText("男");
							}

							if (sex == 2) {
								tvSex.setText("女");
							}
							mDialog.dismiss();
							bchange = true;
						}
					});
			break;
		case R.id.age:
			mDialog = XWCustomDialog
					.showChooseAgeDialog(this, new OnClickListener() {

						@Override
						public void onClick(View v) {
							int iage = (Integer) v.getTag();
							// A tag of 0 or below keeps the previous age, but bchange is still
							// set.
							if (iage > 0) {
								age = String.valueOf(iage);
								tvAge.setText(age);
							}
							mDialog.dismiss();
							bchange = true;
						}
					});
			break;
		case R.id.bindwx:
			// If the account is not bound and the WeChat app is installed, OAuth starts and its
			// result reaches umAuthListener. If the app is missing, the click does nothing.
			if (!AppPreference.getBinding(this, "wechat")) {
				if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
					mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
							umAuthListener);
				}
			} else {
				// Unbinding the platform used for login is refused. Otherwise a confirm dialog
				// opens, and only a button tagged 1 sends the unbind request.
				if (loginWay.equals("wechat")) {
					this.showToast("当前微信登录-不能解除微信绑定");
				} else {
					mDialog = XWCustomDialog.showUnbindConfirmDialog(this,
							SHARE_MEDIA.WEIXIN, new OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
									if ((Integer) v.getTag() == 1) {
										mBindPresenter.unBindThirdPlatform(uid,
												"wechat");
									}
								}
							});
				}
			}
			break;
		case R.id.bindqq:
			if (!AppPreference.getBinding(this, "QQ")) {
				if (mShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
					// Only the QQ path shows a waiting dialog first; every umAuthListener outcome
					// calls dismissLoading.
					waitingDialog();
					mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
				}

			} else {
				if (loginWay.equals("QQ")) {
					this.showToast("当前QQ登录-不能解除QQ绑定");
				} else {
					mDialog = XWCustomDialog.showUnbindConfirmDialog(this,
							SHARE_MEDIA.QQ, new OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
									if ((Integer) v.getTag() == 1) {
										mBindPresenter.unBindThirdPlatform(uid,
												"QQ");
									}
								}
							});
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing unless something was edited. It then checks nickname, age and sex in that
	 * order, and the first failure shows a toast and stops. tempFile stays null until the camera
	 * or album option creates it, so a save without a new photo passes null as the file.
	 */
	private void save() {
		if (bchange) {
			if (nickname == null || nickname.equals("")) {
				showToast("昵称不能为空");
			} else {
				if (age == null || age.equals("")) {
					showToast("年龄不能为空");
				} else {
					if (sex == -1) {
						showToast("请选择性别");
					} else {
						HashMap<String, String> info = new HashMap<String, String>();
						info.put("username", nickname);
						info.put("age", age);
						info.put("sex", String.valueOf(sex));
						info.put("platform", loginWay);
						// "uploadfiles" is the name given to the file alongside the text fields.
						mPresenter.updatePersonInfo(uid, info, "uploadfiles",
								tempFile);
					}
				}
			}
		}
	}

	/**
	 * Server values overwrite the cached ones. Binding counts above zero mean bound; for example,
	 * binding_qq of 0 stores false, so the QQ label reads the bind text again.
	 */
	@Override
	public void onResp(personInfoRespBean data) {
		AppPreference.setUserNickname(this, loginWay, data.result.username);
		AppPreference.setUserAge(this, data.result.age);
		AppPreference.setUserSex(this, data.result.sex);
		AppPreference.setUserAvatar(this, loginWay, data.result.img);
		AppPreference.setBinding(this, "wechat",
				data.result.binding_wechat > 0);
		AppPreference.setBinding(this, "QQ",
				data.result.binding_qq > 0);
		loadLocation();
	}

	@Override
	public void netWorkError() {
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}

	@Override
	public void onUploadResp(respBaseBean data) {

		// After an upload response, save is a no-op until the user makes another edit.
		bchange = false;
	}

	/**
	 * Built on first use and then reused, so the click listener inside is created once.
	 */
	private XWDIYDialog myDialog = null;

	private void showSelectPhotoDialog() {

		if (myDialog == null) {
			myDialog = new XWDIYDialog(this, R.style.my_dialog,
					Gravity.BOTTOM, R.style.dialogstyle,
					R.layout.layout_camera_control, new OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_open_camera:
								// Deletes the previous temp image, then names a new one "<current
								// millis>.jpg" in the image loader's disk cache directory,
								// creating that directory if needed.
								if (tempFile != null && tempFile.exists()) {
									tempFile.delete();
								}
								File fileDir = ImageLoader.getInstance()
										.getDiskCache().getDirectory();
								if (!fileDir.exists()) {
									fileDir.mkdirs();
								}
								tempFile = new File(fileDir.toString()
										+ File.separator
										+ System.currentTimeMillis() + ".jpg");
								takePhoto(tempFile);
								myDialog.dismiss();
								break;
							case R.id.btn_choose_img:
								if (tempFile != null && tempFile.exists()) {
									tempFile.delete();
								}
								fileDir = ImageLoader.getInstance()
										.getDiskCache().getDirectory();
								if (!fileDir.exists()) {
									fileDir.mkdirs();
								}
								tempFile = new File(fileDir.toString()
										+ File.separator
										+ System.currentTimeMillis() + ".jpg");
								getFromAlbum(tempFile);
								myDialog.dismiss();
								break;
							default:
								myDialog.dismiss();
								break;
							}
						}
					});

			myDialog.setCancelable(true);
			myDialog.setCanceledOnTouchOutside(true);
		}

		myDialog.show();
	}

	/**
	 * Request 100: the camera writes the picture into photo, which onActivityResult then crops in
	 * place.
	 */
	private void takePhoto(File photo) {
		if (photo.exists()) {
			photo.delete();
		}
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(i, 100);
	}

	/**
	 * setDataAndType replaces the file URI passed to the constructor, so the picker browses the
	 * media store's external images. Request 200 returns the picked URI.
	 */
	private void getFromAlbum(File photo) {
		Intent i = new Intent(Intent.ACTION_PICK, Uri.fromFile(photo));
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(i, 200);
	}

	/**
	 * Asks a crop activity for a 1:1 crop written to output; it returns as request 300.
	 */
	private void cropPhoto(Uri uri, File output) {
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uri, "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

		startActivityForResult(i, 300);
	}

	private File tempFile = null;

	private boolean bchange = false;

	/**
	 * The openid from the OAuth result map is bound under the platform string that matches the
	 * SHARE_MEDIA value. Every outcome, including error and cancel, dismisses the loading dialog.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA share_media, int i,
				Map<String, String> map) {

			String openid = map.get("openid");
			if (share_media == SHARE_MEDIA.QQ) {
				mBindPresenter.bindThirdPlatform(uid, openid, "QQ");
			}
			if (share_media == SHARE_MEDIA.WEIXIN) {
				mBindPresenter.bindThirdPlatform(uid, openid, "wechat");
			}
			dismissLoading();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
			dismissLoading();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int i) {
			dismissLoading();
		}
	};
	private UMShareAPI mShareAPI = null;
	private Dialog mLoadDialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored entirely, including those meant for UMShareAPI.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// The camera already wrote into tempFile, so the crop reads from and writes to the
				// same file.
				cropPhoto(Uri.fromFile(tempFile), tempFile);
				break;
			case 200:
				if (data != null) {
					Uri uri = data.getData();
					cropPhoto(uri, tempFile);
				}
				break;
			case 300:
				Log.e("图片路径:", tempFile.getAbsolutePath());
				Log.e("图片名字:", tempFile.getName());
				try {
					// Rescales the cropped image and saves it through FileUtils under the same
					// file name. An IOException is only printed: the avatar is still shown from
					// tempFile and bchange is still set.
					FileUtils.saveBitmap(
							Bimp.revitionImageSize(tempFile.getAbsolutePath()),
							tempFile.getName());
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageLoader.getInstance().displayImage(
						"file://" + tempFile.toString(), ivAvatar);
				bchange = true;
				break;

			case EDIT_NICKNAME_REQUEST_CODE:
				nickname = data.getStringExtra("nickname");
				tvNickName.setText(nickname);
				bchange = true;
				break;
			default:
				// Any other request code is passed to UMShareAPI so the OAuth flow can finish.
				mShareAPI.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * 500 differs from the photo request codes 100, 200 and 300 that share the same switch.
	 */
	private final int EDIT_NICKNAME_REQUEST_CODE = 500;

	@Override
	public void showProgress() {
		if (mLoadDialog != null) {
			mLoadDialog.show();
		}
	}

	@Override
	public void dataException(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		// Only this exact success message triggers the refresh broadcast, which carries the portal
		// URL with AppScheme.getWebEncode appended. Any other message only shows a toast.
		if (message != null && message.equals("更新资料成功")) {
			Intent intent = new Intent("com.xwan.persional.refresh");
			intent.putExtra(
					"url",
					"http://a.portal.example/index/index.html?"
							+ AppScheme.getWebEncode());
			sendBroadcast(intent);
		}
	}

	@Override
	public void hideProgress() {
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}

	@Override
	public void onBind(String from) {
		// Matching ignores case, so "qq" and "QQ" both update the QQ label and flag.
		if (from.equalsIgnoreCase("QQ")) {
			tvBindQQ.setText("解除绑定");
			AppPreference.setBinding(this, "QQ", true);
		}
		if (from.equalsIgnoreCase("wechat")) {
			tvBindWX.setText("解除绑定");
			AppPreference.setBinding(this, "wechat", true);
		}
	}

	@Override
	public void onUnBind(String from) {
		// Mirrors onBind: the label returns to the bind text and the stored flag is cleared, so
		// the next click starts OAuth again.
		if (from.equalsIgnoreCase("wechat")) {
			tvBindWX.setText("绑定");
			AppPreference.setBinding(this, "wechat", false);
		}
		if (from.equalsIgnoreCase("QQ")) {
			tvBindQQ.setText("绑定");
			AppPreference.setBinding(this, "QQ", false);
		}
	}
}
