/*
 * Shows the signed-in user's profile, lets each row be edited, and uploads a new portrait. After
 * the login check, frameworkInit builds the header and rows, then fetches the profile on an OkHttp
 * call whose callbacks replace BelrovikSKApplication.user and post to handler, whose what codes
 * bring the work back to the thread owning the views. A portrait change runs camera or album, then
 * a crop returning request code 44, then uploadImage, with imagePath and path carrying the file
 * between those steps. Gender is posted straight from a bottom dialog; other rows build an Intent
 * for an editor, whose tagged results are written back in onActivityResult.
 */
package tech.belrovik.shuangkuai.center;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FileUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.StaticInformation;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

public class PersonalInfoModifyActivity extends BaseActivity {
	@Bind(R.id.name)// 用Bind替代findViewById
	TextView name;
	@Bind(R.id.mobilephone)
	TextView mobilephone;
	@Bind(R.id.location)
	TextView location;
	@Bind(R.id.enterprise)
	TextView enterprise;
	@Bind(R.id.introduction)
	TextView introduction;
	@Bind(R.id.gender)
	TextView gender;
	@Bind(R.id.image)
	CircleImageView image;
	@Bind(R.id.industry)
	TextView industry;

	/**
	 * Request codes for the two image sources, and also the indexes into R.array.add_image that
	 * showAlertDialog compares the tapped text against, so take-photo must stay first and album
	 * second. Editor intents also use code 0; onActivityResult tells them apart by imagePath and
	 * the TAG extra.
	 */
	private static final int MODE_TAKE_PHOTO = 0;
	private static final int MODE_FROM_ALBUM = 1;
	/**
	 * Set only when take-photo is chosen, and cleared by every onClick and every source choice, so
	 * a non-null value tells onActivityResult the result came from the camera.
	 */
	private String imagePath;
	/**
	 * File that the crop step reads and uploadImage sends; set in onActivityResult from imagePath
	 * or from the copied album image, and cleared by every onClick.
	 */
	private String path;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_modify);
		init();
	}

	/**
	 * Later steps read BelrovikSKApplication.user and send its userid, so without user, id and
	 * userid nothing is built and FunctionUtil.toLogin is called instead.
	 */
	private void init() {
		if (BelrovikSKApplication.user == null
				|| BelrovikSKApplication.user.getId() == null
				|| BelrovikSKApplication.user.getUserid() == null) {
			FunctionUtil.toLogin(this);// 重新登录
		} else {
			frameworkInit();
		}
	}

	private void frameworkInit() {
		addHeader();
		setInfoLayout();
		// getData comes last because its result is applied later, through handler message -2, onto
		// rows already sized.
		getData();
	}

	/**
	 * Runs through handler message -2 after getData has replaced BelrovikSKApplication.user,
	 * copying each profile field into its row and loading the portrait URL into the circle image.
	 */
	private void setData() {// 设置个人数据
		name.setText(BelrovikSKApplication.user.getName());
		int genderValue = BelrovikSKApplication.user.getGender();
		// Gender codes: 0 shows the unknown label, 1 male, and any other value, such as the 2 sent
		// by the gender selector, female.
		gender.setText(genderValue == 0 ? "未知" : genderValue == 1 ? "男" : "女");
		mobilephone.setText(BelrovikSKApplication.user.getPhone());
		location.setText(BelrovikSKApplication.user.getAddress());
		enterprise.setText(BelrovikSKApplication.user.getCompanyName());
		introduction.setText(BelrovikSKApplication.user.getIntro());
		industry.setText(BelrovikSKApplication.user.getInduTag());
		// 设置头像
		DisplayImageOptions.Builder temp = BaseAdapter.builder;
		temp.showImageOnFail(R.drawable.image_default);
		ImageLoader.getInstance().displayImage(
				BelrovikSKApplication.user.getPortrait(), image, temp.build());
	}

	/**
	 * Fetches the profile for the current userid. OkHttp runs the callback off the main thread, so
	 * success is only posted to handler and every failure path ends in fail().
	 */
	private void getData() {
		com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body()
							.string());
					System.out.println(json.toJSONString());
					// A missing status unboxes to null and throws, landing in the catch and so in
					// fail(), like any non-zero status.
					if (json.getShort("status") == 0) {
						// The parsed result replaces the global user, so setData and the later
						// gender and portrait updates all work on the fetched profile.
						BelrovikSKApplication.user = JSON.parseObject(
								json.getString("result"), User.class);
						if (BelrovikSKApplication.user == null) {// 该账号信息不存在
							fail();
						} else {
							handler.sendEmptyMessage(-2);
						}
					} else {
						fail();
					}
				} catch (Exception e) {
					fail();
				}
			}

			// Marks the result cancelled and leaves the screen, since the rows cannot be filled
			// without a profile.
			private void fail() {// 失败
				setResult(RESULT_CANCELED);
				PersonalInfoModifyActivity.this.showToastOnMain("无法修改该用户信息");
				PersonalInfoModifyActivity.this.exit();
			}
		};
		SKApiManager.queryUserProfile(BelrovikSKApplication.user.getUserid(),
				callback);
	}

	/**
	 * Sends the file at path as the new portrait. It is reached only through UPLOAD_IMAGE after a
	 * crop with request code 44 succeeds, so path must still name the file handed to the crop.
	 */
	private void uploadImage() {
		System.out.println(path);
		com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body()
							.string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {// 修改成功
						BelrovikSKApplication.user.setPortrait("file://" + path);
						handler.sendEmptyMessage(UPDATE_IMAGE);
					} else {
						fail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					fail();
				}
			}

			// Only an alert is shown; the screen stays open with the old portrait.
			private void fail() {// 失败
				PersonalInfoModifyActivity.this.showAlertDialogOnMain("头像上传失败");
			}
		};
		SKApiManager.updatePortrait(new File(path), callback);
	}

	/**
	 * All sizes are design values times scale. With scale 1.5, for example, text is 45, row
	 * padding is 45 above and below, icons are 45 square with 30 side margins, and the portrait is
	 * 150 square with 30 above and below.
	 */
	private void setInfoLayout() {
		V(R.id.layout1).setPadding((int) (20 * scale), 0, 0, 0);
		int[] textView = { R.id.image_text, R.id.name_text,
				R.id.mobilephone_text, R.id.name, R.id.mobilephone,
				R.id.location_text, R.id.location, R.id.introduction_text,
				R.id.introduction, R.id.enterprise, R.id.enterprise_text,
				R.id.gender, R.id.gender_text, R.id.industry, R.id.industry_text };
		for (int tv : textView) {
			TextUtil.setTextSize(v(tv), 30 * scale);
			v(tv).setPadding(0, (int) (30 * scale), 0, (int) (30 * scale));
			// The location label also gets 20*scale side padding, replacing the zero sides set
			// just above, so this check must stay after the general padding.
			if (tv == R.id.location_text) {// 修改位置强制设置
				v(tv).setPadding((int) (20 * scale), (int) (30 * scale),
						(int) (20 * scale), (int) (30 * scale));
			}
		}

		int[] paddingV = { R.id.image_text_to_icon, R.id.name_text_to_icon,
				R.id.mobilephone_text_to_icon, R.id.industry_text_to_icon,
				R.id.enterprise_text_to_icon, R.id.introduction_text_to_icon,
				R.id.gender_text_to_icon, R.id.location_text_to_icon };
		// Each icon is resized and its parent row gets this activity as click listener. onClick
		// switches on that parent's id, so each icon must sit directly inside its *_text_layout
		// row.
		for (int p : paddingV) {
			// 设置图标尺寸，并让所在行响应点击
			View v = V(p);
			rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			rlp.width = (int) (30 * scale);
			rlp.height = (int) (30 * scale);
			rlp.rightMargin = (int) (20 * scale);
			rlp.leftMargin = (int) (20 * scale);
			v.setLayoutParams(rlp);
			((View) v.getParent()).setOnClickListener(this);
		}

		rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
		rlp.width = (int) (100 * scale);
		rlp.height = (int) (100 * scale);
		rlp.topMargin = (int) (20 * scale);
		rlp.bottomMargin = (int) (20 * scale);
		image.setLayoutParams(rlp);
	}

	/**
	 * The header view is added before the header, HEADER_TITLE_ID and HEADER_LEFT_BTN_ID ids are
	 * looked up, so those lookups can find it.
	 */
	private void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil
				.createHeader(this, 0));
		V(R.id.header).setBackgroundColor(0xFFC40D26);
		final TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
		title.setTextColor(Color.WHITE);
		title.setText(R.string.title_activity_personal_info_modify);
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		// The back button reuses onClick, whose HEADER_LEFT_BTN_ID case cancels and exits.
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
	}

	/**
	 * Dialog rows act at once. Text rows build an Intent whose mode extra (0 name, 2 location, 3
	 * introduction, 4 enterprise) onActivityResult reads back to pick the row to update, and only
	 * a non-null Intent reaches sAR with code 0.
	 */
	@Override
	public void onClick(View v) {
		Intent iChange = null;
		// Clearing both fields means a stale camera file or earlier path cannot be taken for a new
		// image result.
		imagePath = null;
		path = null;
		switch (v.getId()) {
		case R.id.HEADER_LEFT_BTN_ID:
			setResult(RESULT_CANCELED);
			PersonalInfoModifyActivity.this.exit();
			break;
		case R.id.image_text_layout:
			showAlertDialog();
			break;
		case R.id.name_text_layout:
			iChange = new Intent(PersonalInfoModifyActivity.this,
					InformationModifyActivity.class);
			iChange.putExtra("mode", 0);
			break;
		case R.id.gender_text_layout:
			showGenderSelector();
			break;
		case R.id.industry_text_layout:
			iChange = new Intent(PersonalInfoModifyActivity.this,
					IndustrySelectorActivity.class);
			break;
		case R.id.introduction_text_layout:
			iChange = new Intent(PersonalInfoModifyActivity.this,
					InformationModifyActivity.class);
			iChange.putExtra("mode", 3);
			break;
		case R.id.location_text_layout:
			iChange = new Intent(PersonalInfoModifyActivity.this,
					InformationModifyActivity.class);
			iChange.putExtra("mode", 2);
			break;
		case R.id.enterprise_text_layout:
			iChange = new Intent(PersonalInfoModifyActivity.this,
					InformationModifyActivity.class);
			iChange.putExtra("mode", 4);
			break;
		default:
			break;
		}
		if (iChange != null) {
			sAR(iChange, 0);
		}
	}

	/**
	 * Builds a bottom dialog with one centred row per R.array.gender_list entry, each followed by
	 * a 2*scale grey divider, and posts the tapped gender to the server.
	 */
	private void showGenderSelector() {
		dialog = new AlertDialog.Builder(PersonalInfoModifyActivity.this)
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mission_planning_change_state);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		LinearLayout layout = ((LinearLayout) window.findViewById(R.id.list));
		String[] list = getResources().getStringArray(R.array.gender_list);
		for (int i = 0; i < list.length; i++) {
			TextView t = new TextView(this);
			t.setText(list[i]);
			t.setGravity(Gravity.CENTER);
			TextUtil.setTextSize(t, 30 * scale);
			t.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));
			t.setTextColor(Color.BLACK);
			// Row ids are just list indexes; the listener matches the row text against list rather
			// than this id.
			t.setId(i);
			t.setBackgroundColor(Color.WHITE);
			layout.addView(t);
			View baseline = new View(this);
			baseline.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * scale)));
			baseline.setBackgroundColor(0xFFC5C5C5);
			layout.addView(baseline);
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					final String key = ((TextView) v).getText().toString();
					Map<String, Object> map = new HashMap<String, Object>();
					// Only the first two entries map to server codes, 1 and 2, matching setData;
					// any other entry dismisses the dialog and sends nothing.
					if (list[0].equals(key)) {// 男
						map.put("gender", 1);
					} else if (list[1].equals(key)) {// 女
						map.put("gender", 2);
					} else {
						return;
					}
					com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							PersonalInfoModifyActivity.this
									.showAlertDialogOnMain("提交失败。");
						}

						@Override
						public void onResponse(Response response)
								throws IOException {
							JSONObject json = JSON.parseObject(response.body()
									.string());
							// The label changes only after the server accepts, by passing the
							// tapped text as msg.obj to UPDATE_GENDER; BelrovikSKApplication.user
							// itself is not updated.
							if (json.getShort("status") == 0) {// 修改成功
								Message msg = handler.obtainMessage();
								msg.what = UPDATE_GENDER;
								msg.obj = key;
								handler.sendMessage(msg);
							} else {
								PersonalInfoModifyActivity.this
										.showAlertDialogOnMain("提交失败。");
							}
						}
					};
					SKApiManager.editProfile(map, callback);
				}
			});
		}
	}

	/**
	 * The same bottom dialog as the gender selector, built from R.array.add_image; the tapped
	 * entry starts the camera or the album picker.
	 */
	private void showAlertDialog() {// 选择图片来源
		dialog = new AlertDialog.Builder(PersonalInfoModifyActivity.this)
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mission_planning_change_state);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		LinearLayout layout = ((LinearLayout) window.findViewById(R.id.list));
		String[] list = getResources().getStringArray(R.array.add_image);
		for (int i = 0; i < list.length; i++) {
			TextView t = new TextView(this);
			t.setText(list[i]);
			t.setGravity(Gravity.CENTER);
			TextUtil.setTextSize(t, 30 * scale);
			t.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));
			t.setTextColor(Color.BLACK);
			t.setId(i);
			t.setBackgroundColor(Color.WHITE);
			layout.addView(t);
			View baseline = new View(this);
			baseline.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * scale)));
			baseline.setBackgroundColor(0xFFC5C5C5);
			layout.addView(baseline);
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Reset so an album pick is never taken for a camera result in
					// onActivityResult.
					imagePath = null;
					String key = ((TextView) v).getText().toString();
					if (list[MODE_TAKE_PHOTO].equals(key)) {// 拍照
						Intent it = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						String path = StaticInformation.user_absPath;
						FileUtil.mkDir(path);
						String name = SKApiManager.uuid() + "_image.jpg";
						// The camera is told to write to this new uuid-named file, and imagePath
						// keeps it, because the camera result is handled through this path rather
						// than through returned data.
						imagePath = path + name;
						it.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(imagePath)));
						startActivityForResult(it, MODE_TAKE_PHOTO);// 拍照
					} else if (list[MODE_FROM_ALBUM].equals(key)) {// 相册
						// The album image is later copied into this directory, so it is created
						// now.
						FileUtil.mkDir(StaticInformation.user_absPath);
						Intent getImage = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						sAR(getImage, MODE_FROM_ALBUM);// 相册
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels and exits here, then still passes the key on to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {// 按下返回键
			setResult(RESULT_CANCELED);
			PersonalInfoModifyActivity.this.exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Crop results with code 44 start the upload. Camera results are recognised by a non-null
	 * imagePath. The rest are either editor results tagged ChangeNameActivity or an album pick,
	 * whose file is copied locally. Camera and album images both end at the crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 处理裁剪和取头像
		// Any cancelled activity, including a cancelled crop, leaves path and the rows untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (44 == requestCode) {
			handler.sendEmptyMessage(UPLOAD_IMAGE);
			return;
		}
		if (imagePath == null) {
			switch (resultCode) {
			case RESULT_OK:
				// Editor results are told apart by the TAG extra, not by request code, since they
				// share code 0 with the camera.
				if (data != null && "ChangeNameActivity".equals(data
						.getStringExtra("TAG"))) {
					switch (data.getIntExtra("mode", 0)) {
					case 2:
						location.setText(data.getStringExtra("text"));
						break;
					case 4:
						enterprise.setText(data.getStringExtra("text"));
						break;
					case 5:
						industry.setText(data.getStringExtra("text"));
						break;
					case 3:
						introduction.setText(data.getStringExtra("text"));
						break;
					case 0:
						name.setText(data.getStringExtra("text"));
					default:
						break;
					}
					// Leaves the outer switch while path is still null from onClick, so no crop
					// starts.
					break;
				}
				path = null;
				Uri uri = data.getData();
				// Only a URI with an authority is resolved to a file through the DATA column;
				// otherwise path stays null and no crop follows.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = PersonalInfoModifyActivity.this
							.getContentResolver().query(uri,
									new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
					if (null == cursor) {
						return;
					}
					cursor.moveToFirst();
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					FileInputStream fis = null;
					FileOutputStream fos = null;
					// The picked image is copied in 4096-byte chunks to a new uuid-named file in
					// user_absPath, so crop and upload work on their own copy. If copying throws,
					// path keeps the original file path.
					try {
						String local_path = StaticInformation.user_absPath
								+ SKApiManager.uuid() + "_image.jpg";
						fis = new FileInputStream(new File(path));// 输入流
						fos = new FileOutputStream(new File(local_path));// 输出流
						byte[] buff = new byte[4096];
						int size;
						while ((size = fis.read(buff)) != -1) {
							fos.write(buff, 0, size);
						}
						fos.flush();
						path = local_path;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		} else {
			// Camera result: the file the camera was told to write.
			path = imagePath;
		}
		if (path != null) {
			// The crop helper gets request code 44, which brings its result back to the branch
			// above that starts the upload.
			FunctionUtil.cropImageUri(this, Uri.parse("file://" + path), 150,
					150, 1, 44);// 裁剪完成后回到本页面上传
		}
	}

	/**
	 * what codes for handler; the profile-load code -2 is written inline in getData and below.
	 */
	private static final int UPLOAD_IMAGE = 2;
	private static final int UPDATE_IMAGE = 3;
	private static final int UPDATE_GENDER = 4;
	/**
	 * Created along with the activity on its thread, so messages posted from OkHttp callbacks run
	 * where the views can be touched; unknown codes return false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				setData();
				break;
			case UPLOAD_IMAGE:
				uploadImage();
				break;
			case UPDATE_IMAGE:
				ImageLoader.getInstance().displayImage(
						BelrovikSKApplication.user.getPortrait(), image,
						BaseAdapter.builder.build());
				break;
			case UPDATE_GENDER:
				gender.setText((String) msg.obj);
				break;
			default:
				return false;
			}
			return true;
		}
	});
}
