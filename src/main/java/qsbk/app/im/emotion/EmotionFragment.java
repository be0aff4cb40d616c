/*
 * Hosts an emotion grid and keeps its data list and item-click listener, so either can be supplied
 * before or after the view exists. Each setter stores the value and forwards it to the grid only
 * once the grid has been inflated, and onCreateView then applies whatever was stored. An attaching
 * activity that implements the listener interface becomes the listener.
 */
package qsbk.app.im.emotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import qsbk.app.R;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.im.ChatMsgEmotionData;

@Deprecated
public class EmotionFragment extends BaseFragment
{
    private List<ChatMsgEmotionData> mDatas;
    private EmotionGridView mEmotionGridView;
    private EmotionGridView.OnEmotionItemClickListener mOnEmotionItemClickListener;

    public void setOnEmotionItemClickListener(EmotionGridView.OnEmotionItemClickListener listener)
    {
        this.mOnEmotionItemClickListener = listener;
        // Null until onCreateView runs; a listener stored before then is applied there instead.
        if(mEmotionGridView != null)
        {
            mEmotionGridView.setOnEmotionItemClickListener(listener);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Replaces any listener set earlier, but only when the activity implements the interface.
        if(activity instanceof EmotionGridView.OnEmotionItemClickListener)
        {
            mOnEmotionItemClickListener = (EmotionGridView.OnEmotionItemClickListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No parent is passed, so the container's layout params are not applied to the inflated
        // view.
        View view = inflater.inflate(R.layout.emotion_grid, null);
        mEmotionGridView = view.findViewById(R.id.grid);
        if(mDatas != null)
        {
            mEmotionGridView.setData(mDatas);
        }

        if(mOnEmotionItemClickListener != null)
        {
            this.setOnEmotionItemClickListener(mOnEmotionItemClickListener);
        }
        return view;
    }

    public void setData(List<ChatMsgEmotionData> datas)
    {
        this.mDatas = datas;
        if(mEmotionGridView != null)
        {
            mEmotionGridView.setData(datas);
        }
    }
}
