/*
 * Base for screens with a shared title bar. onCreate sets the activity_default frame, finds the
 * title text, right button and client container, and wires the right button to a
 * PublishClickListener. It then inflates the subclass's getLayoutId into the container and finally
 * calls initViews. Subclasses must therefore look up their views in initViews, after their layout
 * is in place. The setters here dereference fields that are assigned only when the layout id is
 * not -1.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带标题栏和右按钮的页面基类
 * 
 */
public abstract class BtnTemplateActivity extends BaseActivity {

	private LayoutInflater inflater;

	private FrameLayout clientContainer;

	private LinearLayout titleLayout;

	private ImageButton rightButton;

	private TextView titleText;

	public final TextView getTitleView() {

		return titleText;

	}

	protected final void setRightButtonListener(View.OnClickListener listener) {

		rightButton.setOnClickListener(listener);

	}

	protected final void setHeaderText(String title) {

		titleText.setText(title);

	}

	/**
	 * View布局的id，如果为-1则不初始化布局，为0则不装载页面内容
	 * 
	 * @return
	 */
	public abstract int getLayoutId();

	protected final void setRightButtonImage(int resId) {

		rightButton.setImageResource(resId);

	}

	protected final void setTitleText(String title) {

		titleText.setText(title);

	}

	protected abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 去掉系统标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With -1 no layout is set, so the title views, right button and container stay null.
		// Their setters and setClientView would then throw, but initViews still runs.
		if (getLayoutId() != -1) {

			// The inflater is created lazily and kept, so setClientView callers and later code
			// reuse the same instance.
			if (inflater == null) {

				inflater = LayoutInflater.from(this);

			}

			// 装载布局结构
			setContentView(R.layout.activity_default);

			// 按钮页面view
			clientContainer = (FrameLayout) findViewById(R.id.activity_client);

			titleLayout = (LinearLayout) findViewById(R.id.titleLayout);

			// 页面右按钮
			rightButton = (ImageButton) findViewById(R.id.titlerightButton);

			titleText = (TextView) findViewById(R.id.titleText);

			rightButton.setOnClickListener(new PublishClickListener(this));

			// When the id is 0, the title frame is set but the container is left with no page
			// content.
			int layoutId = getLayoutId();

			if (layoutId != 0) {

				View activityView = inflater.inflate(layoutId, null);

				// 删除旧的view
				if (activityView != null && clientContainer.getChildCount() > 0) {

					clientContainer.removeAllViews();

				}

				// 装载新的view
				clientContainer.addView(activityView);
			}

		}

		initViews();

	}

	/**
	 * Lets a subclass swap the page content after creation; a null view leaves the container
	 * untouched.
	 */
	public void setClientView(View view) {

		if (view != null) {

			// 删除旧的view
			if (clientContainer.getChildCount() > 0) {

				clientContainer.removeAllViews();

			}

			// 装载新的view
			clientContainer.addView(view);

		}
	}

}
