/*
 * Shows Effect entries, keeps one selected position, and downloads an effect's bundle on demand
 * before that effect can be activated. A tap on an unselected row with effectType 0 selects it at
 * once and reports the path "none". For other types, the file at path() must exist and match
 * md5(); otherwise the file is deleted, a download starts through the shared DownloadHelper, and
 * the row shows a progress bar. When the download succeeds the row is rebound, and a later tap
 * selects it and passes its path to OnEffectActivatedListener. The progress bar's tag marks a row
 * as downloading, and onBindViewHolder reads that tag to choose between the download icon and the
 * progress bar.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.DownloadTask;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.live.R;
import qsbk.app.live.faceu.entity.Effect;

public class EffectRecyclerAdapter extends RecyclerView.Adapter<EffectRecyclerAdapter.RecyclerHolder> {

	private Context mContext;
	private List<Effect> mItems;
	private OnEffectActivatedListener mListener;
	/**
	 * One helper serves the whole adapter, and its listener is set again before every download.
	 */
	private DownloadHelper mDownloader = new DownloadHelper();
	/**
	 * Starts at 0, so the first item shows as selected until another row is tapped.
	 */
	private int mSelectedPosition;

	public EffectRecyclerAdapter(Context context, List<Effect> items, OnEffectActivatedListener listener){
		mContext = context;
		mItems = items;
		mListener = listener;
	}

	@Override
	public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_effect_recycler, parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerHolder holder, final int position) {
		final Effect item = mItems.get(position);
		// Items with no image fall back to a built-in drawable.
		if (!TextUtils.isEmpty(item.img())){
			AppUtils.getInstance().getImageProvider().loadImage(holder.effectImg,item.img());
		}else {
			holder.effectImg.setActualImageResource(R.drawable.ic_delete_all);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Tapping the row that is already selected does nothing, so the effect is neither
				// reactivated nor downloaded again.
				if (mSelectedPosition == position){
					return;
				}
				final Effect effect = mItems.get(position);
				if (effect.effectType() != 0) {
					// A bundle counts as ready only if it exists and its MD5 equals the expected
					// value; a partial or mismatched file is deleted before the new download.
					if (!FileUtils.isFileExist(effect.path())
							|| !TextUtils.equals(effect.md5(), Md5Utils.getMd5ByFile(new File(effect.path()),true))) {
						FileUtils.deleteFileIfExist(effect.path());
						holder.progressBar.setVisibility(View.VISIBLE);
						VdsAgent.onSetViewVisibility(holder.progressBar, View.VISIBLE);
						// The tag ties the progress bar to this bundle and tells onBindViewHolder
						// that a download is running for the row.
						holder.progressBar.setTag(effect.bundleName());
						holder.downloadImg.setVisibility(View.GONE);
						mDownloader.setDownLoadListener(new DownloadHelper.DownLoadListener() {
							@Override
							public void onDownloadStart(Object tag) {

							}

							@Override
							public void onDownloadProgress(Object tag, int percent) {

							}

							@Override
							public void onDownLoadError(Object tag, Throwable throwable) {
								// Clears the tag and brings back the download icon, so the row
								// returns to its not-downloaded look and can be tapped again.
								holder.progressBar.setVisibility(View.GONE);
								VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
								holder.progressBar.setTag(null);
								holder.downloadImg.setVisibility(View.VISIBLE);
							}

							@Override
							public void onDownLoadSuccess(Object data) {
								// Rebinding lets the file check hide both the icon and the
								// progress bar; the effect is not selected until it is tapped
								// again.
								notifyItemChanged(position);
							}
						});
						mDownloader.download(new DownloadTask(effect.bundleName(), effect.description(), effect.path()));
						// Returns without changing the selection while the bundle is missing or
						// invalid.
						return;
					}
				}
				mSelectedPosition = position;
				holder.progressBar.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
				holder.progressBar.setTag(null);
				// Type 0 reports the fixed value "none" instead of a file path.
				String path = item.effectType() == 0 ? "none" : effect.path();

				// A full refresh is needed because the previously selected row must also lose its
				// selected state.
				notifyDataSetChanged();
				if (null != mListener) {
					mListener.onEffectActivated(path);
				}

			}
		});


		holder.llEffect.setSelected(mSelectedPosition == position);

		// Visibility comes from file presence, the tag and the type. For example, a missing file
		// with no tag and type 1 shows the download icon; a missing file with a tag shows the
		// progress bar; an existing file or type 0 hides both.
		boolean fileExists = FileUtils.isFileExist(item.path());
		holder.downloadImg.setVisibility((!fileExists && holder.progressBar.getTag()==null
				&& item.effectType()!=0) ? View.VISIBLE : View.GONE);

		int progressVisibility = (!fileExists && holder.progressBar.getTag()!=null
				&& item.effectType()!=0) ? View.VISIBLE : View.GONE;
		holder.progressBar.setVisibility(progressVisibility);
		VdsAgent.onSetViewVisibility(holder.progressBar, progressVisibility);
		holder.tvEffect.setText(item.description());
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public static class RecyclerHolder extends RecyclerView.ViewHolder {
		public TextView tvEffect;
		public SimpleDraweeView effectImg;
		public LinearLayout llEffect;
		public ImageView downloadImg;
		public ProgressBar progressBar;

		public RecyclerHolder(View itemView) {
			super(itemView);
			effectImg = itemView.findViewById(R.id.effect_recycler_img);
			llEffect = itemView.findViewById(R.id.ll_effect);
			downloadImg = itemView.findViewById(R.id.ic_download);
			progressBar = itemView.findViewById(R.id.progress_bar);
			tvEffect = itemView.findViewById(R.id.tv_effect);
		}
	}

	/**
	 * Receives either "none" or the bundle path of the effect that was just selected.
	 */
	public interface OnEffectActivatedListener {
		void onEffectActivated(String path);
	}
}
