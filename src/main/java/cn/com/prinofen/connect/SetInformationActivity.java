/*
 * Profile completion screen built on the button template activity. getLayoutId supplies the
 * setinformation layout, and initViews looks up the tip, label, name field and avatar views. It
 * also sets the title to "complete profile" and shows the built-in male head image as the default
 * avatar. Its dialog click and data change callbacks do nothing.
 */
package cn.com.prinofen.connect;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class SetInformationActivity extends BtnTemplateActivity implements
		DialogInterface.OnClickListener {
	private TextView tip1View;
	private TextView tip2View;
	private TextView nameLabelView;
	private TextView iconLabelView;
	private EditText nameEdit;
	private ImageView iconView;
	/**
	 * Decoded once in initViews and held so the avatar view keeps its default image.
	 */
	private Bitmap headBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onDataChanged(int from) {

	}

	@Override
	public final int getLayoutId() {
		return R.layout.setinformation;
	}

	@Override
	protected final void initViews() {
		// These lookups need the layout from getLayoutId to be in place, so initViews must run
		// after the content view is set.
		tip1View = (TextView) findViewById(R.id.setInfo_tip1);
		tip2View = (TextView) findViewById(R.id.setInfo_tip2);
		nameLabelView = (TextView) findViewById(R.id.setInfo_text_setname);
		iconLabelView = (TextView) findViewById(R.id.setInfo_text_setIcon);
		nameEdit = (EditText) findViewById(R.id.setInfo_editname);
		iconView = (ImageView) findViewById(R.id.setInfo_image_setICon);
		this.getTitleView().setText("完善资料");
		headBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.male_head); // 设置头像

		iconView.setImageBitmap(headBitmap);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
