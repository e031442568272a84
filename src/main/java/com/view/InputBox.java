/*
 * Builds a comment input panel from a layout: an optional title field, a body field, a face
 * picker, up to three photo thumbnails and send, cancel and clear controls. One click listener
 * dispatches every control by view id. Sending reads title and body through getTitleText and
 * getText, which turn the Html.toHtml form of the text into plain text where each inline image
 * becomes <-resourceEntryName->, and hands both with the imgPaths list to the SendMessageListener.
 * The face button and KeyboardListener share the isShowFaceLayout flag so that the picker and the
 * soft keyboard are not shown together.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getImageUtil.ChoosePhoto;
import com.imageUtils.ImageFetcher;
import com.util.EncodingDetect;
import com.util.ShowLog;
import com.util.ToastUtil;
import com.util.Utils;

import java.util.ArrayList;
import java.util.List;

import yb.lib.R;

public class InputBox extends LinearLayout {

	private EditText commentEdit;
	private EditText releaseTitleEdit;
	private ImageView faceBtn;
	public Button sendCommentBtn;
	private View emptyView;
	private View contentView;
	private View titleBar, titleBar2;
	private InputMethodManager imm;
	public FaceLayout faceLayout;
	private LinearLayout imgLayout;
	/**
	 * Upper limit on thumbnails; the photo and camera clicks compare it with imgLayout's child
	 * count.
	 */
	private int photoCount = 3;
	/**
	 * Created on the constructing thread; used only to post thumbnail removal after its animation
	 * ends.
	 */
	private Handler handler = new Handler();
	private TextView replyTo;

	private SendMessageListener sendMessageListener;
	private Context context;
	protected ImageFetcher mImageFetcher;

	private Animation animationIn, animationOut;
	private Animation aphAnimationIn, aphAnimationOut;
	private Button cleanTextBtn;
	private TextView titleTv;

	public InputBox(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public InputBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public InputBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Loads the four show/hide animations, inflates the layout into this view (attachToRoot is
	 * true, so v is this view) and looks up its children; event has to run last because it
	 * attaches listeners to the views found here.
	 */
	private void initView() {
		animationIn = AnimationUtils.loadAnimation(context,
				R.anim.push_down_in);
		animationOut = AnimationUtils.loadAnimation(context,
				R.anim.push_down_out);

		aphAnimationIn = AnimationUtils.loadAnimation(context,
				com.velmerex.R.anim.apha_in);
		aphAnimationOut = AnimationUtils.loadAnimation(context,
				com.velmerex.R.anim.apha_out);

		mImageFetcher = new ImageFetcher(context);

		View v = LayoutInflater.from(context).inflate(
				com.velmerex.R.layout.base_inputbox_comment, this, true);

		releaseTitleEdit = (EditText) v
				.findViewById(com.velmerex.R.id.comment_edit_titleId);
		emptyView = v.findViewById(com.velmerex.R.id.comment_emptyView);
		contentView = v.findViewById(com.velmerex.R.id.comment_contentView);
		titleTv = (TextView) v.findViewById(com.velmerex.R.id.comment_titleId);
		commentEdit = (EditText) v.findViewById(com.velmerex.R.id.comment_editTextId);
		sendCommentBtn = (Button) v.findViewById(com.velmerex.R.id.comment_sendBtnId);
		cleanTextBtn = (Button) v.findViewById(com.velmerex.R.id.comment_cleanTextBtnId);

		faceBtn = (ImageView) v.findViewById(com.velmerex.R.id.comment_face_imgBtnId);
		imgLayout = (LinearLayout) v.findViewById(com.velmerex.R.id.comment_edit_imgLayout);
		replyTo = (TextView) v.findViewById(com.velmerex.R.id.comment_replayhost);

		titleBar = v.findViewById(com.velmerex.R.id.comment_titlebarId);
		titleBar2 = v.findViewById(com.velmerex.R.id.comment_titlebar2Id);
		// Starts in the plain form with the first title bar shown and the second hidden; setTitle
		// swaps them.
		titleBar.setVisibility(View.VISIBLE);
		titleBar2.setVisibility(View.GONE);
		faceLayout = (FaceLayout) v.findViewById(com.velmerex.R.id.comment_face_layout);

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		event(v);
	}

	public void setHint(String hint) {
		if (commentEdit != null) {
			commentEdit.setHint(hint);
		}
	}

	/**
	 * Registers a layout listener on v that judges keyboard state from the gap between the root
	 * view's height and v's height, taking a gap over 100 px as an open keyboard. The
	 * face/keyboard exchange only works after a caller invokes this once.
	 */
	public void KeyboardListener(final View v) {
		v.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = v.getRootView().getHeight()
								- v.getHeight();
						if (heightDiff > 100) {
							// Keyboard open: hide the face picker so the two don't stack.
							if (faceLayout.getVisibility() == View.VISIBLE) {
								faceLayout.setVisibility(View.GONE);
							}

						} else {
							// Keyboard closed: if the face button asked for the picker, show it
							// and clear the flag so later layout passes don't reopen it after the
							// user closes it.
							if (isShowFaceLayout) {
								faceLayout.setVisibility(View.VISIBLE);
								isShowFaceLayout = false;
							}

						}
					}
				});
	}

	/**
	 * Switches to the titled form: second title bar, visible title field, and the content block
	 * and body field both get full width with weight 1, so the body grows into the leftover space.
	 * One params object is shared by both views.
	 */
	public void setTitle(String title, String releaseTitleHint,
			String contentHint) {
		titleTv.setText(title);
		titleBar.setVisibility(View.GONE);
		titleBar2.setVisibility(View.VISIBLE);

		releaseTitleEdit.setVisibility(View.VISIBLE);
		releaseTitleEdit.setHint(releaseTitleHint);

		commentEdit.setHint(contentHint);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		contentView.setLayoutParams(params);
		commentEdit.setLayoutParams(params);

	}

	public void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	public void replyTo(String name) {
		replyTo.setText(name);
	}

	/**
	 * One OnClick instance serves every control; the face callback inserts picked faces into
	 * whichever field is focused.
	 */
	private void event(View v) {
		OnClick onClick = new OnClick();

		sendCommentBtn.setOnClickListener(onClick);
		faceBtn.setOnClickListener(onClick);
		releaseTitleEdit.setOnClickListener(onClick);
		commentEdit.setOnClickListener(onClick);

		cleanTextBtn.setOnClickListener(onClick);
		v.findViewById(com.velmerex.R.id.comment_cancelBtn).setOnClickListener(onClick);
		v.findViewById(com.velmerex.R.id.comment_emptyView).setOnClickListener(onClick);

		v.findViewById(com.velmerex.R.id.edit_photoId).setOnClickListener(onClick);
		v.findViewById(com.velmerex.R.id.edit_cameraId).setOnClickListener(onClick);

		v.findViewById(com.velmerex.R.id.comment_sendBtn2Id).setOnClickListener(onClick);

		faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack() {

			@Override
			public void EditCallBack(CharSequence editable) {
				// Goes to the title field when it has focus, otherwise to the body; with neither
				// focused the face is dropped.
				if (releaseTitleEdit.isFocused()) {
					releaseTitleEdit.getText().append(editable);
				} else if (commentEdit.isFocused()) {
					commentEdit.getText().append(editable);
				}
			}
		});
	}

	/**
	 * Every visibility change also plays animations: slide-in plus fade-in on VISIBLE, slide-out
	 * plus fade-out for both INVISIBLE and GONE.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			contentView.startAnimation(animationIn);
			emptyView.startAnimation(aphAnimationIn);
		} else {
			contentView.startAnimation(animationOut);
			emptyView.startAnimation(aphAnimationOut);
		}
	}

	/**
	 * Returns "" for a missing or whitespace-only title; otherwise converts it the same way as
	 * getText, and also logs the detected encoding of the filtered HTML.
	 */
	public String getTitleText() {
		String text = "";
		if (releaseTitleEdit != null) {
			if (releaseTitleEdit.getText().toString().trim().equals("")) {
				text = "";
			} else {
				text = faceLayout.FilterHtml(Html.toHtml(releaseTitleEdit
						.getText()));

				String content = text;
				String encode = EncodingDetect.getEncode(content);
				ShowLog.showLog("~~~content编码类型=" + encode);
				// Each piece after the first starts with the image's attributes; stripping src="
				// and splitting on "\">" leaves the numeric resource id in parts[0] and the text
				// that followed in the remaining parts.
				try {
					String[] pieces = content.split("<img");
					content = "";
					for (int i = 0; i < pieces.length; i++) {
						if (i > 0) {
							pieces[i] = pieces[i].replace("src=\"", "");

							String[] parts = pieces[i].split("\">");
							for (int j = 0; j < parts.length; j++) {
								if (j == 0) {
									content += "<-"
											+ getResources()
													.getResourceEntryName(
															Integer.parseInt(parts[0].trim()))
											+ "->";
								} else {
									content += parts[j];
								}
							}
						} else {
							content += pieces[i];
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
				text = content;
			}
		}
		return text;
	}

	/**
	 * Example: if the filtered HTML is a<img src="N">b, where N is a drawable id whose entry name
	 * is f1, the pieces are "a" and ' src="N">b'; the second becomes ' N">b', splits into ' N' and
	 * 'b', and the result is a<-f1->b. An empty or whitespace-only body gives "".
	 */
	public String getText() {
		String text = "";
		if (commentEdit != null) {
			if (commentEdit.getText().toString().trim().equals("")) {
				text = "";
			} else {
				text = faceLayout.FilterHtml(Html.toHtml(commentEdit.getText()));

				String content = text;
				try {
					String[] pieces = content.split("<img");
					content = "";
					for (int i = 0; i < pieces.length; i++) {
						if (i > 0) {
							pieces[i] = pieces[i].replace("src=\"", "");

							String[] parts = pieces[i].split("\">");
							for (int j = 0; j < parts.length; j++) {
								if (j == 0) {
									content += "<-"
											+ getResources()
													.getResourceEntryName(
															Integer.parseInt(parts[0].trim()))
											+ "->";
								} else {
									content += parts[j];
								}
							}
						} else {
							content += pieces[i];
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
				text = content;
			}
		}
		return text;
	}

	public void setText(String text) {
		commentEdit.setText(text);
	}

	/**
	 * Makes the body focusable by touch, focuses it, then toggles the keyboard, so a keyboard that
	 * is already open gets closed instead.
	 */
	public void setEditFocus() {
		commentEdit.setFocusable(true);
		commentEdit.setFocusableInTouchMode(true);
		commentEdit.requestFocus();

		hideOrShowSoftInput();
	}

	public void cleanEditText() {
		commentEdit.setText("");
	}

	/**
	 * toggleSoftInput flips the current keyboard state rather than forcing it shown or hidden.
	 */
	public void hideOrShowSoftInput() {
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Uses the body field's window token, which exists only while the view is attached to a
	 * window.
	 */
	public void hideSoftInput() {
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
	}

	public CharSequence getHtmlContent(String text) {
		return faceLayout.getHtmlContent(text);
	}

	/**
	 * Replaces every <-id-> face marker with #. For example a<-f1->b gives a#b; a "<-" with no
	 * "->" after it stays as it is. Null gives "".
	 */
	public CharSequence getContentNotFace(String text) {

		if (text != null) {

			// Runs while a <- has a -> after it; each pass takes the id between the first <- and
			// that ->, and replace swaps every copy of that marker at once, so a<-f1->b<-f1-> is
			// done in one pass.
			while (text.contains("<-") && text.indexOf("->", text.indexOf("<-") + 2) > -1) {
				String id = text.substring(text.indexOf("<-") + 2,
						text.indexOf("->", text.indexOf("<-") + 2));
				// 把表情标记替换成 #
				text = text.replace("<-" + id + "->", "#");
			}

			return text;
		} else {
			return "";
		}
	}

	/**
	 * Receives the title, the body and the imgPaths list instance itself, which this view keeps
	 * changing as photos are added or removed.
	 */
	public interface SendMessageListener {
		void sendMessage(String title, String content,
				List<String> mImgPaths);
	}

	private class OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.velmerex.R.id.comment_face_imgBtnId:
				// Opening: hide the keyboard first and set isShowFaceLayout, so KeyboardListener
				// shows the picker again once the keyboard has finished closing.
				if (faceLayout.getVisibility() == View.GONE) {
					imm.hideSoftInputFromWindow(
							commentEdit.getWindowToken(), 0);
					
					isShowFaceLayout = true;
					faceLayout.setVisibility(View.VISIBLE);
				} else {
					faceLayout.setVisibility(View.GONE);
				}
				break;
			case com.velmerex.R.id.edit_photoId: {
				// Free slots are photoCount minus the thumbnails shown; one thumbnail leaves 2,
				// which is passed to ChoosePhoto.MyAlbums. The context must be an Activity for the
				// cast.
				int count = photoCount - imgLayout.getChildCount();
				if (count <= 0) {
					ToastUtil
							.showToast(context, "最多只能添加" + photoCount + "张图片");
				} else {
					ChoosePhoto.MyAlbums((Activity) context, count);
				}
			}
				break;
			case com.velmerex.R.id.edit_cameraId: {
				// The camera path only checks that at least one slot is free.
				int count = photoCount - imgLayout.getChildCount();
				if (count <= 0) {
					ToastUtil
							.showToast(context, "最多只能添加" + photoCount + "张图片");
				} else {
					ChoosePhoto.onCamera((Activity) context);
				}

			}
				break;

			case com.velmerex.R.id.comment_emptyView:
			case com.velmerex.R.id.comment_cancelBtn:
				// A tap outside the panel and the cancel button both hide the keyboard, then hide
				// the panel, which plays the out animations.
				hideSoftInput();
				setVisibility(View.GONE);
				break;
			case com.velmerex.R.id.comment_sendBtn2Id:
			case com.velmerex.R.id.comment_sendBtnId: {
				// With no listener set the send buttons do nothing; title and body are read at
				// click time.
				if (sendMessageListener != null)
					sendMessageListener.sendMessage(getTitleText(),
							getText(), imgPaths);
			}
				break;
			case com.velmerex.R.id.comment_cleanTextBtnId: {
				commentEdit.setText("");
			}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Paths of attached photos in the order added; addImg adds one together with a thumbnail,
	 * setImg adds one without, so the photo limit counts only thumbnails.
	 */
	private List<String> imgPaths = new ArrayList<String>();
	/**
	 * Removal animation, reloaded on each addImg; a tap starts the latest loaded one on that
	 * thumbnail and sets its listener again.
	 */
	private Animation animation;
	/**
	 * Set by the face button, cleared by KeyboardListener after it shows the picker.
	 */
	private boolean isShowFaceLayout;

	public void setImg(String imgFilePath) {
		imgPaths.add(imgFilePath);
	}

	/**
	 * Does nothing when ChoosePhoto.pictureTurn returns null. The thumbnail is 50 dp square with a
	 * 5 dp right margin, so at density 2 that is 100 px and 10 px; the path is recorded only
	 * together with its view.
	 */
	public void addImg(final String imgFilePath) {
		Bitmap bmp = ChoosePhoto.pictureTurn(imgFilePath, (Activity) context);
		if (bmp != null) {
			int size = (int) (50 * Utils.getDensity(context));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					size, size);
			params.setMargins(0, 0, (int) (5 * Utils.getDensity(context)), 0);

			animation = AnimationUtils.loadAnimation(context,
					com.velmerex.R.anim.remove_imgview);

			final ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(params);
			mImageFetcher.setBsetBitmap(bmp, imageView, size, size, null, 0);

			imgLayout.addView(imageView);
			imgPaths.add(imgFilePath);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imageView.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Removal is posted so the view tree changes after the animation
							// callback returns; remove drops one matching entry, so a path added
							// twice stays listed until both of its thumbnails are removed.
							handler.post(new Runnable() {

								@Override
								public void run() {
									imgLayout.removeView(imageView);
									imgPaths.remove(imgFilePath);
								}
							});
						}
					});
				}
			});
		}
	}

	public void setSendMessageListener(SendMessageListener sendMessageListener) {
		this.sendMessageListener = sendMessageListener;
	}
}
