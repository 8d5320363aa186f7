/*
 * Extends ListView with pull gestures. Releasing past the top threshold runs the top-load task.
 * Releasing past the bottom threshold attaches a footer to the last visible row and runs the
 * bottom-load task. A shorter pull springs back. Tasks go to the application's submitRunnable and
 * report back through handler messages: 1 shows the header, 2 collapses it, 3 shows the footer, 4
 * removes it and 7 shows a toast. Messages 2 and 4 clear loading, and while loading is set,
 * touches go straight to ListView.
 */
package cn.com.prinofen.connect.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.prinofen.connect.PrinofenConnectApplication;
import cn.com.prinofen.connect.R;

public class ConnectListView extends ListView implements Handler.Callback, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
	static String TAG = "CONNECT_LIST_VIEW";
	/**
	 * Signed pull amount read on release: below headerOffset starts a top load, above footerOffset
	 * starts a bottom load, and anything in between springs back.
	 */
	int      pullDistance;
	Runnable topLoadTask;
	Runnable bottomLoadTask;
	/**
	 * Built with the constructing thread's looper and this view as callback, so the load tasks'
	 * messages and posts run in handleMessage on that thread.
	 */
	Handler  handler = new Handler(this);
	ListScrollCallback scrollStateListener = null;
	int      pullStartY;
	boolean  pulling = false;
	private PullCheck pullCheck = null;
	/**
	 * Top threshold, and also the y at which headerBitmap is drawn; it stays -66 until a top or
	 * refresh listener sets it to minus the bitmap height.
	 */
	int      headerOffset = -66;
	int      footerOffset = 66;
	int      firstVisibleItem;
	int      visibleItemCount;
	/**
	 * When load tasks exist, performItemClick delivers a click only while this is true and then
	 * clears it, so one flag gives one click.
	 */
	boolean  clickPending;
	int      itemCount = 0;
	/**
	 * The row that got the footer in the last bottom load; message 4 removes the footer from this
	 * same row.
	 */
	private View lastVisibleChild = null;
	private Context context;
	private PrinofenConnectApplication application;
	private ItemClickListener itemClickListener;
	private GestureDetector gestureDetector = new GestureDetector(context, new PullGestureListener(this));
	private LinearLayout headerContainer;
	private View footerView = null;
	private View headerView = null;
	private Bitmap footerBitmap;
	private Bitmap headerBitmap;
	private Runnable headerRefreshTask;
	/**
	 * Set when a load starts and cleared only by messages 2 and 4; while it is set, pulls are
	 * ignored and pull bitmaps are not drawn.
	 */
	private boolean loading = false;
	private boolean loadingHeader = false;
	/** The load tasks post it through handler, which runs it whether or not the list is attached yet. */
	Runnable resetTask = new ListResetTask(this);

	public ConnectListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public ConnectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Adds the header container as a non-selectable header row before any adapter is set, and
	 * keeps both it and the default header hidden until a load shows them.
	 */
	private void init(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			application = (PrinofenConnectApplication) ((Activity) context).getApplication();
		} else {
			Log.d(TAG, "PrinofenConnectApplication Not Init");
		}
		this.headerContainer = new LinearLayout(context);
		this.headerContainer.setOrientation(LinearLayout.VERTICAL);
		this.headerContainer.setBackgroundColor(getResources().getColor(R.color.list_header));
		this.addHeaderView(headerContainer, null, false);

		footerView = View.inflate(context, R.layout.list_footer, null);
		headerView = View.inflate(context, R.layout.list_header, null);
		headerView.setVisibility(View.GONE);
		headerContainer.addView(headerView);
		headerContainer.setVisibility(View.GONE);
		setOnScrollListener(this);
		setOnItemLongClickListener(this);
		setVerticalScrollBarEnabled(true);
	}

	/**
	 * RelativeLayout form of the row wrapping in dispatchTouchEvent: every child moves, from the
	 * last index down, into a new container, then the container and the footer are appended, so
	 * the footer is the last child.
	 */
	private void wrapChildrenInLayout(RelativeLayout layout) {
		RelativeLayout containerLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout.getLayoutParams());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		containerLayout.setLayoutParams(layoutParams);
		int count = layout.getChildCount();
		containerLayout.setLayoutParams(layout.getLayoutParams());
		while (count > 0) {
			count--;
			View ele = layout.getChildAt(count);
			layout.removeView(ele);
			containerLayout.addView(ele);
		}
		layout.addView(containerLayout);
		layout.addView(footerView);
		layout.setTag(null);
	}

	public final void setRefreshing() {
		this.loadingHeader = true;
	}

	/**
	 * 下拉刷新{@linkplain android.view.View 视图}
	 *
	 * @param view
	 */
	public final void setHeaderView(View view) {
		view.setVisibility(View.GONE);
		this.headerView = view;
		this.headerContainer.removeAllViews();
		this.headerContainer.addView(view);
	}

	public final void setHeaderRefreshListener(RefreshListener listener) {
		this.headerRefreshTask = new HeaderRefreshTask(this, listener);
		this.headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.leave_header_load);
		// A top pull must pass the header bitmap height: a 66-pixel bitmap gives a threshold of
		// -66.
		this.headerOffset = -headerBitmap.getHeight();
	}

	/**
	 * 设置列表项被点击时调用的监听器
	 *
	 * @param listener 点击列表项时调用
	 */
	public final void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public final void setTopLoadListener(TopLoadListener listener) {
		// A pull release runs only topLoadTask; headerRefreshTask runs only through
		// startHeaderPullRefresh. Both setters share headerBitmap and headerOffset.
		topLoadTask = new TopLoadTask(this, listener);
		headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.leave_header_load);
		headerOffset = -headerBitmap.getHeight();
	}

	public final void setBottomLoadListener(BottomLoadListener listener) {
		bottomLoadTask = new BottomLoadTask(this, listener);
		footerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.leave_footer_load);
		footerOffset = footerBitmap.getHeight();
	}

	/**
	 * 为列表视图添加一个滚动状态的监听器
	 *
	 * @param listener
	 */
	public final void setScrollStateListener(ListScrollCallback listener) {
		this.scrollStateListener = listener;
	}

	/**
	 * 外界调用 用于触发下拉刷新方法的触发
	 */
	public final void startHeaderPullRefresh() {
		// Set first so touches stop counting as pulls; the task's message 2 clears it.
		loading = true;
		if (headerView != null) {
			headerContainer.setVisibility(VISIBLE);
			scrollTo(0, 0);
			if (headerView != null) {
				headerView.setVisibility(VISIBLE);
			}
			if (this.headerRefreshTask != null) {
				application.submitRunnable(headerRefreshTask);
			}
		}
	}

	/**
	 * 外界调用 用于触发顶部加载的方法
	 */
	public final void startTopLoad() {
		loading = true;
		if (headerView != null) {
			headerContainer.setVisibility(VISIBLE);
			scrollTo(0, 0);
			if (headerView != null) {
				headerView.setVisibility(VISIBLE);
			}
			if (topLoadTask != null) {
				application.submitRunnable(topLoadTask);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// During a load the gesture detector is not fed, so no new pull can start.
		if (loading) {
			return super.dispatchTouchEvent(event);
		}
		// 如果既没有顶部加载的任务 也没有加载尾页任务 直接交给父类处理
		if (topLoadTask == null && bottomLoadTask == null) {
			return super.dispatchTouchEvent(event);
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (pulling) {
				// With headerOffset -66 and footerOffset 66, a pull of -80 starts a top load, 70
				// starts a bottom load and 10 springs back.
				if (pullDistance < headerOffset) {
					startTopLoad();
				} else if (pullDistance > footerOffset) {
					loading = true;
					if (bottomLoadTask != null) {
						// The child index is relative to the first visible row: with positions 10
						// to 16 visible, position 16 is child 6.
						lastVisibleChild = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
						if (lastVisibleChild instanceof LinearLayout) {
							LinearLayout layout = (LinearLayout) lastVisibleChild;
							// Moves the row's children, in order, into a copy with the same params
							// and orientation, then makes the row vertical so the footer stacks
							// under them; message 4 relies on the row holding exactly these two
							// children.
							LinearLayout newLayout = new LinearLayout(context);
							int count = layout.getChildCount();
							newLayout.setLayoutParams(layout.getLayoutParams());
							newLayout.setOrientation(layout.getOrientation());
							for (int i = 0; i < count; i++) {
								View ele = layout.getChildAt(0);
								layout.removeView(ele);
								newLayout.addView(ele);
							}
							layout.setOrientation(LinearLayout.VERTICAL);
							layout.addView(newLayout);
							layout.addView(footerView);
							layout.setTag(null);
						} else if (lastVisibleChild instanceof RelativeLayout) {
							wrapChildrenInLayout((RelativeLayout) lastVisibleChild);
						}
						application.submitRunnable(bottomLoadTask);
					}
				} else {
					Rect localRect = new Rect();
					getLocalVisibleRect(localRect);
					// Slides from the current visible offset back to 0 over 300 ms while the
					// scroll resets at once.
					TranslateAnimation animation = new TranslateAnimation(0, 0, -localRect.top, 0);
					animation.setDuration(300);
					startAnimation(animation);
					scrollTo(0, 0);
				}
				pulling = false;
			}
		}
		gestureDetector.onTouchEvent(event);
		// 正在拉动时 不将事件通知给父类
		if (pulling) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			// 显示刷新头部
			case 1:
				headerContainer.setVisibility(VISIBLE);
				scrollTo(0, 0);
				if (headerView != null) {
					headerView.setVisibility(VISIBLE);
				}
				break;
			// 以动画收起刷新头部
			case 2: {
				// Starts shifted down by the header height and slides up to 0 while the header is
				// hidden.
				TranslateAnimation animation = new TranslateAnimation(0, 0, headerView.getHeight(), 0);
				animation.setDuration(300);
				setAnimation(animation);
				scrollTo(0, 0);
				headerContainer.setVisibility(GONE);
				if (headerView != null) {
					headerView.setVisibility(GONE);
				}
				loading = false;
				break;
			}
			case 3: {
				if (footerView != null) {
					footerView.setVisibility(VISIBLE);
				}
				setSelection(getLastVisiblePosition());
				break;
			}
			case 4: {
				scrollTo(0, 0);
				if (lastVisibleChild instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) lastVisibleChild;
					// Only a row wrapped by dispatchTouchEvent has exactly two children, with the
					// footer at index 1; a row with any other count is left alone.
					if (layout.getChildCount() == 2) {
						layout.removeViewAt(1);
					}
				} else if (lastVisibleChild instanceof RelativeLayout) {
					RelativeLayout relLayout = (RelativeLayout) lastVisibleChild;
					relLayout.removeViewAt(relLayout.getChildCount() - 1);
				}
				loading = false;
				break;
			}
			case 7: {
				// obj must be a String; the tasks send PrinofenException.describe().
				Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmaps sit at headerOffset above the top and at getHeight() below the bottom,
		// outside the view's own bounds, so they appear only while the content is scrolled away
		// from 0.
		if (pulling && !loading) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			if (headerBitmap != null) {
				canvas.drawBitmap(headerBitmap, 0, headerOffset, paint);
			}
			if (footerBitmap != null) {
				canvas.drawBitmap(footerBitmap, 0, getHeight(), paint);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Consumes the long press only when pullCheck exists and allows a pull; otherwise normal
		// long-click handling goes on.
		return pullCheck != null && pullCheck.canPull();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollStateListener != null) {
			// Reports positions without the two leading rows. Example: first=1 and count=6 give
			// adjust -1, so count becomes 5 and first becomes 2, and position 0 is reported. The
			// next onScroll rewrites both fields.
			int adjust = this.firstVisibleItem - 2;
			if (adjust < 0) {
				this.visibleItemCount += adjust;
				this.firstVisibleItem -= adjust;

			}
			scrollStateListener.onScrollStateChanged(scrollState, this.firstVisibleItem - 2, this.visibleItemCount);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Checked state is kept by list position, as ListView keeps it.
		if (getChoiceMode() != CHOICE_MODE_NONE) {
			if (getChoiceMode() == CHOICE_MODE_MULTIPLE) {
				setItemChecked(position, !isItemChecked(position));
			} else if (!isItemChecked(position)) {
				clearChoices();
				setItemChecked(position, true);
			}
		}
		if (itemClickListener != null) {
			// With load tasks set, a click arrives only through clickPending; without them, every
			// click is passed on.
			if (topLoadTask != null || bottomLoadTask != null) {
				if (clickPending) {
					clickPending = false;
					// The listener index is position minus two, so position 2 becomes 0.
					itemClickListener.onItemClick(view, position - 2);
				}
			} else {
				itemClickListener.onItemClick(view, position - 2);
			}
			return true;
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter.getCount() > 0) {
			this.itemCount = adapter.getCount();
			setBackgroundColor(Color.WHITE);
		}
		super.setAdapter(adapter);
	}
}
