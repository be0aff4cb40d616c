/*
 * A dialog fragment, shown at the bottom of the screen, that hosts an article fragment supplied by
 * subclasses inside its content frame. onCreateView sizes the window to full width and 73% of the
 * screen height. onViewCreated looks up the views, installs the child fragment, wires the dismiss
 * taps and runs title updates that setTitle queued before the fragment was added. Results from
 * started activities are passed on to the hosted fragment.
 */
package qsbk.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.model.qarticle.Article;
import qsbk.app.qarticle.detail.SingleArticleFragment;

public abstract class BaseCommentDialog extends DialogFragment {
	SingleArticleFragment singleArticleFragment;
	FrameLayout frameLayout;
	Article curArticle;
	private TextView tvTitle;
	View viewClose;
	View viewRoot;
	/**
	 * Share of the screen height the dialog takes; on a 2000 px tall display the window is 1460
	 * px.
	 */
	private static final float factor=(float) 0.73;
	private boolean hasLoaded=false;
	/**
	 * Title updates requested while the fragment was not added; onViewCreated runs them in order
	 * and then clears the list.
	 */
	private List<Runnable> paddingRunnables=new ArrayList<Runnable>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		getDialog().setCanceledOnTouchOutside(true);
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			Window win = getDialog().getWindow();
			win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
			win.getDecorView().setPadding(0, 0, 0, 0);

			params.width = dm.widthPixels;
			params.height = (int) (dm.heightPixels * factor);
			
			// Anchors the window to the bottom edge, so the 73% height rises from there.
			params.gravity= Gravity.BOTTOM;
		}
		return inflater.inflate(R.layout.just_comment_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setCurArticle(Article article) {
		curArticle = article;
	}
	
	protected void setTitle(final String title){
		Runnable paddingRunble=new Runnable() {
			
			@Override
			public void run() {
				if(tvTitle!=null){
					tvTitle.setText(title);
				}
			}
		};
		// An added fragment applies the title at once, otherwise it is queued for onViewCreated;
		// either way the text changes only if tvTitle has already been looked up.
		if(isAdded()){
			paddingRunble.run();
		}else{
			paddingRunnables.add(paddingRunble);
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	/**
	 * Caches the subclass's fragment so onActivityResult can forward results to it later.
	 */
	private SingleArticleFragment findFragment() {
		singleArticleFragment = getFragment();
		return singleArticleFragment;
	}
	
	protected abstract SingleArticleFragment getFragment();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a hosted fragment that is still added gets the result, so activities it started
		// report back to it.
		if (singleArticleFragment != null && singleArticleFragment.isAdded()) {
			singleArticleFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewRoot = view.findViewById(R.id.root_id);
		frameLayout = view.findViewById(R.id.framlayout_id);
		tvTitle = view.findViewById(R.id.title_id);
		viewClose = view.findViewById(R.id.comment_list_close);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		int containerId = getFragmentContainerId();
		SingleArticleFragment fragment = findFragment();
		FragmentTransaction replaced = transaction.replace(containerId, fragment);
		VdsAgent.onFragmentTransactionReplace(transaction, containerId, fragment, replaced);
		// commitAllowingStateLoss does not throw if the activity state is already saved, but the
		// change may then be lost on restore.
		replaced.commitAllowingStateLoss();
		viewRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				dismiss();
			}
		});
		// Setting a listener makes the content frame clickable, so taps inside it are consumed
		// instead of reaching viewRoot and dismissing the dialog.
		frameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
			}
		});
		viewClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
			}
		});
		hasLoaded=true;
		if(paddingRunnables!=null){
			for(Runnable paddingRunble:paddingRunnables){
				paddingRunble.run();
			}
			paddingRunnables.clear();
		}
		initView();
	}
	
	protected int getFragmentContainerId(){
		return R.id.framlayout_id;
	}
	
	/**
	 * Hook run last in onViewCreated, after views, child fragment and queued titles are in place;
	 * empty by default.
	 */
	protected void initView(){
		
	}
}
